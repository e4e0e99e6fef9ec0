/*
 * Runs the opt-in screen, where the user must tick a terms box and may also tick a box to link
 * their phone number before confirming. Proceeding needs a PIN: either the one already held on the
 * user object, or one returned from PasscodeActivity. With it, OptinTask calls the server off the
 * UI thread and, on status 1, stores an encrypted profile in shared preferences. The success
 * dialog marks the user as onboarded and opens the next screen, while a failure offers a retry
 * that goes back through the PIN step. The tasks share state through the pin field, the static
 * reqType and mvisanumber values, and one preferences editor.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class MvisaOnboardingActivity extends AppCompatActivity {


	/**
	 * The keypad views below are bound only in showPassCodeDialog_bkp and stay null until it runs;
	 * setPassCodeViews and setPassCodeClickListners dereference them, so neither may be called
	 * earlier.
	 */
	private ImageView imgNumberDelete;
	private TextView txtEnterPinLabel;

	/**
	 * Service code sent by LinkPhoneNumberTask; its onPostExecute compares it against two literals
	 * to pick the linked flag, and nothing in this class reassigns it from the alias-setup value.
	 */
	String serviceCode = "MVISASETUPALIAS";
	private Button btnGo;
	private LinearLayout layoutGo;
	private LinearLayout layoutNumber1;
	private LinearLayout layoutNumber4;
	private LinearLayout layoutNumber5;
	private LinearLayout layoutNumber6;
	private LinearLayout layoutNumber7;
	private LinearLayout layoutNumber8;
	private LinearLayout layoutNumber9;
	private LinearLayout layoutNumber0;
	private LinearLayout layoutNumberDelete;

	private TextView txtNumber1;
	private TextView txtNumber2;
	private LinearLayout layoutNumber2;
	private LinearLayout layoutNumber3;
	private TextView txtNumber3;
	private TextView txtNumber4;
	private TextView txtNumber5;
	private TextView txtNumber6;
	private TextView txtNumber7;
	private TextView txtNumber8;
	private TextView txtNumber9;
	private TextView txtNumber0;
	private TextView txtNumberExtras1;
	private TextView txtNumberExtras2;
	private TextView txtNumberExtras3;
	private TextView txtNumberExtras4;
	private TextView txtNumberExtras5;
	private TextView txtNumberExtras6;
	private TextView txtNumberExtras7;
	private TextView txtNumberExtras8;
	private TextView txtNumberExtras9;
	private TextView txtNumberExtras0;

	/**
	 * Application object that supplies the user's phone number, dialing code, stored PIN, default
	 * account and temporary PIN, and starts the PIN reset timer.
	 */
	private MyApplication app;
	private Typeface tf,tf2,tf3;
	private TextView txtPhoneNumber;
	private TextView txt1;
	private TextView txt2;
	private LinearLayout next;
	private LinearLayout skip;

	/**
	 * Sent by LinkPhoneNumberTask as the number to register: the number the opt-in reply gives,
	 * "0" before one.
	 */
	public static String mvisanumber = "0";
	/**
	 * PIN for the current request: built digit by digit by the keypad helpers, or copied from the
	 * user object or the passcode result, and read by both background tasks.
	 */
	private  String pin = "";
	private static final int NUM_TEASER_PAGES = 3;
	private AppCompatCheckBox mvisaCheckbox;
	private AppCompatCheckBox linkPhoneCheckBox;

	/**
	 * settings and retrievedsettings open the same private preferences file; editor comes from
	 * settings and is shared by openMvisaActivity and both tasks, so all their writes land in that
	 * one file.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/**
	 * resultDialog is reassigned by showOptinDialog and by each result dialog, so it holds
	 * whichever was built last, and every listener dismisses that one.
	 */
	private AlertDialog resultDialog;
	private AlertDialog confirmationDialog;
	private AlertDialog passCodeDialog;


	private RelativeLayout linkProceed,linkCancel;

	private LinearLayout layoutPinHolder;
	private SharedPreferences retrievedsettings;

	/**
	 * "1" when only the terms box is ticked, "2" when the phone link box is ticked too; being
	 * static, the last choice outlives this instance and is passed to the opt-in call.
	 */
	public static String reqType ="";
	/**
	 * Pool of dot drawable ids handed out by pinCircleDrawables, one per keypad digit.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<>();
	public static int mainActivityPreviousGroup = -1;
	public static boolean mainActivityReloadActivityOnResume = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
		window.setStatusBarColor(getResources().getColor(R.color.theme_color_2_darker));

		setContentView(R.layout.mvisa_optin);
		app = (MyApplication) getApplication();

		settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		retrievedsettings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		// Three font weights loaded from assets: tf (light) for body text, tf2 (regular) for
		// titles and tf3 (medium) for buttons and keypad digits.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

		linkCancel = (RelativeLayout) findViewById(R.id.link_action_cancel);
		linkProceed = (RelativeLayout) findViewById(R.id.link_action_ok);
		mvisaCheckbox =(AppCompatCheckBox) findViewById(R.id.checkbox_terms);
		linkPhoneCheckBox =(AppCompatCheckBox) findViewById(R.id.checkbox_link_phone);
		// Cancel leaves the screen without sending anything.
		linkCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		linkProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Terms alone gives reqType "1". Terms plus the link box gives "2" and a message
				// naming the user's phone number. With terms unticked only a toast appears,
				// whatever the link box says, so nothing is sent without the terms.
				if (mvisaCheckbox.isChecked() && !linkPhoneCheckBox.isChecked() ){ //only terms
					reqType = "1";
					showConfirmationDialog("Please confirm you would like to register for Visa.");
				}else if(mvisaCheckbox.isChecked() && linkPhoneCheckBox.isChecked() ){  //both
					reqType = "2";
					showConfirmationDialog("Please confirm you would like to register for Visa and link your phone number "+app.getUser_2().getPhoneNumber()+" to Visa alias program. This will be your primary account. Any previous linkages will be removed.");
				}else if(!mvisaCheckbox.isChecked() ){
					Toast.makeText(getApplicationContext(), "Please accept the terms and conditions to proceed", Toast.LENGTH_SHORT).show();
				}

			}
		});


	}

	/**
	 * Runs after a successful request; commit() blocks until the onboarded flag is written, before
	 * the next screen is started.
	 */
	private void openMvisaActivity() {
		editor.putBoolean("PS_MVISA_ONBOARDED", true  );
		editor.commit();

		//check if mvisa payment in progress


		if(MvisaFragment.paymentInProgress){
			// When MvisaFragment.paymentInProgress is set, the static service code on
			// MvisaServiceActivity is set before the intent starts, and a failure to start only
			// shows a toast; otherwise the options screen opens with no catch around it.
			try {
				MvisaServiceActivity.selectedServiceCode = "MVISAPAYv2";
				Intent intent = new Intent(this,MvisaServiceActivity.class);
				startActivity(intent);
			} catch (Exception  e) {
				Toast.makeText(this, "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show();
			}

		} else {

			Intent intent =  new Intent(this, MvisaOptionsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds the confirmation dialog from a layout inside a light dialog theme wrapper. PROCEED
	 * dismisses it and goes on to initializeOptinRequest, while CANCEL, back or a touch outside
	 * only close it.
	 */
	private void showConfirmationDialog(String message) {
		ContextThemeWrapper cw = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder= new AlertDialog.Builder( cw );
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_view_confirmation,null);
		TextView txtTitle =(TextView) view.findViewById(R.id.title);
		TextView txtSummary =(TextView) view.findViewById(R.id.summary);
		TextView txtOk =(TextView) view.findViewById(R.id.action_ok);
		TextView txtCancel =(TextView) view.findViewById(R.id.action_cancel);
		txtSummary.setText( MyApplication.getStyledTextFromHtml(message) );
		txtSummary.setTextColor(getResources().getColor(R.color.nat_black_color));
		txtTitle.setTextColor(getResources().getColor(R.color.nat_yellow_color));
		txtTitle.setText("REGISTER FOR VISA");
		txtOk.setText("PROCEED");
		txtCancel.setVisibility(View.VISIBLE);
		txtCancel.setText("CANCEL");
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.VISIBLE);
		txtSummary.setLineSpacing(0, 1.3f);
		builder.setView(view);
		confirmationDialog = builder.create();
		// Centres the window and clears FLAG_DIM_BEHIND so the screen behind is not darkened;
		// every dialog in this class repeats these steps.
		WindowManager.LayoutParams wmlp = confirmationDialog.getWindow().getAttributes();
		Window window = confirmationDialog.getWindow();
		wmlp.gravity = Gravity.CENTER;
		window.setAttributes(wmlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				initializeOptinRequest();
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
			}
		});
		confirmationDialog.show();
	}



	/**
	 * Register dialog with its own terms box: REGISTER closes it only once the box is ticked and
	 * otherwise shows a toast asking for acceptance, and it does nothing beyond that dismissal.
	 */
	private void showOptinDialog(){
		ContextThemeWrapper cw = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder= new AlertDialog.Builder( cw );
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_view_register,null);
		TextView txtTitle =(TextView) view.findViewById(R.id.title);
		TextView txtSummary =(TextView) view.findViewById(R.id.summary);
		TextView txtOk =(TextView) view.findViewById(R.id.action_ok);
		TextView txtCancel =(TextView) view.findViewById(R.id.action_cancel);
		CheckBox chkTerms = (CheckBox)view.findViewById(R.id.checkbox_terms);
		txtSummary.setText( MyApplication.getStyledTextFromHtml("Register for mVisa") );
		txtTitle.setText("Please Confirm");
		txtOk.setText("REGISTER");
		txtCancel.setText("CANCEL");
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf2);
		txtCancel.setTypeface(tf2);
		chkTerms.setTypeface(tf);
		txtSummary.setLineSpacing(0, 1.3f);
		builder.setView(view);
		resultDialog = builder.create();
		WindowManager.LayoutParams wmlp = resultDialog.getWindow().getAttributes();
		Window window = resultDialog.getWindow();
		wmlp.gravity = Gravity.CENTER;
		window.setAttributes(wmlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!chkTerms.isChecked()){
					Toast.makeText(MvisaOnboardingActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
				} else{
					resultDialog.dismiss();
				}


			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});
		resultDialog.show();

		SpannableStringBuilder builderT = new SpannableStringBuilder();
		builderT.append("I agree to ");
		builderT.append("Terms and Conditions");
		builderT.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Tapping the link first clears the box and then tries to start a view intent; any
				// exception while starting it ends in a toast.
				chkTerms.setChecked(false);
				try {
					Intent openWebUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
					startActivity(openWebUrlIntent);
				} catch (Exception e) {
					Toast.makeText(MvisaOnboardingActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
				}
			}
		}, builderT.length() - 20, builderT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builderT.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)), builderT.length() - 20, builderT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		chkTerms.setText(builderT);
		// Without LinkMovementMethod the ClickableSpan inside the checkbox label would not receive
		// taps.
		chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}


	/**
	 * Single-button result dialog. With success true, OK runs openMvisaActivity and finishes this
	 * activity; with success false, OK only closes the dialog and leaves the user on the opt-in
	 * screen.
	 */
	private void showResultDialog(final boolean success, String title, String message, String button){
		ContextThemeWrapper cw = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder= new AlertDialog.Builder( cw );
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_view_results,null);
		TextView txtTitle =(TextView) view.findViewById(R.id.title);
		TextView txtSummary =(TextView) view.findViewById(R.id.summary);
		TextView txtOk =(TextView) view.findViewById(R.id.action_ok);
		TextView txtCancel =(TextView) view.findViewById(R.id.action_cancel);
		txtSummary.setText( MyApplication.getStyledTextFromHtml( message) );
		txtTitle.setText(title);
		txtOk.setText(button);
		// No second button here, so OK (or back, or a touch outside) is the only way out.
		txtCancel.setVisibility(View.GONE);
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtSummary.setLineSpacing(0, 1.3f);
		builder.setView(view);
		resultDialog = builder.create();
		WindowManager.LayoutParams wmlp = resultDialog.getWindow().getAttributes();
		Window window = resultDialog.getWindow();
		wmlp.gravity = Gravity.CENTER;
		window.setAttributes(wmlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				if(success){
					openMvisaActivity();
					finish();
				}
			}
		});
		resultDialog.show();
	}



	/**
	 * Retry dialog for a failed opt-in; back and outside touches are disabled, so the user must
	 * pick RETRY, which reruns initializeOptinRequest, or CANCEL, which finishes the activity.
	 */
	private void showResultDialog_Retry(String title, String message){
		ContextThemeWrapper cw = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder= new AlertDialog.Builder( cw );
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_view_results,null);
		TextView txtTitle =(TextView) view.findViewById(R.id.title);
		TextView txtSummary =(TextView) view.findViewById(R.id.summary);
		TextView txtOk =(TextView) view.findViewById(R.id.action_ok);
		TextView txtCancel =(TextView) view.findViewById(R.id.action_cancel);
		txtSummary.setText( MyApplication.getStyledTextFromHtml( message) );
		txtTitle.setText(title);
		txtOk.setText("RETRY");
		txtCancel.setText("CANCEL");
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtSummary.setLineSpacing(0, 1.3f);
		builder.setView(view);
		resultDialog = builder.create();
		WindowManager.LayoutParams wmlp = resultDialog.getWindow().getAttributes();
		Window window = resultDialog.getWindow();
		wmlp.gravity = Gravity.CENTER;
		window.setAttributes(wmlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(false);
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				initializeOptinRequest();
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				finish();
			}
		});
		resultDialog.show();
	}


	/**
	 * Matches showResultDialog_Retry except that RETRY reruns initializeOptinAlias, the phone-link
	 * path.
	 */
	private void showResultDialog_Retry_2(String title, String message){
		ContextThemeWrapper cw = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder= new AlertDialog.Builder( cw );
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_view_results,null);
		TextView txtTitle =(TextView) view.findViewById(R.id.title);
		TextView txtSummary =(TextView) view.findViewById(R.id.summary);
		TextView txtOk =(TextView) view.findViewById(R.id.action_ok);
		TextView txtCancel =(TextView) view.findViewById(R.id.action_cancel);
		txtSummary.setText( MyApplication.getStyledTextFromHtml( message) );
		txtTitle.setText(title);
		txtOk.setText("RETRY");
		txtCancel.setText("CANCEL");
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtSummary.setLineSpacing(0, 1.3f);
		builder.setView(view);
		resultDialog = builder.create();
		WindowManager.LayoutParams wmlp = resultDialog.getWindow().getAttributes();
		Window window = resultDialog.getWindow();
		wmlp.gravity = Gravity.CENTER;
		window.setAttributes(wmlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(false);
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				initializeOptinAlias();
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				finish();
			}
		});
		resultDialog.show();
	}

	/**
	 * Reuses the PIN on the user object when it is non-empty. An empty one launches
	 * PasscodeActivity, whose result returns through onActivityResult and onPinEntered to optin.
	 */
	private void initializeOptinRequest(){
		if ((app.getUser_2().getPin()).equals("")) {
			showPassCodeDialog();
		} else {
			pin = app.getUser_2().getPin();
			optin();
		}


	}

	/**
	 * THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
	 * AsyncTasks on the default serial executor.
	 */
	private void optin() {
		OptinTask t = new OptinTask();
		t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Wires the keypad built by showPassCodeDialog_bkp: each digit holder appends its digit,
	 * delete removes the last one, and Go closes the dialog and runs optin with whatever pin
	 * holds, with no length check.
	 */
	private void setPassCodeClickListners() {
		layoutNumber1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(1);
			}
		});

		layoutNumber2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(2);
			}
		});

		layoutNumber3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(3);
			}
		});
		layoutNumber4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(4);
			}
		});

		layoutNumber5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(5);
			}
		});

		layoutNumber6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(6);
			}
		});

		layoutNumber7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(7);
			}
		});
		layoutNumber8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(8);
			}
		});

		layoutNumber9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(9);
			}
		});

		layoutNumber0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appendNumberToPIN(0);
			}
		});

		layoutNumberDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeNumbeFromPIN();

			}
		});
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passCodeDialog.dismiss();
				optin();
			}
		});

	}

	/**
	 * Appends the digit and one dot; for example, pin "12" with 3 pressed becomes "123" and the
	 * holder gains a third dot. Inflating with the holder as parent but attachToRoot false gives
	 * the dot the holder's layout params before addView attaches it.
	 */
	private void appendNumberToPIN(int number) {
		pin += String.valueOf(number);
		View pinField = getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
		ImageView pinEntry = (ImageView) pinField.findViewById(R.id.pin_entry);
		pinEntry.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(pinField);
	}

	/**
	 * Drops the last digit and the last dot, so "123" becomes "12". With an empty pin and no dots
	 * it does nothing. The two checks are separate, so pin and dots stay in step only while every
	 * digit added exactly one dot.
	 */
	private void removeNumbeFromPIN() {
		if (pin.length() > 0)
			pin = pin.substring(0, pin.length() - 1);

		if (layoutPinHolder.getChildCount() > 0) {

			View view = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
			((ViewManager) view.getParent()).removeView(view);

		}
	}



	/**
	 * Clears pin, inflates passcode_layout and binds every digit label, letter label and holder to
	 * the fields. It then styles and wires them through setPassCodeViews and shows the dialog full
	 * screen over a dimmed background.
	 */
	private void showPassCodeDialog_bkp() {
		resetPin();
		getResources().getInteger(R.integer.down_sample_headline_image_width);
		ContextThemeWrapper cw = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder= new AlertDialog.Builder( cw );


		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.passcode_layout,null);

		txtPhoneNumber = (TextView)view.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView)view.findViewById(R.id.enter_pin_label);
		layoutPinHolder = (LinearLayout)view.findViewById(R.id.pin_holder);
		txtNumber1 = (TextView)view.findViewById(R.id.number_1);
		txtNumber2 = (TextView)view.findViewById(R.id.number_2);
		txtNumber3 = (TextView)view.findViewById(R.id.number_3);
		txtNumber4 = (TextView)view.findViewById(R.id.number_4);
		txtNumber5 = (TextView)view.findViewById(R.id.number_5);
		txtNumber6 = (TextView)view.findViewById(R.id.number_6);
		txtNumber7 = (TextView)view.findViewById(R.id.number_7);
		txtNumber8 = (TextView)view.findViewById(R.id.number_8);
		txtNumber9 = (TextView)view.findViewById(R.id.number_9);
		txtNumber0 = (TextView)view.findViewById(R.id.number_0);

		imgNumberDelete = (ImageView)view.findViewById(R.id.number_delete_image);

		txtNumberExtras1 = (TextView)view.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView)view.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView)view.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView)view.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView)view.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView)view.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView)view.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView)view.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView)view.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView)view.findViewById(R.id.number_extras_0);

		layoutNumber1 = (LinearLayout)view.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout)view.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout)view.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout)view.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout)view.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout)view.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout)view.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout)view.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout)view.findViewById(R.id.number_9_holder);
		layoutGo = (LinearLayout)view.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout)view.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout)view.findViewById(R.id.number_delete_holder);
		btnGo = (Button)view.findViewById(R.id.go_button);


		// Must follow the findViewById calls above, because setPassCodeViews and the listeners it
		// installs use those fields.
		setPassCodeViews();
		builder.setView(view);
		passCodeDialog = builder.create();
		WindowManager.LayoutParams wmlp = passCodeDialog.getWindow().getAttributes();
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		passCodeDialog.getWindow().setAttributes(wmlp);
		passCodeDialog.show();
	}


	/**
	 * Gives the digits tf3 and the letter lines under them tf, fills the phone and PIN labels,
	 * then installs the keypad listeners, so it runs only after the views are bound.
	 */
	private void setPassCodeViews() {

		txtNumber1.setTypeface(tf3);
		txtNumber2.setTypeface(tf3);
		txtNumber3.setTypeface(tf3);
		txtNumber4.setTypeface(tf3);
		txtNumber5.setTypeface(tf3);
		txtNumber6.setTypeface(tf3);
		txtNumber7.setTypeface(tf3);
		txtNumber8.setTypeface(tf3);
		txtNumber9.setTypeface(tf3);
		txtNumber0.setTypeface(tf3);

		txtNumberExtras1.setTypeface(tf);
		txtNumberExtras2.setTypeface(tf);
		txtNumberExtras3.setTypeface(tf);
		txtNumberExtras4.setTypeface(tf);
		txtNumberExtras5.setTypeface(tf);
		txtNumberExtras6.setTypeface(tf);
		txtNumberExtras7.setTypeface(tf);
		txtNumberExtras8.setTypeface(tf);
		txtNumberExtras9.setTypeface(tf);
		txtNumberExtras0.setTypeface(tf);

		txtPhoneNumber.setTypeface(tf);
		txtEnterPinLabel.setTypeface(tf2);
		txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
		txtEnterPinLabel.setText(Utils.getEnterPinLabel(app));
		txtPhoneNumber.setText("Check Loan Status");



		setPassCodeClickListners();
	}



	// Hands out pin dot drawables, refilling the stack once it runs empty
	private int pinCircleDrawables() {

		// Refills in push order dot6, dot4, dot3, dot2, dot1, dot7. Since pop takes the last one
		// pushed, successive digits get dot7, dot1, dot2, dot3, dot4, dot6, and the seventh digit
		// refills the stack and starts again at dot7.
		if(stackPinCircleDrawables.isEmpty()){
			stackPinCircleDrawables.add(R.drawable.dot6);
			stackPinCircleDrawables.add(R.drawable.dot4);
			stackPinCircleDrawables.add(R.drawable.dot3);
			stackPinCircleDrawables.add(R.drawable.dot2);
			stackPinCircleDrawables.add(R.drawable.dot1);
			stackPinCircleDrawables.add(R.drawable.dot7);
		}

		return stackPinCircleDrawables.pop();
	}


	/**
	 * Request code 522 must match the case in onActivityResult, or the entered PIN is never picked
	 * up.
	 */
	private void showPassCodeDialog(){
		Intent intent = new Intent(this,PasscodeActivity.class);
		startActivityForResult(intent, 522);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 522 is handled. app is fetched again if null, and the temporary PIN is used
		// only on RESULT_OK when it is non-empty, so a cancelled or empty entry sends no request.
		switch(requestCode){
			case 522:

				if(app==null)
					app = (MyApplication) getApplication();

				if(resultCode == RESULT_OK){
					if(app != null && app.getTempPin()!= null && app.getTempPin().length()>0)
						onPinEntered(app.getTempPin());
				}
				break;
		}
	}


	/**
	 * Stores the PIN from the passcode screen and starts OptinTask; this path runs optin even when
	 * the PIN was requested by initializeOptinAlias.
	 */
	public void onPinEntered(String pin) {
		this.pin = pin;
		optin();
	}


	/**
	 * doInBackground always returns null, so the outcome reaches onPostExecute through the status
	 * and serverStatusMessage fields, not through the Boolean result.
	 */
	private class OptinTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressAlertDialog;
		private String serverStatusMessage;
		private int status;

		public OptinTask() {
			// The progress dialog is created in the constructor, which runs on the UI thread where
			// optin is called.
			progressAlertDialog = new ProgressDialog(MvisaOnboardingActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressAlertDialog.setMessage("Processing...");
			progressAlertDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... loginDetails) {
			JSONObject jsonReponse = null;
			try {
				// The installation id, IMSI and an MCrypt instance go into the request; the same
				// MCrypt object later encrypts the stored profile.
				String installationId =  Installation.id(MvisaOnboardingActivity.this);
				String imsi = Utils.getIMSI(MvisaOnboardingActivity.this, app);
				MCrypt c = new MCrypt(app, true);
				// The user's phone number is passed in two argument positions, followed by the
				// PIN, the dialing code and the reqType chosen with the checkboxes.
				jsonReponse = ServerCommunication.mvisaOptIn(MvisaOnboardingActivity.this,c,app,1,"MVISAOPTIN",installationId,imsi,app.getUser_2().getPhoneNumber(),pin,app.getUser_2().getPhoneNumber(),app.getUser_2().getDialingCode(), reqType);
				// status is set back to 0 when any exception is thrown above or here, so
				// onPostExecute shows the retry dialog with the generic message.
				status = jsonReponse.getInt("status");
				serverStatusMessage = jsonReponse.getString("message");
				// status is already 1 here. If reading the default account or encrypting throws,
				// the catch resets status to 0 and the retry dialog appears.
				if(status==1) {
					HashMap<String,String> metaD = new HashMap<String, String>();
					metaD.put("mvisaprimaryacc", app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY));
					// optString keeps the current static value when the reply has no mvisanumber.
					// On a first run that value is still "0", so "0" is stored here and later sent
					// by LinkPhoneNumberTask.
					mvisanumber = jsonReponse.optString("mvisanumber", mvisanumber);
					metaD.put("mvisanumber", mvisanumber);
					JSONObject j = new JSONObject(metaD);

					// The profile is stored as hex of the MCrypt ciphertext of {"mvisaprimaryacc":
					// account number, "mvisanumber": the new number}. commit() writes synchronously,
					// which is acceptable on this worker thread.
					String msgInCipher = MCrypt.bytesToHex( c.encrypt( j.toString() ) );
					editor.putString( "PS_MVISA_PROFILE",  msgInCipher);
					editor.commit();
				}



			} catch (IOException e) {


				// All three catches set the same generic message, so the user sees one text
				// whatever failed; only the APP7, APP8 or APP9 marker in the log tells them apart.
				Log.e("APP ERROR>>>>>>>>>>>>","APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
				status = 0;
				serverStatusMessage="An error occurred during processing of your request";
			} catch (JSONException e) {

				Log.e("APP ERROR>>>>>>>>>>>>","APP8>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				status = 0;
				serverStatusMessage="An error occurred during processing of your request";
			}catch (Exception e) {

				Log.e("APP ERROR>>>>>>>>>>>>","APP9>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				status = 0;
				serverStatusMessage="An error occurred during processing of your request";
			}

			// The returned value is ignored by onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is shown before the PIN is saved, and the catch below swallows every
			// exception, so if showing a dialog throws, the PIN is not stored and nothing is
			// reported.
			try {
				progressAlertDialog.dismiss();
				if(status==1){
					showResultDialog(true,"Success",serverStatusMessage,"OKAY");
				} else{
					showResultDialog_Retry("Oops",serverStatusMessage);
				}
				if (status == 1) {
					// On success the PIN is kept on the user object and the timer started, so the
					// next initializeOptinRequest or initializeOptinAlias reuses it instead of
					// opening PasscodeActivity.
					app.getUser_2().setPin(pin);
					app.startResetPinTimer();

				}
			} catch(Exception e){

			}

		}

	}

	/**
	 * Same PIN choice as initializeOptinRequest, but a stored PIN leads to optinAlias; an empty
	 * one still opens PasscodeActivity.
	 */
	private void initializeOptinAlias(){
		if((app.getUser_2().getPin()).equals("")){
			showPassCodeDialog();
		}else{
			pin =  app.getUser_2().getPin();
			optinAlias();
		}
	}


	/**
	 * Also uses the thread pool executor, so the task runs in parallel with any other AsyncTask.
	 */
	private void optinAlias(){
		LinkPhoneNumberTask mvisaregisterPhone = new LinkPhoneNumberTask();
		mvisaregisterPhone.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Registers the number in mvisanumber under serviceCode and records the outcome in
	 * preferences. Like OptinTask, it reports through its status and message fields rather than
	 * its return value.
	 */
	private class LinkPhoneNumberTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressAlertDialog;
		private String serverStatusMessage;
		private int status;

		public LinkPhoneNumberTask() {
			progressAlertDialog = new ProgressDialog(MvisaOnboardingActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressAlertDialog.setMessage("Processing...");
			progressAlertDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... loginDetails) {
			JSONObject jsonReponse = null;
			try {
				String installationId =  Installation.id(MvisaOnboardingActivity.this);
				String imsi = Utils.getIMSI(MvisaOnboardingActivity.this, app);
				MCrypt c = new MCrypt(app, true);

				// The number sent is the static mvisanumber: the value from the last opt-in reply
				// that carried one, or "0" if none did.
				jsonReponse = ServerCommunication.mvisaRegisterMobilePanNumber(MvisaOnboardingActivity.this,c,app,1,serviceCode,installationId,imsi,app.getUser_2().getPhoneNumber(),pin,mvisanumber,app.getUser_2().getDialingCode());
				status = jsonReponse.getInt("status");
				serverStatusMessage = jsonReponse.getString("message");




			} catch (IOException e) {


				// These catches leave status alone. It stays at its initial 0 when the call or
				// getInt threw, but keeps the value already read if only getString failed.
				Log.e("APP ERROR>>>>>>>>>>>>","APP7>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				serverStatusMessage="An error occurred during processing of your request";
			} catch (JSONException e) {

				Log.e("APP ERROR>>>>>>>>>>>>","APP8>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				serverStatusMessage="An error occurred during processing of your request";
			}catch (Exception e) {

				Log.e("APP ERROR>>>>>>>>>>>>","APP9>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
				serverStatusMessage="An error occurred during processing of your request";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				progressAlertDialog.dismiss();
				if(status==1){


					// serviceCode still holds the alias-setup literal, so the linked flag becomes
					// true. PREFS_MVISA_LINKED_PHONE is "1" on success and "0" on failure, and
					// apply() returns at once and saves in the background.
					if(serviceCode == "MVISADISABLEALIAS"){
						editor.putBoolean("PREFS_MVISA_LINKED_RESULT", false  );
					}else  if(serviceCode == "MVISASETUPALIAS"){
						editor.putBoolean("PREFS_MVISA_LINKED_RESULT", true  );
					}
					editor.putString("PREFS_MVISA_LINKED_PHONE", "1");
					editor.apply();
					showResultDialog(true,"Success",serverStatusMessage,"OKAY");
				}else{
					editor.putString("PREFS_MVISA_LINKED_PHONE", "0");
					editor.apply();
					// The retry goes back through initializeOptinAlias rather than the opt-in
					// request.
					showResultDialog_Retry_2("Failure",serverStatusMessage);
				}
				if (status == 1) {
					app.getUser_2().setPin(pin);
					app.startResetPinTimer();

				}
			} catch(Exception e){

			}

		}

	}

	/**
	 * Clears the PIN; showPassCodeDialog_bkp calls it so each new keypad starts with no digits.
	 */
	private void resetPin(){

		pin="";

	}






}
