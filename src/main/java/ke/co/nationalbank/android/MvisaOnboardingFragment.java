/*
 * Draws one page of a three-page mVisa onboarding sequence, chosen by the position argument.
 * create stores the position in the arguments, onCreate reads it back, and onCreateView binds the
 * views. onActivityCreated then picks the image, title, summary and background colour for that
 * position and applies fonts.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MvisaOnboardingFragment extends Fragment {
    /**
     * Argument key under which create stores the page position.
     */
    public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
    protected int fragmentPosition;
    private int imageResourceID;
    private String title;
    private String summary;
    private TextView txtTitleFirstTeaser, txtTitle, txtSummary;
    private ImageView imageView;
    private RelativeLayout layoutTeaser;
    private Typeface tf, tf2, tf3;

    /**
     * Instances must come from this factory, since onCreate reads the position from the arguments
     * Bundle that only this method sets.
     */
    public static MvisaOnboardingFragment create(int position) {
        MvisaOnboardingFragment fragment = new MvisaOnboardingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentPosition = getArguments().getInt(ARG_FRAGMENT_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mvisa_onboarding_fragment, container, false);
        txtTitle = (TextView) rootView.findViewById(R.id.text_title);
        txtTitleFirstTeaser = (TextView) rootView.findViewById(R.id.text_title_first_teaser);
        txtSummary = (TextView) rootView.findViewById(R.id.text_summary);
        imageView = (ImageView) rootView.findViewById(R.id.teaser_image);
        layoutTeaser = (RelativeLayout) rootView.findViewById(R.id.teaser_layout);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        // The first-teaser title stays hidden, though it still receives the title text below.
        txtTitleFirstTeaser.setVisibility(View.GONE);
        // Positions 0 and 1 have their own content, and any other value shows the third page. For
        // example, position 2 or -1 both show "Shop".
        if (fragmentPosition == 0) {
            imageResourceID = R.drawable.mvisa_teaser_1;
            title = "Secure";
            summary = "No more hassle with cash";
            layoutTeaser.setBackgroundResource(R.color.theme_color_2);
        }
        else if (fragmentPosition == 1) {
            imageResourceID = R.drawable.mvisa_teaser_2;
            title = "Pay";
            summary = "Pay your friends instantly";
            layoutTeaser.setBackgroundResource(R.color.client_default_color);
        } else {
            imageResourceID = R.drawable.mvisa_teaser_3;
            title = "Shop";
            summary = "Shop at your favorite stores with a tap";
            layoutTeaser.setBackgroundResource(R.color.theme_color_2);
        }

        txtSummary.setTypeface(tf);
        // Multiplies the default line height by 1.3 with no extra fixed spacing.
        txtSummary.setLineSpacing(0, 1.3f);
        txtTitleFirstTeaser.setLineSpacing(0, 1.3f);

        imageView.setImageResource(imageResourceID);
        txtTitle.setText(title);
        txtTitleFirstTeaser.setText(title);
        txtSummary.setText(summary);
    }
}
