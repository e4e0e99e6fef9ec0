/*
 * Builds one page of the activation pager: a phone form for sign-in or, with the email row shown,
 * for sign-up. The page index passed to create decides the mode in onActivityCreated. onClick then
 * sends a tap on the shared button to the sign-in or sign-up path according to that mode.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HfActivationFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
    protected int fragmentPosition;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private EditText country;
    private EditText dialcode;
    private EditText phone;
    private RelativeLayout relemail;
    private LinearLayout signin;
    private EditText email;
    private TextView txt2;
    /**
     * True in sign-in mode and false in sign-up mode. It is set in onActivityCreated and read in
     * onClick.
     */
    private boolean type = false;

    /**
     * The index goes into the arguments, so it is still there when the framework recreates the
     * fragment.
     */
    public static HfActivationFragment create( int pos ) {
        HfActivationFragment fragment = new HfActivationFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt( ARG_FRAGMENT_POSITION, pos );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        fragmentPosition = getArguments().getInt( ARG_FRAGMENT_POSITION );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.hf_activation_layout_two, container, false );
        country = (EditText)rootView.findViewById( R.id.country );
        dialcode = (EditText)rootView.findViewById( R.id.dialcode );
        phone = (EditText)rootView.findViewById( R.id.phone);
        email = (EditText)rootView.findViewById( R.id.email );
        relemail = (RelativeLayout)rootView.findViewById( R.id.relemail );
        signin = (LinearLayout)rootView.findViewById( R.id.signin );
        txt2 = (TextView)rootView.findViewById( R.id.txt2 );

        return rootView;
    }

    /**
     * The views from onCreateView exist by now, so fonts and the mode can be applied.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        tf = Typeface.createFromAsset( getActivity().getAssets(),
                "fonts/Roboto-Light.ttf" );
        tf2 = Typeface.createFromAsset( getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf" );
        tf3 = Typeface.createFromAsset( getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf" );
        country.setTypeface( tf );
        dialcode.setTypeface( tf );
        phone.setTypeface( tf );
        email.setTypeface(tf);
        txt2.setTypeface(tf);
        // These first settings give the sign-in state; the branch below overrides them for any
        // position other than 0.
        type = true;
        relemail.setVisibility(View.GONE);
        txt2.setText( "SIGN IN" );
        signin.setOnClickListener(this);

        if ( fragmentPosition == 0 ) {
            relemail.setVisibility( View.GONE );
            txt2.setText("SIGN IN");
            type = true;
        } else {
            relemail.setVisibility( View.VISIBLE );
            txt2.setText("SIGN UP");
            type = false;
        }
    }

    @Override
    public void onClick( View view ) {
        // Only the signin view is handled. Its click goes to the sign-in or sign-up path according
        // to the mode set for this page.
        if ( view.getId() == R.id.signin ) {
            if ( type ) {
                activate();
            } else {
                newcustomer();
            }
        }
    }

    private void activate() {

    }

    private void newcustomer() {

    }
}
