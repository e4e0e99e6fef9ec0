/*
 * Shows an apply-now panel whose teaser and link label depend on the static
 * HomeActivity.userLoggedIn flag, plus two banking links. Views are looked up in onCreateView and
 * the typefaces loaded in onCreate; onActivityCreated then styles the views and wires the clicks,
 * so it relies on both having run first. Tapping the link opens OpenAccountActivity for a
 * signed-out user. For a signed-in user it starts FetchProductsTask, which fills the shared static
 * ProductContactMeFragment.lstProducts list from the server. On success,
 * displayProductContactMeActivity sets static fields on ProductContactMeFragment and
 * ProductContactMeActivity, then starts that activity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyNowFragment extends Fragment {

    public final static String ARG_CATEGORY_ID = "CATID";
	public final static String ARG_CATEGORY_IMG = "CATIMG";
	public final static String ARG_CATEGORY_NAME = "CATNAME";

	private RelativeLayout linkApplyNow, linkPersonalBanking, linkBusinessBanking;
	private TextView txtLinkApplyNow, txtApplyNowTeaser, txtPersonalBankingTitle, txtBusinessBankingTitle;
	protected ArrayList<Product> lstProductsOriginal = new ArrayList<>();
    private AlertDialog resultDialog;
	private Typeface tf, tf2;
	private int categoryID = 0;

    private MyApplication app;
	public static boolean showKeyboard = false;

	
	/**
	 * Factory that attaches an empty arguments Bundle, so no argument keys are ever present on a
	 * fragment made here.
	 */
	public static ApplyNowFragment create() {
		ApplyNowFragment f = new ApplyNowFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Loaded in onCreate because onActivityCreated applies tf to the text views; getActivity()
		// is non-null here since the fragment is already attached.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup moview = (ViewGroup) inflater.inflate(R.layout.apply_now_fragment, root, false);
		linkApplyNow = (RelativeLayout) moview.findViewById(R.id.link_apply_now);
        linkPersonalBanking = (RelativeLayout) moview.findViewById(R.id.link_personal_banking);
		linkBusinessBanking = (RelativeLayout) moview.findViewById(R.id.link_business_banking);
		txtLinkApplyNow = (TextView) moview.findViewById(R.id.link_apply_now_label);
		txtApplyNowTeaser = (TextView) moview.findViewById(R.id.label_apply_now);
		txtPersonalBankingTitle = (TextView) moview.findViewById(R.id.label_personal_banking);
		txtBusinessBankingTitle = (TextView) moview.findViewById(R.id.label_business_banking);
		return moview;
	}

	  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication)getActivity().getApplication();

		txtApplyNowTeaser.setTypeface(tf);
		txtLinkApplyNow.setTypeface(tf);
		txtPersonalBankingTitle.setTypeface(tf);
		txtBusinessBankingTitle.setTypeface(tf);

		// No extra spacing is added, only a 1.3 multiplier: a 20px line height becomes 26px.
		txtApplyNowTeaser.setLineSpacing(0f, 1.3f);
		txtPersonalBankingTitle.setLineSpacing(0f, 1.3f);
		txtBusinessBankingTitle.setLineSpacing(0f, 1.3f);

		// The flag is read only here, so the teaser and label keep the state seen when the view
		// was set up.
		if (HomeActivity.userLoggedIn) {
			txtApplyNowTeaser.setText("Apply for a card, product or send us a message...");
			txtLinkApplyNow.setText("APPLY NOW");
		}
		else {
			txtApplyNowTeaser.setText("Let us be part of your journey to financial freedom...");
			txtLinkApplyNow.setText("OPEN ACCOUNT");
		}

		linkApplyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is read again at tap time, so the action follows the current login
				// state even if the label shows an older one.
				if (HomeActivity.userLoggedIn)
					fetchProducts();
				else openAccount();
			}
		});
		linkPersonalBanking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		linkBusinessBanking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}

	private void openAccount() {
		Intent intent = new Intent(getActivity(), OpenAccountActivity.class);
		startActivity(intent);
	}

    @Override
    public void onResume() {
        super.onResume();

        if (app == null) {
            app = (MyApplication)getActivity().getApplication();
        }
    }


    /**
     * A new task is built on each tap, since an AsyncTask instance can be executed only once.
     */
    private void fetchProducts() {
		FetchProductsTask fetchProductsTask = new FetchProductsTask();
		fetchProductsTask.execute();
	}


	private class FetchProductsTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and empties the shared static list, so
			// results from an earlier fetch are not merged with this one.
			ProductContactMeFragment.lstProducts.clear();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
		
        @Override
        protected Boolean doInBackground(String... cred) {

			try {
				// Runs on a background thread. When STATUS is not 1, parsing is skipped but true
				// is still returned, so the contact screen opens with an empty product list.
				JSONObject jsonObject = ServerCommunication.fetchApplyNowProducts(getActivity());
				int status = jsonObject.getInt("STATUS");
				if (status == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("DATA");

					for (int w=0; w<jsonArray.length(); w++) {
						JSONObject productObj = jsonArray.getJSONObject(w);

						// Each product's fields use the keys "1" to "4": id, title, code and an
						// int flag. A missing key throws JSONException and returns false, leaving
						// any products already added in the list.
						long productOptionID = productObj.getLong("1");
						String productOptionTitle = productObj.getString("2");
						String productCode = productObj.getString("3");
						int showOnForm = productObj.getInt("4");

						Product product = new Product(productOptionID, productOptionTitle, "", productCode,
								"", "", "");
						product.setShowAmountOnInterestedForm(showOnForm);

						ProductContactMeFragment.lstProducts.add(product);
					}
				}
			}
			catch (IOException ex) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				return false;
			}
			catch (JSONException ex) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				return false;
			}
			
			return true;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */

        @Override
        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the UI thread; any exception thrown while dismissing the
            // progress dialog is logged rather than allowed to crash the app.
            try {
            	if (progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
            }
            catch (Exception ex) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

			// Runs when the fetch completed, whatever the returned status.
			if (!Boolean.TRUE.equals(result)) {
				// The fragment may have been detached by the time the task finishes; building the
				// dialog needs an activity context.
				if (getActivity() != null) {
					resultDialog = new AlertDialog.Builder(getActivity())
							.setMessage("Unable to load products. Please try again.")
							.setPositiveButton("OK", null)
							.create();
					resultDialog.show();
				}
				return;
			}
			displayProductContactMeActivity();
        }
            
    }


	private void displayProductContactMeActivity() {
		try {
			// The dialing code is read from private preferences and defaults to "254" when the key
			// is absent.
			SharedPreferences preferences = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",
					Context.MODE_PRIVATE);
			String userDialingCode = preferences.getString("PS_USER_DIALING_CODE", "254");

			// check the user's country dialing code
			if (userDialingCode.equals("250") ||
					userDialingCode.equals("256") ||
					userDialingCode.equals("255") ||
					userDialingCode.equals("257")) {
				// The static fields are set before startActivity so the started screen can read
				// them when it is created. Either branch sets the same values.
				ProductContactMeFragment.applyNow = true;
				ProductContactMeFragment.selectedProduct = "Apply Now";
				ProductContactMeActivity.actionBarTitle = "Apply Now";
				Intent intent = new Intent(getActivity(), ProductContactMeActivity.class);
				startActivity(intent);
			}
			else {
				ProductContactMeFragment.applyNow = true;
				ProductContactMeFragment.selectedProduct = "Apply Now";
				ProductContactMeActivity.actionBarTitle = "Apply Now";
				Intent intent = new Intent(getActivity(), ProductContactMeActivity.class);
				startActivity(intent);
			}
		}
		catch (Exception ex) {
			// Any exception, such as getActivity() returning null after detach, is logged and
			// swallowed, so nothing opens.
			Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}
	}


}
