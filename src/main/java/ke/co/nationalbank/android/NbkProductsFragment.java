/*
 * Builds a products screen with three fixed category tiles, one offers banner and up to three
 * recommended products. On activity creation it wires the tiles and then loads any offers a push
 * handler left in shared preferences. It then starts a background request that appends to the
 * static offerImages and recommendedProducts lists, and back on the main thread it shows or hides
 * the banner and recommendations based on those lists. Both lists are static, so their contents
 * are shared across instances and outlive the fragment. The push check must run before the fetch,
 * because the fetch's first step clears the offers unless the push flag was set.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NbkProductsFragment extends Fragment {

    /**
     * Set to true when offers come from a push payload; it is public static and nothing in this
     * class ever sets it back to false.
     */
    public static boolean returnHomeOnBackPressed;

    /**
     * Marks that offerImages was filled from the push payload, so FetchOffersTask keeps those
     * entries instead of clearing them, and server offers are appended after them.
     */
    private boolean offersFromPushPayload;

    private MyApplication app;

    private int downSampleImageWidth;

    /**
     * Light, Regular and Medium Roboto faces loaded in onCreate; setTextTypeFaces applies tf to
     * summaries and section labels and tf2 to titles.
     */
    private Typeface tf, tf2, tf3;

    private ActionBar actionBar;

    /**
     * Offers behind the banner, of which only the first entry is displayed here; being static,
     * entries persist across fragment instances until onPreExecute or a push payload clears them.
     */
    public static ArrayList<Offer> offerImages = new ArrayList<Offer>();

    private ImageView imgBiasharaSmart, imgPersonalBanking, imgRecommendedProduct1, imgRecommendedProduct2,
            imgRecommendedProduct3, imgBusinessBanking, imgAbout;
    private TextView txtViewOffersLabel, txtProductRecommendationsLabel, txtAllProductsLabel, txtOffersLabel,
            txtBiasharaSmart, txtSummaryPersonalBanking, txtSummaryBusinessBanking, txtSummaryBiasharaSmart,
            txtTitlePersonalBanking, txtTitleBusinessBanking, txtRecommendedProductName1, txtRecommendedProductName2,
            txtRecommendedProductName3;

    private RelativeLayout layoutPersonalBanking, layoutBusinessBanking, layoutBiasharaSmart, layoutOffers,
            layoutRecommendedProduct1, layoutRecommendedProduct2, layoutRecommendedProduct3;

    private LinearLayout layoutProductRecommndations;

    /**
     * Recommended products parsed from the server's recommended array; displayRecommedProducts
     * shows at most the first three by index.
     */
    public static ArrayList<Product> recommendedProducts = new ArrayList<Product>();

    /**
     * Creates the fragment with an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static NbkProductsFragment create() {
		/*
		 * Instantiate a new fragment.
		 */

        NbkProductsFragment fragment = new NbkProductsFragment();

        // Supply the construction arguments.
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        downSampleImageWidth = res.getInteger(R.integer.down_sample_image_width_news_slider);

        // Fonts are created once in onCreate so setTextTypeFaces can apply them after the views
        // exist; getActivity() is available here because onCreate follows attachment.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container (false) because the fragment manager adds the
        // returned view itself; the views found below are cached in fields for the setup methods,
        // which all run from onActivityCreated.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.kcb_products_activity, container, false);

        layoutOffers = (RelativeLayout) rootView.findViewById(R.id.offers_holder);

        layoutProductRecommndations = (LinearLayout) rootView.findViewById(R.id.product_recommendations);

        imgAbout = (ImageView) rootView.findViewById(R.id.image_offers);

        txtOffersLabel = (TextView) rootView.findViewById(R.id.offers_label);

        txtRecommendedProductName1 = (TextView) rootView.findViewById(R.id.product_name_recommended_1);

        txtRecommendedProductName2 = (TextView) rootView.findViewById(R.id.product_name_recommended_2);

        txtRecommendedProductName3 = (TextView) rootView.findViewById(R.id.product_name_recommended_3);

        imgRecommendedProduct1 = (ImageView) rootView.findViewById(R.id.product_image_recommended_1);

        imgRecommendedProduct2 = (ImageView) rootView.findViewById(R.id.product_image_recommended_2);

        imgRecommendedProduct3 = (ImageView) rootView.findViewById(R.id.product_image_recommended_3);

        layoutRecommendedProduct1 = (RelativeLayout) rootView.findViewById(R.id.product_recommended_1);

        layoutRecommendedProduct2 = (RelativeLayout) rootView.findViewById(R.id.product_recommended_2);

        layoutRecommendedProduct3 = (RelativeLayout) rootView.findViewById(R.id.product_recommended_3);

        txtTitlePersonalBanking = (TextView) rootView.findViewById(R.id.title_personal_banking);

        txtTitleBusinessBanking = (TextView) rootView.findViewById(R.id.title_business_banking);

        txtBiasharaSmart = (TextView) rootView.findViewById(R.id.title_biashara_smart);

        txtSummaryPersonalBanking = (TextView) rootView.findViewById(R.id.summary_personal_banking);

        txtSummaryBusinessBanking = (TextView) rootView.findViewById(R.id.summary_business_banking);

        txtSummaryBiasharaSmart = (TextView) rootView.findViewById(R.id.summary_biashara_smart);

        imgPersonalBanking = (ImageView) rootView.findViewById(R.id.image_personal_banking);

        imgBusinessBanking = (ImageView) rootView.findViewById(R.id.image_business_banking);

        imgBiasharaSmart = (ImageView) rootView.findViewById(R.id.image_biashara_smart);

        layoutPersonalBanking = (RelativeLayout) rootView.findViewById(R.id.link_personal_banking);

        layoutBusinessBanking = (RelativeLayout) rootView.findViewById(R.id.link_business_banking);

        layoutBiasharaSmart = (RelativeLayout) rootView.findViewById(R.id.link_biashara_smart);

        txtViewOffersLabel = (TextView) rootView.findViewById(R.id.view_offers_label);

        txtProductRecommendationsLabel = (TextView) rootView.findViewById(R.id.product_recommendations_label);

        txtAllProductsLabel = (TextView) rootView.findViewById(R.id.all_products_label);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tapping the banner opens the full offers list.
        layoutOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OffersActivity.class);
                startActivity(intent);
            }
        });

        // Order matters: checkGCMInvocation must set offersFromPushPayload before fetchOffers,
        // whose onPreExecute clears offerImages only when that flag is still false.
        setupProductsViews();

        checkGCMInvocation();

        // The banner stays hidden from onPreExecute until onPostExecute calls setOfferImagesView.
        fetchOffers();

        setTextTypeFaces();

        setLabels();
    }

    private void setLabels() {
        txtViewOffersLabel.setText("Offers");

        txtProductRecommendationsLabel.setText("Recommended for You");

        txtAllProductsLabel.setText("All Products");
    }

    /**
     * Titles and recommended product names get the Regular face (tf2); summaries and section
     * labels get the Light face (tf).
     */
    private void setTextTypeFaces() {
        txtBiasharaSmart.setTypeface(tf2);
        txtTitlePersonalBanking.setTypeface(tf2);
        txtTitleBusinessBanking.setTypeface(tf2);
        txtOffersLabel.setTypeface(tf2);

        txtSummaryPersonalBanking.setTypeface(tf);
        txtSummaryBusinessBanking.setTypeface(tf);
        txtSummaryBiasharaSmart.setTypeface(tf);

        txtViewOffersLabel.setTypeface(tf);
        txtProductRecommendationsLabel.setTypeface(tf);
        txtAllProductsLabel.setTypeface(tf);

        txtRecommendedProductName1.setTypeface(tf2);
        txtRecommendedProductName2.setTypeface(tf2);
        txtRecommendedProductName3.setTypeface(tf2);
    }

    /**
     * Image URLs for the three category tiles; they are public static and not final, so any new
     * value must be assigned before setupProductsViews runs to take effect.
     */
    public static String PERSONAL_BANKING_IMAGE_URL = "http://bank.example/images/logo.png";
    public static String BUSINESS_BANKING_IMAGE_URL = "http://bank.example/images/logo.png";
    public static String BIASHARA_SMART_IMAGE_URL = "http://bank.example/images/logo.png";
    public static String APP_LOGO = "http://bank.example/images/logo.png";

    /**
     * Loads the tile images asynchronously with Picasso and fills titles and summaries from
     * ProductsTabbedActivity's static strings.
     */
    private void setupProductsViews() {
        Picasso.get()
                .load(PERSONAL_BANKING_IMAGE_URL)
                .into(imgPersonalBanking);

        Picasso.get()
                .load(BUSINESS_BANKING_IMAGE_URL)
                .into(imgBusinessBanking);

        Picasso.get()
                .load(BIASHARA_SMART_IMAGE_URL)
                .into(imgBiasharaSmart);

        txtTitlePersonalBanking.setText(ProductsTabbedActivity.PRODUCTS_TITLE_PERSONAL_BANKING);

        txtTitleBusinessBanking.setText(ProductsTabbedActivity.PRODUCTS_TITLE_BUSINESS_BANKING);

        txtBiasharaSmart.setText(ProductsTabbedActivity.PRODUCTS_TITLE_BIASHARA_SMART);

        txtSummaryPersonalBanking.setText(ProductsTabbedActivity.PRODUCTS_SUMMARY_PERSONAL_BANKING);

        txtSummaryBusinessBanking.setText(ProductsTabbedActivity.PRODUCTS_SUMMARY_BUSINESS_BANKING);

        txtSummaryBiasharaSmart.setText(ProductsTabbedActivity.PRODUCTS_SUMMARY_BIASHARA_SMART);

        // The personal and business tiles open the same ProductsTabbedActivity, passing product
        // type and title through its static fields rather than Intent extras, so those fields must
        // be set before startActivity.
        layoutPersonalBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductsTabbedActivity.productsType = ProductsTabbedActivity.PRODUCTS_PERSONAL_BANKING;
                ProductsTabbedActivity.actionBarTitle = ProductsTabbedActivity.PRODUCTS_TITLE_PERSONAL_BANKING;

                Intent intent = new Intent(getActivity(), ProductsTabbedActivity.class);
                startActivity(intent);
            }
        });
        layoutBusinessBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductsTabbedActivity.productsType = ProductsTabbedActivity.PRODUCTS_BUSINESS_BANKING;
                ProductsTabbedActivity.actionBarTitle = ProductsTabbedActivity.PRODUCTS_TITLE_BUSINESS_BANKING;

                Intent intent = new Intent(getActivity(), ProductsTabbedActivity.class);
                startActivity(intent);
            }
        });
        // The third tile opens its own activity and sets no shared state.
        layoutBiasharaSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BiasharaSmartActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills three fixed slots from recommendedProducts by index: slot n is visible only when the
     * list has more than n entries, so with two products the third slot is GONE, and entries
     * beyond the third are not shown.
     */
    private void displayRecommedProducts() {
        if (recommendedProducts.size() > 0) {
            Picasso.get()
                    .load(recommendedProducts.get(0).getImageUrl())
                    .into(imgRecommendedProduct1);
            txtRecommendedProductName1.setText(recommendedProducts.get(0).getTitle());
            layoutRecommendedProduct1.setVisibility(View.VISIBLE);
        } else {
            layoutRecommendedProduct1.setVisibility(View.GONE);
        }
        if (recommendedProducts.size() > 1) {
            Picasso.get()
                    .load(recommendedProducts.get(1).getImageUrl())
                    .into(imgRecommendedProduct2);
            txtRecommendedProductName2.setText(recommendedProducts.get(1).getTitle());
            layoutRecommendedProduct2.setVisibility(View.VISIBLE);
        } else {
            layoutRecommendedProduct2.setVisibility(View.GONE);
        }
        if (recommendedProducts.size() > 2) {
            Picasso.get()
                    .load(recommendedProducts.get(2).getImageUrl())
                    .into(imgRecommendedProduct3);
            txtRecommendedProductName3.setText(recommendedProducts.get(2).getTitle());
            layoutRecommendedProduct3.setVisibility(View.VISIBLE);
        } else {
            layoutRecommendedProduct3.setVisibility(View.GONE);
        }

        layoutRecommendedProduct1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layoutRecommendedProduct2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layoutRecommendedProduct3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Runs on the main thread from onPostExecute. It shows the first offer's image and title in
     * the banner, or hides the banner and its label when there are no offers.
     */
    private void setOfferImagesView() {
        try {
            if (offerImages.size() > 0) {
                Picasso.get()
                        .load(offerImages.get(0).getImageUrl())
                        .into(imgAbout);
                txtOffersLabel.setText(offerImages.get(0).getTitle());
                layoutOffers.setVisibility(View.VISIBLE);
                txtViewOffersLabel.setVisibility(View.VISIBLE);
            } else {
                layoutOffers.setVisibility(View.GONE);
                txtViewOffersLabel.setVisibility(View.GONE);
            }

            // The recommendations section needs at least two products; with exactly one product,
            // size() > 1 is false and the whole section stays hidden.
            if (recommendedProducts.size() > 1) {
                displayRecommedProducts();
                txtProductRecommendationsLabel.setVisibility(View.VISIBLE);
                layoutProductRecommndations.setVisibility(View.VISIBLE);
            } else {
                txtProductRecommendationsLabel.setVisibility(View.GONE);
                layoutProductRecommndations.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception is only logged, and the visibility updates after the failing step are
            // skipped.
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
        }
    }

    /**
     * Consumes a one-shot payload stored in private shared preferences. It reads the JSON string
     * and the fetch flag, then resets and commits both before parsing, so a payload is used at
     * most once even if parsing fails.
     */
    private void checkGCMInvocation() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            String adJsonKey = "GCM_PRODUCTS_AD_JSON";
            String adJson = prefs.getString(adJsonKey, "");

            String fetchAdJsonKey = "GCM_FETCH_PRODUCTS_AD_JSON";
            boolean fetchAdJson = prefs.getBoolean(fetchAdJsonKey, false);

            prefsEditor.putString(adJsonKey, "");
            prefsEditor.putBoolean(fetchAdJsonKey, false);

            prefsEditor.commit();

            // Both the flag and a non-empty string are needed; existing offers are cleared only
            // when this payload is about to replace them.
            if (fetchAdJson && !adJson.equals("")) {
                JSONArray jsonArray;

                offerImages.clear();

                jsonArray = new JSONArray(adJson);

                // Each element uses string keys "1" to "6"; a missing key throws JSONException,
                // which the outer catch logs, leaving offerImages with only the entries parsed
                // before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJsonObject = jsonArray.getJSONObject(i);

                    String fOfferId = objJsonObject.getString("1");
                    String fOfferSlogan = objJsonObject.getString("2");
                    String fOfferName = objJsonObject.getString("3");
                    String fOfferImgUrl = objJsonObject.getString("4");
                    String fOfferDescription = objJsonObject.getString("5");
                    String fOfferBenefits = objJsonObject.getString("6");
                    String fOfferTerms = fOfferBenefits;

                    // Only name, description, image URL and slogan come from the payload; the id
                    // is fixed at 1 and the remaining fields are empty strings or the fixed "Read
                    // more..." text.
                    Offer objOffer = new Offer(1, fOfferName, fOfferDescription, fOfferImgUrl, "", fOfferSlogan, "", "", "Read more...");

                    offerImages.add(objOffer);
                }

                // Reached only after the whole array parses, so after a partial parse both flags
                // stay false and onPreExecute clears the partial list.
                returnHomeOnBackPressed = true;
                offersFromPushPayload = true;
            }
        } catch (Exception e) {
            Log.i(">>>>>>>>", "FULL>>>>>>>>ERROR" + e);
        }
    }

    private void fetchOffers() {
        // Caches the application object for doInBackground, which reads the user's date of birth
        // and gender from it.
        app = (MyApplication) getActivity().getApplication();
        new FetchOffersTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; doInBackground only
     * fills the static lists.
     */
    private class FetchOffersTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Push-supplied offers are kept, while recommendations are always rebuilt from
            // scratch.
            if (!offersFromPushPayload) {
                offerImages.clear();
            }
            recommendedProducts.clear();
            layoutOffers.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Sends the user's date of birth and gender; a status other than 1 leaves both
                // lists as onPreExecute left them, so the banner and recommendations end up hidden
                // unless push offers were kept.
                JSONObject resultJsonObject = ServerCommunication.fetchOffers(getActivity(), app.getUser_2().getDateOfBirth(), app.getUser_2().getGender());

                int status = resultJsonObject.getInt("status");

                if (status == 1) {
                    JSONArray jsonArray = resultJsonObject.getJSONArray("data");
                    JSONArray jsonArray2 = resultJsonObject.getJSONArray("recommended");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJsonObject = jsonArray.getJSONObject(i);

                        String fOfferId = objJsonObject.getString("1");
                        String fOfferSlogan = objJsonObject.getString("2");
                        String fOfferName = objJsonObject.getString("3");
                        String fOfferImgUrl = objJsonObject.getString("4");
                        String fOfferDescription = objJsonObject.getString("5");
                        String fOfferBenefits = objJsonObject.getString("6");
                        String fOfferTerms = fOfferBenefits;

                        Offer objOffer = new Offer(1, fOfferName, fOfferDescription, fOfferImgUrl, "", fOfferSlogan, "", "", "Read more...");

                        offerImages.add(objOffer);
                    }

                    // Recommended entries use named keys instead of numbers; each becomes a
                    // Product with a fixed id of 1L.
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject objJsonObject = jsonArray2.getJSONObject(i);

                        String fOfferId = objJsonObject.getString("name");
                        String fOfferSlogan = objJsonObject.getString("type");
                        String fOfferImgUrl = objJsonObject.getString("image_url");
                        String fOfferDescription = objJsonObject.getString("link");
                        String fOfferBenefits = objJsonObject.getString("benefits");
                        String fOfferTerms = objJsonObject.getString("reqs");

                        Product objOffer = new Product(1L, fOfferId, fOfferSlogan, fOfferImgUrl, fOfferDescription, fOfferBenefits, fOfferTerms);

                        recommendedProducts.add(objOffer);
                    }
                }
            } catch (IOException e) {
                // Network and parse errors are only logged; the lists keep whatever was added
                // before the failure, and onPostExecute still renders them.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }

            // The result is always null; onPostExecute ignores it and renders from the static
            // lists.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setOfferImagesView();
        }
    }
}
