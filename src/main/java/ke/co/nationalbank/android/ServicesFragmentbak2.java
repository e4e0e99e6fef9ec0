/*
 * A fragment that shows a grid of nine service tiles and fills each tile's icon, title,
 * description and click action according to the dialing code on the application's user record.
 * onCreate loads two typefaces, onCreateView finds the tile views, and onActivityCreated takes the
 * application object and runs initializeOptions before setTextViewOptions. Most click handlers
 * reset static fields on other screens and then start an activity. Tile 9 leads to a flow that
 * reads a SharedPreferences flag and, if it is unset, runs a background status request whose reply
 * picks the next activity and may set that flag.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesFragmentbak2 extends Fragment {

	private static final boolean DEBUG = false;
	/**
	 * Application object holding the user record that every setOptions_N consults for its dialing
	 * code; it is set in onActivityCreated and set again in onResume if still null.
	 */
	private MyApplication app;
	/**
	 * Light typeface for the last-time and description labels, while tf2 is the regular one for
	 * tile titles; both are loaded once in onCreate.
	 */
	private Typeface tf;
	private Typeface tf2;

	// Layouts
	private LinearLayout layoutOption1;
	/**
	 * Each layoutOptionN is the click target of tile N, and setting it to GONE removes the whole
	 * tile from the grid.
	 */
	private LinearLayout layoutOption2;
	private LinearLayout layoutOption3;
	private LinearLayout layoutOption4;
	private LinearLayout layoutOption5;
	private LinearLayout layoutOption6;
	private LinearLayout layoutOption7;
	private LinearLayout layoutOption8;
	private LinearLayout layoutOption9;

	// Images
	private ImageView imgOption1;
	private ImageView imgOption2;
	private ImageView imgOption3;
	private ImageView imgOption4;
	private ImageView imgOption5;
	private ImageView imgOption6;
	private ImageView imgOption7;
	private ImageView imgOption8;
	private ImageView imgOption9;

	// Labels
	private TextView txtOption1;
	private TextView txtOption2;
	private TextView txtOption3;
	private TextView txtOption4;
	private TextView txtOption5;
	private TextView txtOption6;
	private TextView txtOption7;
	private TextView txtOption8;
	private TextView txtOption9;

	private TextView txtDescription1;
	private TextView txtDescription2;
	private TextView txtDescription3;
	private TextView txtDescription4;
	private TextView txtDescription5;
	private TextView txtDescription6;
	private TextView txtDescription7;
	private TextView txtDescription8;
	private TextView txtDescription9;

	/**
	 * Static values shared by every instance of the fragment and passed through Utils.formatDate;
	 * the value a tile shows is chosen per branch, not by tile number, so tile 1 under dialing
	 * code 257 shows lastTime_4.
	 */
	public static String lastTime_1 = "active";
	public static String lastTime_2 = "active";
	public static String lastTime_3 = "active";
	public static String lastTime_4 = "active";
	public static String lastTime_5 = "active";
	public static String lastTime_6 = "active";
	public static String lastTime_7 = "active";
	public static String lastTime_8 = "active";
	public static String lastTime_9 = "active";

	private TextView txtLastTime1;
	private TextView txtLastTime2;
	private TextView txtLastTime3;
	private TextView txtLastTime4;
	private TextView txtLastTime5;
	private TextView txtLastTime6;
	private TextView txtLastTime7;
	private TextView txtLastTime8;
	private TextView txtLastTime9;

	/**
	 * Set to 2 when Utils.isHmsAvailable returns true and to 1 otherwise in onActivityCreated;
	 * until then it holds the int default 0, and it is sent as the last argument of the status
	 * request.
	 */
	int phoneType;

	/**
	 * Factory with no arguments, so every instance starts from the same field defaults.
	 */
	public static ServicesFragmentbak2 create() {

		return new ServicesFragmentbak2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getActivity() must be non-null here, which holds because onCreate runs after the
		// fragment is attached.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.services_fragment,
				container, false);

		// Option Images
		imgOption1 = (ImageView) vg.findViewById(R.id.image_option_1);
		imgOption2 = (ImageView) vg.findViewById(R.id.image_option_2);
		imgOption3 = (ImageView) vg.findViewById(R.id.image_option_3);
		imgOption4 = (ImageView) vg.findViewById(R.id.image_option_4);
		imgOption5 = (ImageView) vg.findViewById(R.id.image_option_5);
		imgOption6 = (ImageView) vg.findViewById(R.id.image_option_6);
		imgOption7 = (ImageView) vg.findViewById(R.id.image_option_7);
		imgOption8 = (ImageView) vg.findViewById(R.id.image_option_8);
		imgOption9 = (ImageView) vg.findViewById(R.id.image_option_9);

		// Option Titles
		txtOption1 = (TextView) vg.findViewById(R.id.label_option_1);
		txtOption2 = (TextView) vg.findViewById(R.id.label_option_2);
		txtOption3 = (TextView) vg.findViewById(R.id.label_option_3);
		txtOption4 = (TextView) vg.findViewById(R.id.label_option_4);
		txtOption5 = (TextView) vg.findViewById(R.id.label_option_5);
		txtOption6 = (TextView) vg.findViewById(R.id.label_option_6);
		txtOption7 = (TextView) vg.findViewById(R.id.label_option_7);
		txtOption8 = (TextView) vg.findViewById(R.id.label_option_8);
		txtOption9 = (TextView) vg.findViewById(R.id.label_option_9);

		layoutOption1 = (LinearLayout) vg.findViewById(R.id.link_option_1);
		layoutOption2 = (LinearLayout) vg.findViewById(R.id.link_option_2);
		layoutOption3 = (LinearLayout) vg.findViewById(R.id.link_option_3);
		layoutOption4 = (LinearLayout) vg.findViewById(R.id.link_option_4);
		layoutOption5 = (LinearLayout) vg.findViewById(R.id.link_option_5);
		layoutOption6 = (LinearLayout) vg.findViewById(R.id.link_option_6);
		layoutOption7 = (LinearLayout) vg.findViewById(R.id.link_option_7);
		layoutOption8 = (LinearLayout) vg.findViewById(R.id.link_option_8);
		layoutOption9 = (LinearLayout) vg.findViewById(R.id.link_option_9);

		return vg;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the application class to be MyApplication, otherwise a
		// ClassCastException is thrown; app must be assigned before initializeOptions, since every
		// setOptions_N calls app.getUser_2().
		app = ((MyApplication) getActivity().getApplication());

		initializeOptions();

		setTextViewOptions();

		// The last-time labels keep the text the setOptions_N methods gave them but are hidden;
		// onResume still updates the text of labels 1 to 6.
		txtLastTime1.setVisibility(View.GONE);
		txtLastTime2.setVisibility(View.GONE);
		txtLastTime3.setVisibility(View.GONE);
		txtLastTime4.setVisibility(View.GONE);
		txtLastTime5.setVisibility(View.GONE);
		txtLastTime6.setVisibility(View.GONE);
		txtLastTime7.setVisibility(View.GONE);
		txtLastTime8.setVisibility(View.GONE);
		txtLastTime9.setVisibility(View.GONE);
		
		// Runs after initializeOptions, so tile 9 stays hidden for every dialing code, whatever
		// setOptions_9 configured.
		layoutOption9.setVisibility(View.GONE);

		// Determine phone type
		if (Utils.isHmsAvailable(getActivity())) {
			phoneType = 2;
		} else {
			phoneType = 1;
		}

	}

	// Apply fonts to option labels, times and descriptions
	private void setTextViewOptions() {

		// Titles use the regular typeface; the last-time and description labels below use the
		// light one.
		txtOption1.setTypeface(tf2);
		txtOption2.setTypeface(tf2);
		txtOption3.setTypeface(tf2);
		txtOption4.setTypeface(tf2);
		txtOption5.setTypeface(tf2);
		txtOption6.setTypeface(tf2);
		txtOption7.setTypeface(tf2);
		txtOption8.setTypeface(tf2);
		txtOption9.setTypeface(tf2);

		txtLastTime1.setTypeface(tf);
		txtLastTime2.setTypeface(tf);
		txtLastTime3.setTypeface(tf);
		txtLastTime4.setTypeface(tf);
		txtLastTime5.setTypeface(tf);
		txtLastTime6.setTypeface(tf);
		txtLastTime7.setTypeface(tf);
		txtLastTime8.setTypeface(tf);
		txtLastTime9.setTypeface(tf);

		txtDescription1.setTypeface(tf);
		txtDescription2.setTypeface(tf);
		txtDescription3.setTypeface(tf);
		txtDescription4.setTypeface(tf);
		txtDescription5.setTypeface(tf);
		txtDescription6.setTypeface(tf);
		txtDescription7.setTypeface(tf);
		txtDescription8.setTypeface(tf);
		txtDescription9.setTypeface(tf);

	}

	// Responsible for initializing options
	private void initializeOptions() {

		// Each setOptions_N writes only the views of tile N, so their order does not matter; the
		// hiding below must come after them because it overrides tile visibility.
		setOptions_1();
		setOptions_2();
		setOptions_3();
		setOptions_4();
		setOptions_5();
		setOptions_6();
		setOptions_7();
		setOptions_8();
		setOptions_9();

		// getDialingCode() must not return null, since equals is called on it. Visible tiles are 1
		// to 5 for 250, 1 and 2 for 257, 1 to 4 for 255 and 256, and 1 to 8 for any other code,
		// because tile 9 is hidden afterwards in onActivityCreated.
		if (app.getUser_2().getDialingCode().equals("250")) {

			// Hide layout 6 to 9
			layoutOption6.setVisibility(View.GONE);
			layoutOption7.setVisibility(View.GONE);
			layoutOption8.setVisibility(View.GONE);
			layoutOption9.setVisibility(View.GONE);

		} else if (app.getUser_2().getDialingCode().equals("257")) {

			// Hide layout 3 to 9
			layoutOption3.setVisibility(View.GONE);
			layoutOption4.setVisibility(View.GONE);
			layoutOption5.setVisibility(View.GONE);
			layoutOption6.setVisibility(View.GONE);
			layoutOption7.setVisibility(View.GONE);
			layoutOption8.setVisibility(View.GONE);
			layoutOption9.setVisibility(View.GONE);

		} else if (app.getUser_2().getDialingCode().equals("255")) {

			// Hide layout 5 to 9
			layoutOption5.setVisibility(View.GONE);
			layoutOption6.setVisibility(View.GONE);
			layoutOption7.setVisibility(View.GONE);
			layoutOption8.setVisibility(View.GONE);
			layoutOption9.setVisibility(View.GONE);

		} else if (app.getUser_2().getDialingCode().equals("256")) {

			// Hide layout 5 to 9
			layoutOption5.setVisibility(View.GONE);
			layoutOption6.setVisibility(View.GONE);
			layoutOption7.setVisibility(View.GONE);
			layoutOption8.setVisibility(View.GONE);
			layoutOption9.setVisibility(View.GONE);

		}

	}

	// Initialize option 1
	private void setOptions_1() {

		// Tile 1 has three outcomes: 257 gets the transfer tile, 255 gets the bill tile, and every
		// other code shares one click handler, with only the labels differing per code.
		if (app.getUser_2().getDialingCode().equals("257")) {

			imgOption1.setImageResource(R.drawable.service_ift);
			txtOption1.setText("Transfer Cash");
			txtLastTime1.setText(Utils.formatDate(lastTime_4));
			txtDescription1.setText("cash transfers");
			layoutOption1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Clears the static clientStamp on FundsTransferFragment before the next
					// screen starts, so it cannot carry a value left over from an earlier visit.
					FundsTransferFragment.clientStamp = "";
				
					
				
					Intent i = new Intent(getActivity(),
							UserRecipientsActivity.class);
					startActivity(i);
					
				

				}

			});

		} else if (app.getUser_2().getDialingCode().equals("255")) {

			imgOption1.setImageResource(R.drawable.service_pay_bill);
			txtOption1.setText("Pay Bill");
			txtLastTime1.setText(Utils.formatDate(lastTime_3));
			txtDescription1.setText("pay bills, merchants");
			layoutOption1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Re-initialize
					InitializeBillersActivity.payViaSimbaPoints = false;
					BillPaymentFragment.clientStamp = "";
					InitializeBillersActivity.billerAccountsAlreadyFetched = false;
					InitializeBillersActivity.openHomeOnBackPressed = false;
					InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

					Intent i = new Intent(getActivity(),
							InitializeBillersActivity.class);
					startActivity(i);

				}

			});

		} else {

			// 250, 256 and any unlisted code reach this branch; only icon, title, description and
			// last-time source differ, and all three use the handler registered below.
			if (app.getUser_2().getDialingCode().equals("250")) {

				imgOption1.setImageResource(R.drawable.service_withdraw_atm);
				txtOption1.setText("Tigo Pesa");
				txtLastTime1.setText(Utils.formatDate(lastTime_1));
				txtDescription1.setText("send to tigo");

			} else if (app.getUser_2().getDialingCode().equals("256")) {

				imgOption1.setImageResource(R.drawable.service_withdraw_atm);
				txtOption1.setText("MTN Money");
				txtLastTime1.setText(Utils.formatDate(lastTime_1));
				txtDescription1.setText("send to mtn");

			} else {

				imgOption1.setImageResource(R.drawable.service_withdraw_atm);
				txtOption1.setText("Send to M-PESA");
				txtLastTime1.setText(Utils.formatDate(lastTime_1));
				txtDescription1.setText("transfer to mpesa");

			}

			layoutOption1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears the selected recipient and its flag, so the next screen opens with
					// nothing selected.
					MPESAFragment.clientStamp = "";
					MPESAFragment.selectedRecipientAcc = "";
					MPESAFragment.selectedRecipientName = "";
					MPESAFragment.selectedRecipientPhotoUri = "";
					MPESAFragment.recipientSelected = false;

					Intent i = new Intent(getActivity(), MPESAActivity.class);
					startActivity(i);

				}

			});

		}

	}

	// Initialize option 2
	private void setOptions_2() {

		// Under 257 tile 2 is the balance tile; 255, 256 and 250 get the transfer tile; any other
		// code gets airtime.
		if (app.getUser_2().getDialingCode().equals("257")) {
			imgOption2.setImageResource(R.drawable.service_balance);
			txtOption2.setText("Balance");
			txtLastTime2.setText(Utils.formatDate(lastTime_8));
			txtDescription2.setText("account balance");
			layoutOption2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							BalanceEnquiryActivity.class);
					startActivity(i);

				}

			});

		} else if (app.getUser_2().getDialingCode().equals("255")
				|| app.getUser_2().getDialingCode().equals("256")
				|| app.getUser_2().getDialingCode().equals("250")) {

			imgOption2.setImageResource(R.drawable.service_ift);
			txtOption2.setText("Transfer Cash");
			txtLastTime2.setText(Utils.formatDate(lastTime_4));
			txtDescription2.setText("cash transfers");
			layoutOption2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					FundsTransferFragment.clientStamp = "";
				
					
				
					Intent i = new Intent(getActivity(),
							UserRecipientsActivity.class);
					startActivity(i);
					
				

				}

			});

		} else {
			imgOption2.setImageResource(R.drawable.service_buy_airtime);
			txtOption2.setText("Buy Airtime");
			txtLastTime2.setText(Utils.formatDate(lastTime_2));
			txtDescription2.setText("top up airtime");
			layoutOption2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Resets the static payment mode and recipient selection that AirtimeFragment
					// reads, the same way tile 1 resets its recipient fields.
					AirtimeFragment.payViaSimbaPoints = false;
					AirtimeFragment.clientStamp = "";
					AirtimeFragment.selectedRecipientAcc = "";
					AirtimeFragment.selectedRecipientName = "";
					AirtimeFragment.selectedRecipientPhotoUri = "";
					AirtimeFragment.recipientSelected = false;
					Intent i = new Intent(getActivity(), AirtimeActivity.class);
					startActivity(i);

				}

			});

		}

	}

	// Initialize option 3
	private void setOptions_3() {

		// Only 255 turns tile 3 into the withdraw tile; every other code, 257 included, sets up
		// the bill tile, although initializeOptions hides tile 3 for 257.
		if (app.getUser_2().getDialingCode().equals("255")) {
			txtOption3.setText("Withdraw");
			imgOption3.setImageResource(R.drawable.service_withdraw_agent);
			txtLastTime3.setText(Utils.formatDate(lastTime_5));
			txtDescription3.setText("withdraw cash");
			layoutOption3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					WithdrawFragment.clientStamp = "";

					Intent i = new Intent(getActivity(), WithdrawActivity.class);
					startActivity(i);

				}

			});

		} else {

			imgOption3.setImageResource(R.drawable.service_pay_bill);
			txtOption3.setText("Pay Bill");
			txtLastTime3.setText(Utils.formatDate(lastTime_3));
			txtDescription3.setText("pay bills, merchants");
			layoutOption3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Re-initialize
					InitializeBillersActivity.payViaSimbaPoints = false;
					BillPaymentFragment.clientStamp = "";
					InitializeBillersActivity.billerAccountsAlreadyFetched = false;
					InitializeBillersActivity.openHomeOnBackPressed = false;
					InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

					Intent i = new Intent(getActivity(),
							InitializeBillersActivity.class);
					startActivity(i);

				}

			});

		}

	}

	// Initialize option 4
	private void setOptions_4() {

		// 255 and 256 get balance, 250 gets withdraw and every other code gets transfer; tile 4 is
		// hidden for 257, so its content there goes unseen.
		if (app.getUser_2().getDialingCode().equals("255")
				|| app.getUser_2().getDialingCode().equals("256")) {

			imgOption4.setImageResource(R.drawable.service_balance);
			txtOption4.setText("Balance");
			txtLastTime4.setText(Utils.formatDate(lastTime_8));
			txtDescription4.setText("account balance");
			layoutOption4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(getActivity(),
							BalanceEnquiryActivity.class);
					startActivity(i);

				}

			});

		} else if (app.getUser_2().getDialingCode().equals("250")) {

			txtOption4.setText("Withdraw");
			imgOption4.setImageResource(R.drawable.service_withdraw_agent);
			txtLastTime4.setText(Utils.formatDate(lastTime_5));
			txtDescription4.setText("withdraw cash");
			layoutOption4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					WithdrawFragment.clientStamp = "";

					Intent i = new Intent(getActivity(), WithdrawActivity.class);
					startActivity(i);

				}

			});

		} else {
			imgOption4.setImageResource(R.drawable.service_ift);
			txtOption4.setText("Transfer Cash");
			txtLastTime4.setText(Utils.formatDate(lastTime_4));
			txtDescription4.setText("cash transfers");
			layoutOption4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					FundsTransferFragment.clientStamp = "";
				
					
				
					Intent i = new Intent(getActivity(),
							UserRecipientsActivity.class);
					startActivity(i);
					
				

				}

			});

		}

	}

	// Initialize option 5
	private void setOptions_5() {

		// Under 256 this branch only sets content, because initializeOptions hides tile 5 for 256;
		// 250 gets the visible balance tile, and codes 257 and 255 also hide it.
		if (app.getUser_2().getDialingCode().equals("256")) {
			txtOption5.setText("Withdraw");
			imgOption5.setImageResource(R.drawable.service_withdraw_agent);
			txtLastTime5.setText(Utils.formatDate(lastTime_5));
			txtDescription5.setText("withdraw cash");
			layoutOption5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					WithdrawFragment.clientStamp = "";

					Intent i = new Intent(getActivity(), WithdrawActivity.class);
					startActivity(i);

				}

			});

		} else if (app.getUser_2().getDialingCode().equals("250")) {

			imgOption5.setImageResource(R.drawable.service_balance);
			txtOption5.setText("Balance");
			txtLastTime5.setText(Utils.formatDate(lastTime_8));
			txtDescription5.setText("account balance");
			layoutOption5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(getActivity(),
							BalanceEnquiryActivity.class);
					startActivity(i);

				}

			});

		} else {
			imgOption5.setImageResource(R.drawable.service_lipakaro);
			txtOption5.setText("School Fees");
			txtLastTime5.setText(Utils.formatDate(lastTime_9));
			txtDescription5.setText("pay school fees");
			layoutOption5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Re-initialize
					SchoolFeesFragment.clientStamp = "";
					// The static list userSchoolAccountsList must already exist, since clear() is
					// called on it; emptying it stops stale school accounts from appearing on the
					// next screen.
					UserSchoolsFragment.userSchoolAccountsList.clear();

					Intent i = new Intent(getActivity(),
							InitializeSchoolsActivity.class);
					startActivity(i);

				}

			});

		}

	}

	// Initialize option 6
	private void setOptions_6() {

		// Under 250 this branch only fills the tile, because initializeOptions hides tile 6 for
		// 250; codes outside the four listed get the load-card tile.
		if (app.getUser_2().getDialingCode().equals("250")) {
			imgOption6.setImageResource(R.drawable.service_rra_payment);
			txtOption6.setText("RRA");
			txtLastTime6.setText(Utils.formatDate(lastTime_8));
			txtDescription6.setText("pay to RRA");
			layoutOption6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					RAPaymentFragment.clientStamp = "";
					Intent i = new Intent(getActivity(), RAPaymentActivity.class);
					startActivity(i);

				}

			});

		} else {

			imgOption6.setImageResource(R.drawable.service_load_card);
			txtOption6.setText("Load Card");
			txtLastTime6.setText(Utils.formatDate(lastTime_6));
			txtDescription6.setText("transfer to card");
			layoutOption6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CardLoadCashFragment.clientStamp = "";

					// The click resets CardLoadCashFragment's static clientStamp first, then goes
					// through openLoadCashActivity instead of building the Intent inline.
					openLoadCashActivity();

				}

			});

		}

	}

	// Initialize option 7
	private void setOptions_7() {

		// The same for every dialing code; it is visible only for codes outside 250, 255, 256 and
		// 257, and its last-time label reads lastTime_4.
		txtOption7.setText("Withdraw at NBK");
		imgOption7.setImageResource(R.drawable.service_withdraw_agent);
		txtLastTime7.setText(Utils.formatDate(lastTime_4));
		txtDescription7.setText("withdraw cash");
		layoutOption7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WithdrawFragment.clientStamp = "";

				Intent i = new Intent(getActivity(), WithdrawActivity.class);
				startActivity(i);

			}

		});

	}

	// Initialize option 8
	private void setOptions_8() {

		// The same for every code, shown under the same condition as tile 7; the balance shortcut
		// for listed codes lives in tiles 2, 4 or 5 instead.
		imgOption8.setImageResource(R.drawable.service_balance);
		txtOption8.setText("Balance");
		txtLastTime8.setText(Utils.formatDate(lastTime_8));
		txtDescription8.setText("account balance");
		layoutOption8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), BalanceEnquiryActivity.class);
				startActivity(i);

			}

		});

	}

	// Initialize option 9
	private void setOptions_9() {

		// Configured for all codes but hidden by onActivityCreated, so its handler runs only if
		// that hiding is changed.
		imgOption9.setImageResource(R.drawable.service_mvisa);
		txtOption9.setText("mVisa");
		txtLastTime9.setText(Utils.formatDate(lastTime_4));
		txtDescription9.setText("pay,send,cash out");
		layoutOption9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadMvisa();

			}

		});

	}

	// LOAD CASH TO OTHER CARD
	private void openLoadCashActivity() {

		// Starts LoadOtherCardActivity with no extras; any reset of shared state must happen
		// before calling this, as tile 6's handler does.
		Intent i = new Intent(getActivity(), LoadOtherCardActivity.class);

		startActivity(i);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-acquires the application object if this fragment resumes while app is still null.
		if (app == null) {

			app = ((MyApplication) getActivity().getApplication());

		}

		// Refreshes labels 1 to 6 from the static values, which other screens can change between
		// visits; the null checks skip labels whose fields were never assigned. This mapping is
		// fixed and ignores dialing code, so label 1 now shows lastTime_2 even where setOptions_1
		// used lastTime_4; labels 7 to 9 are not refreshed.
		if (txtLastTime1 != null) {
			txtLastTime1.setText(Utils.formatDate(lastTime_2));
		}

		if (txtLastTime2 != null) {
			txtLastTime2.setText(Utils.formatDate(lastTime_4));
		}

		if (txtLastTime3 != null) {
			txtLastTime3.setText(Utils.formatDate(lastTime_1));
		}

		if (txtLastTime4 != null) {
			txtLastTime4.setText(Utils.formatDate(lastTime_3));
		}

		if (txtLastTime5 != null) {
			txtLastTime5.setText(Utils.formatDate(lastTime_5));
		}

		if (txtLastTime6 != null) {
			txtLastTime6.setText(Utils.formatDate(lastTime_6));
		}

	}

	// Responsible for mVisa
	private void loadMvisa() {

		// The preferences file name and key must match the ones in commitMvisaOnboarded, and a
		// missing key reads as false.
		SharedPreferences sp = getActivity().getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		boolean userOnboarded = sp.getBoolean("PS_MVISA_ONBOARDED",
				false);

		// A stored true skips the network round trip; otherwise the server status decides which
		// screen opens.
		if (userOnboarded) {

			// Skip status check, user is already onboarded
			Intent i = new Intent(getActivity(), MvisaActivity.class);
			startActivity(i);

		} else {
			// User is not yet onboarded, check status

			checkMvisaStatus();

		}

	}

	// Responsible for requesting User Mvisa status
	private void checkMvisaStatus() {

		// THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind other tasks
		// on the default serial executor; the empty array is passed because doInBackground ignores
		// params.
		new CheckMvisaStatusTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	// Responsible for checking user status on mvisa
	private class CheckMvisaStatusTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask makes the
		 * background writes visible there.
		 */
		private String statusMessage;
		/**
		 * Keeps its default 0 if the request or parsing throws before assignment; onPostExecute
		 * then compares 0 against the two User status constants and shows the failure dialog
		 * unless one of them equals 0.
		 */
		private int status;
		/**
		 * Built when the task object is constructed, so getActivity() must be non-null at that
		 * moment, which holds when checkMvisaStatus runs from a tile click.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Display progress dialog
			progressDialog.setMessage("Initializing...");
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				// Encrypt data
				MCrypt mcrypt = new MCrypt(app, true);

				String clientStamp = Utils.generateClientStamp(app, mcrypt);

				// The arguments are positional and must follow the order of
				// makeMvisaServiceRequest's parameters: the service code, phone ID, IMSI, phone
				// number, default account number, the literal "0", the phone number again, 0.0,
				// 10, empty strings, the fresh client stamp, and phoneType last.
				JSONObject respObject = ServerCommunication
						.makeMvisaServiceRequest(
								getActivity(),
								mcrypt,
								app,
								"MVISAPES",
								app.getUser_2().getPhoneID(),
								app.getUser_2().getImsi(),
								app.getUser_2().getPhoneNumber(),
								app.getUser_2().getDefaultAccount()
										.get(User.ACC_NUM_KEY),
								"0", app.getUser_2().getPhoneNumber(), 0.0,
								10,
								"", "", clientStamp, "", "", phoneType);

				// getInt and getString throw JSONException when a key is missing; status may
				// already be set when status_desc is missing, and the catch then overwrites only
				// statusMessage.
				status = respObject.getInt("status");
				statusMessage = respObject.getString("status_desc");

			} catch (JSONException e) {
				// Any failure leaves a fixed message for the failure dialog, since onPostExecute
				// shows statusMessage in that case.
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);

				statusMessage = "An error occurred while initializing view";

			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);

				statusMessage = "An error occurred while initializing view";

			}

			// onPostExecute branches on the status and statusMessage fields, not on this returned
			// value.
			return null;

		}

		// SOS: UI ops allowed here
		@Override
		protected void onPostExecute(Boolean result) {

			try {

				// The progress dialog is dismissed first, so it is gone before any navigation or
				// failure dialog.
				progressDialog.dismiss();

				// Three outcomes: activated commits the flag and opens the main screen, not
				// activated opens onboarding without committing, and anything else, including a
				// failed request, shows statusMessage.
				if (status == User.USER_STATUS_ACTIVATED_ON_MVISA) {
					// User is already activated on mvisa

					// Commit onboarded state
					commitMvisaOnboarded();

					Intent i = new Intent(getActivity(), MvisaActivity.class);
					startActivity(i);

				} else if (status == User.USER_STATUS_NOT_ACTIVATED_ON_MVISA) {
					// User is yet to be activated

					// Okay, show the onboarding activity
					Intent i = new Intent(getActivity(),
							MvisaOnboardingActivity.class);
					startActivity(i);

				} else {

					// For example, after a network exception status stays 0 and this dialog shows
					// the fixed error text, unless 0 matches a User status constant.
					final AlertDialog resultDialog = new AlertDialog.Builder(
							getActivity()).create();
					resultDialog.setTitle("Failed");
					resultDialog.setMessage(statusMessage);
					resultDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"Okay", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									resultDialog.dismiss();

								}
							});

					resultDialog.show();

				}

			} catch (Exception e) {
				// Exceptions here, such as using the activity after the fragment has detached, are
				// logged and swallowed, leaving the user on this screen.
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);

			}

		}

	}

	// Commit mvisa onboarded
	private void commitMvisaOnboarded() {

		// Writes to the same file and key that loadMvisa reads; commit() writes synchronously on
		// the calling thread, and its boolean result is not checked.
		SharedPreferences sp = getActivity().getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();

		spe.putBoolean("PS_MVISA_ONBOARDED", true);
		spe.commit();

	}

}
