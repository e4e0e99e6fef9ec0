/*
 * Shows one product's benefits and requirements. The product is chosen by an index into
 * ProductDetailsListFragment.productList, passed through the fragment's arguments. Each section is
 * stored as a JSON array string whose items are joined with <br/> and rendered with Html.fromHtml.
 * A section's label and body are hidden when the string is null, empty or not a valid JSON array.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This fragment shows a product's benefits and requirements
 */
public class ProductDetailsFragment extends Fragment {

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private int ONLINE_LOADER_ID = 1;

    private static final boolean DEBUG = false;
    public static final String ARG_CATEGORY_POS = "CATPOS";

    private int position;
    private int categoryPos = 1;
    private int downSampleImageWidth;

    private ProductCardAdapter productCardAdapter;
    private AlertDialog resultDialog;
    private MyApplication app;
    private Typeface tf;
    private Typeface tf2;

    private TextView txtBenefitsLabel;
    private TextView txtLinkApplyNow;
    private TextView txtBenefits;
    private TextView txtReqsLabel;
    private TextView txtReqs;

    private LinearLayout linkApplyNow;

    //List to hold the contents
    protected ArrayList<Product> lstProducts = new ArrayList<>();

    private String imageUrl = "", categoryName = "";

    /**
     * The position is stored under ARG_CATEGORY_POS and read back in onActivityCreated. It must be
     * a valid index into ProductDetailsListFragment.productList when the activity is created, or
     * the list lookup throws.
     */
    public static ProductDetailsFragment create(int position) {
        ProductDetailsFragment productNewsStoryFragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CATEGORY_POS, position);
        productNewsStoryFragment.setArguments(bundle);
        return productNewsStoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(
                R.integer.down_sample_image_width_news_slider);
        // tf is used for body text and the apply label, and tf2 for the two section labels.
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.product_details_fragment, container, false);

        txtBenefits = (TextView) rootView.findViewById(R.id.benefits);
        txtReqs = (TextView) rootView.findViewById(R.id.reqs);
        txtBenefitsLabel = (TextView) rootView.findViewById(R.id.benefits_label);
        txtReqsLabel = (TextView) rootView.findViewById(R.id.reqs_label);
        txtLinkApplyNow = (TextView) rootView.findViewById(R.id.link_apply_label);
        linkApplyNow = (LinearLayout) rootView.findViewById(R.id.link_apply_now);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        categoryPos = getArguments().getInt(ARG_CATEGORY_POS);
        Product product = ProductDetailsListFragment.productList.get(categoryPos);

        app = (MyApplication) getActivity().getApplication();

        txtBenefits.setTypeface(tf);
        txtReqs.setTypeface(tf);
        txtBenefitsLabel.setTypeface(tf2);
        txtReqsLabel.setTypeface(tf2);
        txtLinkApplyNow.setTypeface(tf);

        // A line spacing multiplier of 1.8 spreads out the <br/>-separated items so each one reads
        // as a separate line.
        txtBenefits.setLineSpacing(0.0f, 1.8f);
        txtReqs.setLineSpacing(0.0f, 1.8f);
        if (product.getBenefits() != null && !product.getBenefits().equals("")) {
            try {
                // Example: ["Free cards","No fees"] becomes "Free cards<br/>No fees", which is
                // shown as two lines. An empty array gives an empty string, and the section is
                // still shown.
                JSONArray benefits = new JSONArray(product.getBenefits());
                String benefitsList = "";
                for (int i = 0; i < benefits.length(); i++) {
                    if (i == 0)
                        benefitsList = benefits.getString(i);
                    else
                        benefitsList += "<br/>" + benefits.getString(i);
                }

                txtBenefits.setText(Html.fromHtml(benefitsList));
                txtBenefitsLabel.setVisibility(View.VISIBLE);
                txtBenefits.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                // Invalid JSON hides both the label and the body, so a heading never appears
                // without content.
                txtBenefitsLabel.setVisibility(View.GONE);
                txtBenefits.setVisibility(View.GONE);
            }

        } else {
            txtBenefitsLabel.setVisibility(View.GONE);
            txtBenefits.setVisibility(View.GONE);
        }

        if (product.getRequirements() != null && !product.getRequirements().equals("")) {
            try {
                JSONArray reqs = new JSONArray(product.getRequirements());
                String reqList = "";
                // Requirements use the same join as benefits. The loop has no braces, so its body
                // is the whole if/else that follows.
                for (int i = 0; i < reqs.length(); i++)
                    if (i == 0)
                        reqList = reqs.getString(i);
                    else
                        reqList += "<br/>" + reqs.getString(i);

                txtReqs.setText(Html.fromHtml(reqList));
                txtReqsLabel.setVisibility(View.VISIBLE);
                txtReqs.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                txtReqs.setVisibility(View.GONE);
                txtReqsLabel.setVisibility(View.GONE);
            }
        } else {
            txtReqs.setVisibility(View.GONE);
            txtReqsLabel.setVisibility(View.GONE);
        }

        linkApplyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // app is reassigned here in case the fragment resumes without it having been set in
        // onActivityCreated.
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
    }




}
