/*
 * Shows the details of one Biashara Smart product, taken by index from the static
 * BiasharaSmartListFragment.products list using the position that create() stores in the
 * arguments. onCreateView only looks up the views and onActivityCreated fills them, so the list
 * must already hold an entry at that index when the host activity is created. Each optional
 * section (loan, account, website, device, bundles) is shown with its label and separator only
 * when its text is non-empty. The product ID picks the title suffix and a colour used for the
 * title background and the section labels. Tapping the interested row sets two static fields to
 * this product's name, then opens ProductContactMeActivity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BiasharaSmartFragment extends Fragment {
    // This is the Adapter being used to display the list's data.
    private ProductCardAdapter productCardAdapter;
    /**
     * Argument key for the product's index in BiasharaSmartListFragment.products.
     */
    public static final String ARG_CATEGORY_POSITION= "POS";
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private int ONLINE_LOADER_ID = 1;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private int downSampleImageWidth;
    /**
     * Index read back from the arguments in onActivityCreated; Bundle.getInt gives 0 if the key is
     * absent.
     */
    private int position = 0;
    private TextView txtProductName, txtLoan, txtAccount, txtWebsite, txtDevices, txtBundles, txtExtra, txtLoanLabel, txtAccountLabel, txtWebsiteLabel, txtDeviceLabel, txtBundlesLabel;
    private TextView txtItemNumber1, txtItemNumber2, txtItemNumber3, txtItemNumber4, txtItemNumber5, txtItemNumber6, txtInterested;
    private TextView txtLoanSeparator, txtAccountSeparator , txtWebsiteSeparator, txtDevicesSeparator, txtBundlesSeparator;
    private ImageView imgProduct;
    private LinearLayout linkInterested;
    private View headerView;
    protected ArrayList<Product> lstProducts = new ArrayList<Product>();
    /**
     * The product being shown; set once in onActivityCreated and read again by the interested-row
     * click listener.
     */
    private BiasharaSmartProduct biasharaSmartProduct;
    private AlertDialog resultDialog;
    private MyApplication app;
    private static final boolean DEBUG = false;
    private String imageUrl ="";
    private String categoryName = "";

    /**
     * Stores position in the arguments Bundle, which the framework keeps across recreation, so the
     * same product is shown again after a rotation, for example.
     */
    public static BiasharaSmartFragment create(int position) {
        BiasharaSmartFragment fragment = new BiasharaSmartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BiasharaSmartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        // tf styles the values, labels and title, and tf3 styles the numbered markers.
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

    }

    /**
     * Only finds and caches the views; they are filled in onActivityCreated, which runs after this
     * method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the product details layout
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.biashara_product_details_fragment, container, false);

        txtProductName = (TextView)rootView.findViewById(R.id.product_name);
        txtLoan = (TextView)rootView.findViewById(R.id.loan);
        txtAccount = (TextView)rootView.findViewById(R.id.account);
        txtWebsite = (TextView)rootView.findViewById(R.id.website);
        txtDevices = (TextView)rootView.findViewById(R.id.device);
        txtBundles = (TextView)rootView.findViewById(R.id.bundles);
        txtExtra = (TextView)rootView.findViewById(R.id.extra);
        imgProduct = (ImageView)rootView.findViewById(R.id.product_image);
        txtLoanLabel = (TextView)rootView.findViewById(R.id.loan_label);
        txtAccountLabel = (TextView)rootView.findViewById(R.id.account_label);
        txtWebsiteLabel = (TextView)rootView.findViewById(R.id.website_label);
        txtDeviceLabel = (TextView)rootView.findViewById(R.id.device_label);
        txtBundlesLabel = (TextView)rootView.findViewById(R.id.bundles_label);
        txtItemNumber1 = (TextView)rootView.findViewById(R.id.item_number_1);
        txtItemNumber2 = (TextView)rootView.findViewById(R.id.item_number_2);
        txtItemNumber3 = (TextView)rootView.findViewById(R.id.item_number_3);
        txtItemNumber4 = (TextView)rootView.findViewById(R.id.item_number_4);
        txtItemNumber5 = (TextView)rootView.findViewById(R.id.item_number_5);
        txtItemNumber6 = (TextView)rootView.findViewById(R.id.item_number_6);
        txtInterested = (TextView)rootView.findViewById(R.id.interested_text);
        linkInterested = (LinearLayout)rootView.findViewById(R.id.interested_holder);

        txtLoanSeparator = (TextView)rootView.findViewById(R.id.loan_separator);
        txtAccountSeparator =(TextView)rootView.findViewById(R.id.accounts_separator);
        txtWebsiteSeparator = (TextView)rootView.findViewById(R.id.website_separator);
        txtDevicesSeparator = (TextView)rootView.findViewById(R.id.device_separator);
        txtBundlesSeparator = (TextView)rootView.findViewById(R.id.bundles_separator);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is non-null for fragments built by create(); an index outside the
        // products list makes the get on the next line throw IndexOutOfBoundsException.
        position = getArguments().getInt(ARG_CATEGORY_POSITION);
        app = (MyApplication) getActivity().getApplication();
        biasharaSmartProduct = BiasharaSmartListFragment.products.get(position);

        txtLoan.setTypeface(tf);
        txtAccount.setTypeface(tf);
        txtWebsite.setTypeface(tf);
        txtDevices.setTypeface(tf);
        txtBundles.setTypeface(tf);
        txtExtra.setTypeface(tf);
        txtLoanLabel.setTypeface(tf);
        txtAccountLabel.setTypeface(tf);
        txtWebsiteLabel.setTypeface(tf);
        txtDeviceLabel.setTypeface(tf);
        txtBundlesLabel.setTypeface(tf);
        txtItemNumber1.setTypeface(tf3);
        txtItemNumber2.setTypeface(tf3);
        txtItemNumber3.setTypeface(tf3);
        txtItemNumber4.setTypeface(tf3);
        txtItemNumber5.setTypeface(tf3);
        txtProductName.setTypeface(tf);
        // Each section repeats this pattern. A null or "" value hides the value, its label and its
        // separator. Otherwise the value is parsed as HTML, so any tags in it are rendered, and
        // all three are shown. The matching numbered marker is set to GONE in both branches.
        if(biasharaSmartProduct.getLoan()==null||biasharaSmartProduct.getLoan().equals("")){
            txtLoan.setVisibility(View.GONE);
            txtLoanLabel.setVisibility(View.GONE);
            txtLoanSeparator.setVisibility(View.GONE);
            txtItemNumber1.setVisibility(View.GONE);
        }else {
            txtLoan.setText( Html.fromHtml(biasharaSmartProduct.getLoan()));
            txtLoan.setVisibility(View.VISIBLE);
            txtLoanLabel.setVisibility(View.VISIBLE);
            txtLoanSeparator.setVisibility(View.VISIBLE);
            txtItemNumber1.setVisibility(View.GONE);

        }
        if(biasharaSmartProduct.getAccount()==null||biasharaSmartProduct.getAccount().equals("")){
            txtAccount.setVisibility(View.GONE);
            txtAccountLabel.setVisibility(View.GONE);
            txtAccountSeparator.setVisibility(View.GONE);
            txtItemNumber2.setVisibility(View.GONE);
        }else {
            txtAccount.setText(Html.fromHtml( biasharaSmartProduct.getAccount()));
            txtAccount.setVisibility(View.VISIBLE);
            txtAccountLabel.setVisibility(View.VISIBLE);
            txtAccountSeparator.setVisibility(View.VISIBLE);
            txtItemNumber2.setVisibility(View.GONE);
        }
        if(biasharaSmartProduct.getWebsite()==null||biasharaSmartProduct.getWebsite().equals("")){
            txtWebsite.setVisibility(View.GONE);
            txtWebsiteLabel.setVisibility(View.GONE);
            txtWebsiteSeparator.setVisibility( View.GONE);
            txtItemNumber3.setVisibility(View.GONE);
        }else {
            txtWebsite.setText(Html.fromHtml( biasharaSmartProduct.getWebsite()));
            txtWebsite.setVisibility(View.VISIBLE);
            txtWebsiteLabel.setVisibility(View.VISIBLE);
            txtWebsiteSeparator.setVisibility(View.VISIBLE);
            txtItemNumber3.setVisibility(View.GONE);
        }
        if(biasharaSmartProduct.getDevice()==null||biasharaSmartProduct.getDevice().equals("")){
            txtDevices.setVisibility(View.GONE);
            txtDeviceLabel.setVisibility(View.GONE);
            txtDevicesSeparator.setVisibility(View.GONE);
            txtItemNumber4.setVisibility(View.GONE);
        }else {
            txtDevices.setText( Html.fromHtml(biasharaSmartProduct.getDevice()));
            txtDevices.setVisibility(View.VISIBLE);
            txtDeviceLabel.setVisibility(View.VISIBLE);
            txtDevicesSeparator.setVisibility(View.VISIBLE);
            txtItemNumber4.setVisibility(View.GONE);
        }
        if(biasharaSmartProduct.getBundles()==null||biasharaSmartProduct.getBundles().equals("")){
            txtBundles.setVisibility(View.GONE);
            txtBundlesLabel.setVisibility(View.GONE);
            txtBundlesSeparator.setVisibility(View.GONE);
            txtItemNumber5.setVisibility(View.GONE);
        }else {
            txtBundles.setText(Html.fromHtml( biasharaSmartProduct.getBundles()));
            txtBundles.setVisibility(View.VISIBLE);
            txtBundlesLabel.setVisibility(View.VISIBLE);
            txtBundlesSeparator.setVisibility(View.VISIBLE);
            txtItemNumber5.setVisibility(View.GONE);
        }
        // Extra has no label or separator. When it is non-empty its visibility is left unchanged,
        // so it shows only if the layout leaves it visible.
        if(biasharaSmartProduct.getExtra()==null||biasharaSmartProduct.getExtra().equals("")){
            txtExtra.setVisibility(View.GONE);
            txtItemNumber6.setVisibility(View.GONE);
        }else {
            txtExtra.setText(Html.fromHtml( biasharaSmartProduct.getExtra()));
            txtItemNumber6.setVisibility(View.GONE);
        }

        // Defaults used when the ID matches none of the five constants: an empty suffix, so the
        // title renders as BIASHAR@, and digest_item_color_position_0.
        int backgroundColorResId = R.color.digest_item_color_position_0;
        String productName = "";
        // Maps the ID to a title suffix and colour; e.g. CAT_ID_PRO2 gives "Pro2" and
        // client_default_color, so the title reads BIASHAR@Pro2 with "@Pro2" in bold.
        if(biasharaSmartProduct.getProductID()== BiasharaSmartProduct.CAT_ID_LITE){
            productName = "LITE";
            backgroundColorResId = R.color.button_color_2;
        }else if(biasharaSmartProduct.getProductID()== BiasharaSmartProduct.CAT_ID_MEDIUM){
            productName = "MEDIUM";
            backgroundColorResId = R.color.button_color_4;
        }else if(biasharaSmartProduct.getProductID()== BiasharaSmartProduct.CAT_ID_PRO1){
            productName = "Pro1";
            backgroundColorResId = R.color.button_color_5;
        }else if(biasharaSmartProduct.getProductID()== BiasharaSmartProduct.CAT_ID_PRO2){
            productName = "Pro2";
            backgroundColorResId = R.color.client_default_color;
        }else if(biasharaSmartProduct.getProductID()== BiasharaSmartProduct.CAT_ID_PRO3){
            productName = "Pro3";
            backgroundColorResId = R.color.button_color_1;
        }
        txtProductName.setText(Html.fromHtml("BIASHAR<strong>@"+productName+"</strong>"));
        // The same colour resource is the title background and tints the five section labels, so
        // each product's colour runs through the page.
        txtProductName.setBackgroundResource(backgroundColorResId);
        txtLoanLabel.setTextColor(getResources().getColor(backgroundColorResId));
        txtAccountLabel.setTextColor(getResources().getColor(backgroundColorResId));
        txtWebsiteLabel.setTextColor(getResources().getColor(backgroundColorResId));
        txtDeviceLabel.setTextColor(getResources().getColor(backgroundColorResId));
        txtBundlesLabel.setTextColor(getResources().getColor(backgroundColorResId));


        int sampleImageWidth =  getResources().getInteger(R.integer.down_sample_headline_image_width);
        // The image is requested only for a non-empty URL; Picasso loads it asynchronously into
        // imgProduct.
        if (!biasharaSmartProduct.getImageUrl().equals("")) {
            Picasso.get().load(biasharaSmartProduct.getImageUrl()).into(imgProduct);

        }

        // Sets both static fields from this product's name before starting the activity; e.g. a
        // product named X gives "Biashara X" and "Apply for Biashara X". The Intent itself carries
        // no extras.
        linkInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductContactMeFragment.selectedProduct =  "Biashara "+biasharaSmartProduct.getName();
                ProductContactMeActivity.actionBarTitle = "Apply for Biashara "+biasharaSmartProduct.getName();
                Intent intent = new Intent(getActivity(), ProductContactMeActivity.class);
                startActivity(intent);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the Application reference if it is missing on resume; onActivityCreated
        // normally sets it first.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }




}
