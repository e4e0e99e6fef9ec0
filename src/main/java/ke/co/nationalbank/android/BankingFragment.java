/*
 * Shows a banking screen whose only added content is a ServicesFragment placed into a holder view
 * once the activity exists. onCreate loads the fonts and an image width from resources, and
 * onCreateView inflates the layout and keeps the stats holder view. onActivityCreated reads the
 * application object and then swaps in the services fragment. It also creates a HomeFragment at
 * that point and keeps it in a field.
 */
package ke.co.nationalbank.android;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

public class BankingFragment extends Fragment {

    public static final int SERVICES_PAGER_NUM_FRAGMENTS = 2;
    public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
    private static final boolean DEBUG = false;
    private int ONLINE_LOADER_ID = 1;
    protected ArrayList<Transaction> transactions = new ArrayList<Transaction>();
    private HomeFragment nonBankingFragment;
    private int downSampleImageWidth;
    private RelativeLayout layoutStatsFragment;
    private MonthlyActivityAdapter transactionAdapter;
    private Typeface tf;
    private Typeface tf2;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private MyApplication app;

    /**
     * Plain factory; the fragment gets no arguments bundle, so nothing is restored from arguments.
     */
    public static BankingFragment create() {
        BankingFragment fragment = new BankingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with the container but not attached to it, since the fragment manager adds the
        // returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.banking_fragment, container, false);

        layoutStatsFragment = rootView.findViewById(R.id.stats_fragment_holder);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is first reliably available here, so the application object is read now;
        // onResume reads it again only if the field is still null.
        app = ((MyApplication) getActivity().getApplication());

        nonBankingFragment = HomeFragment.create(true);

        displayServicesFragment();
    }

    private void displayServicesFragment() {

        // Passes 0 as the category id, whereas the pager in BankingActivity passes each category's
        // own id.
        ServicesFragment servicesFragment = ServicesFragment.create(0);

        // Uses the child fragment manager, so the services fragment follows this fragment's
        // lifecycle rather than the activity's.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in the holder, so running this again after
        // recreation leaves one services fragment instead of stacking copies.
        transaction.replace(R.id.services_frament_holder, servicesFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the application again only when the field is still null, keeping any value set in
        // onActivityCreated.
        if (app == null) {
            app = ((MyApplication) getActivity().getApplication());
        }
    }
}
