/*
 * Shows the signed-in user's profile and lets the user change the profile and background images,
 * change the PIN, reset the app, and register or delink the phone number with a payment-linking
 * service. A picked gallery image is resolved to a file path through a CursorLoader and getPath. A
 * camera capture goes to a file whose path is saved in SharedPreferences before the camera starts
 * and is read back in onActivityResult. Either way the path is persisted, set on the user object,
 * shown here and copied into the home screen's static image views. The static USER_IMAGE flag, set
 * by whichever control opened the source dialog, decides whether the image becomes the profile or
 * the background image. Register and delink requests run in RegisterTask with a PIN taken from the
 * user object or from PasscodeActivity, and on success the registered flag in preferences drives
 * the link label; reset clears the stored profile in LogoutTask and restarts at activation.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

public class ProfileActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Permission request codes passed to requestPermissions and matched in
     * onRequestPermissionsResult; 8 is the camera request (storage and camera) and 7 the gallery
     * request (storage only).
     */
    public static final int PERMISSIONS_REQUEST_CODE_TAKE_PHOTO = 8;
    public static final int PERMISSIONS_REQUEST_CODE_PICK_PHOTO = 7;
    public static String datetring;
    public static StringBuilder dateString;
    public static String eventDateString;
    final static boolean debug = false;
    public static StringBuilder timeString;
    /**
     * Mirrors the PS_USER_PESALINK_REGISTERED preference and decides whether the link control
     * registers or delinks. It is read in onCreate and reloadPesalink, and is static, so it holds
     * the last value read by any instance.
     */
    public static boolean userRegisteredOnPesalink = false;
    /**
     * Dialog type passed to showConfirmationDialog, whose RESET handler runs resetApp only for
     * this value. It shares the value 1 with PICK_IMAGE and LOADER_ID, but each is compared in a
     * separate place, so they do not clash.
     */
    private static final int TYPE_RESET_APP = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult tells a gallery pick (1) from a
     * camera capture (2) by these.
     */
    private static final int PICK_IMAGE = 1;
    private static final int TAKE_PHOTO = 2;
    /**
     * ID of the single CursorLoader that resolves a picked image; onLoadFinished ignores
     * deliveries from any other loader ID.
     */
    private static final int LOADER_ID = 1;
    /**
     * Target of the next picked or captured image: 1 for the profile image, 2 for the background,
     * and any value other than 1 is treated as background. It is static, so it keeps its value
     * while the picker or camera activity is in front.
     */
    private static int USER_IMAGE;
    /**
     * Only column the CursorLoader in onCreateLoader asks for.
     */
    private static final String[] PROJECTION =
            {MediaStore.Images.Media.DATA};

    private boolean activityInForeground = true;
    /**
     * Lets one gallery pick be processed only once even if the loader delivers its cursor again;
     * onActivityResult clears it before restarting the loader.
     */
    private boolean onLoadFinishedCalled = false;

    private String imageFilePath = "";

    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    /**
     * Target size read from integer resources in onCreate, used to scale images shown here and on
     * the home screen and to choose the inSampleSize when decoding a gallery image.
     */
    private int profileImageWidth;
    private int profileImageHeight;
    private ActionBar actionBar;
    private Bitmap imageBitmap;
    private Context context;
    private PackageManager packageManager;
    private ImageView backgroundimage;
    private static int mId = 1;
    private Resources res;
    private Uri selectedImageUri;
    private AlertDialog resultDialog;
    private AlertDialog confirmationDialog;
    private AlertDialog statusDialog;
    private AlertDialog pickImageDialog;
    private AlertDialog overflowMenuDialog;
    private AlertDialog profileImageDialog;
    private AlertDialog internetDialog;
    private TextView txtLinkChangePhoto;
    private TextView txtLinkChangePin;
    private TextView txtLinkResetApp;
    private TextView link_back_photo;
    private TextView link_pesalink;
    private TextView txtName;
    private TextView txtPhoneNumber;
    private RelativeLayout layoutProfileImage;
    private BezelImageView imgProfile;
    private BezelImageView imgProfileDefault;
    /**
     * retrievedsettings and settings open the same private preferences file; the activity writes
     * through the single editor taken from settings.
     */
    private SharedPreferences retrievedsettings;
    private SharedPreferences.Editor editor;
    private MyApplication app;
    private SharedPreferences settings;

    //registration variables
    int phoneType;
    /**
     * Operation code of the last link action chosen: 722 to register, 723 to delink, 0 before any
     * choice. onPinEntered reuses it after the PIN screen returns, and RegisterTask.onPostExecute
     * reads it to decide which value to store for the registered flag.
     */
    private int pesalinktype = 0;
    private int jsonStatus = 0;
    /**
     * Sent unchanged as the payment method argument of every register or delink request.
     */
    private int paymentMethod = 1;
    /**
     * PIN sent with the register or delink request, filled from the stored user PIN or from the
     * PIN screen just before RegisterTask starts.
     */
    private String pin = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor only takes effect once the window draws the system bar backgrounds, so
        // the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.yellow_tint));

        setContentView(R.layout.profile_activity);

        // app is kept in a field because the helpers and tasks below read the user object from it.
        app = (MyApplication) getApplication();
        context = ProfileActivity.this;
        res = getResources();

        // Three weights of one font are loaded once and reused for every view and dialog: tf is
        // the light weight, tf2 the regular and tf3 the medium.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.transparent);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("Profile");
        toolbarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The up arrow is tinted with SRC_ATOP so it appears in the black text colour on the
        // transparent toolbar.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        // Retrieve the down-sampled profile image dimensions
        profileImageWidth = res.getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = res.getInteger(R.integer.down_sample_profile_image_height);

        retrievedsettings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", MODE_PRIVATE);
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Read before setPesalink runs below, so the link label matches the stored registration
        // state from the start.
        userRegisteredOnPesalink = settings.getBoolean("PS_USER_PESALINK_REGISTERED", false);

        //set layout variables
        txtPhoneNumber = (TextView) findViewById(R.id.phone_number);
        txtName = (TextView) findViewById(R.id.name);
        txtLinkChangePhoto = (TextView) findViewById(R.id.link_change_photo);
        txtLinkChangePin = (TextView) findViewById(R.id.link_change_pin);
        txtLinkResetApp = (TextView) findViewById(R.id.link_reset_app);
        link_back_photo = (TextView) findViewById(R.id.link_back_photo);
        link_pesalink = (TextView) findViewById(R.id.link_pesalink);
        imgProfile = (BezelImageView) findViewById(R.id.profile_image);
        imgProfileDefault = (BezelImageView) findViewById(R.id.profile_image_default);
        backgroundimage = findViewById(R.id.backgroundimage);
        layoutProfileImage = (RelativeLayout) findViewById(R.id.profile_image_holder);

        packageManager = context.getPackageManager();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The profile image, its default placeholder and the change-photo link all target the
        // profile image (USER_IMAGE 1); only the back-photo link targets the background (2). The
        // flag is set before the source dialog opens because the result handlers read it only
        // after the picker or camera returns.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                USER_IMAGE = 1;
                setupPickImageSourceDialog();
            }
        });

        imgProfileDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                USER_IMAGE = 1;
                setupPickImageSourceDialog();
            }
        });

        txtLinkChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                USER_IMAGE = 1;
                setupPickImageSourceDialog();
            }
        });
        link_back_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                USER_IMAGE = 2;
                setupPickImageSourceDialog();
            }
        });
        txtLinkChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePin();
            }
        });

        // Reset asks for confirmation first; showConfirmationDialog calls resetApp only when RESET
        // is pressed for TYPE_RESET_APP.
        txtLinkResetApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationDialog(TYPE_RESET_APP, "Reset App", "Please confirm that you'd like to reset the app. Please note this will clear your profile.");
            }
        });

        // Fills the views from the in-memory user object; this must come after the findViewById
        // calls above, otherwise the setters would dereference null fields.
        setProfileImageView();
        setBackgroundImageView();
        setPhoneNumber();
        setPesalink();
        setTextTypeFaces();

        if (Utils.isHmsAvailable(this)) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }

        // phoneType is passed as the last argument of every register or delink request built in
        // RegisterTask.
        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * Sets the label from the cached flag and installs one click handler that reads the flag at
     * click time. A later change applied by reloadPesalink therefore switches between register and
     * delink without reinstalling the listener.
     */
    private void setPesalink() {
        if (userRegisteredOnPesalink) {
            link_pesalink.setText("DELINK PESALINK");
        } else {
            link_pesalink.setText("REGISTER PESALINK");
        }
        link_pesalink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userRegisteredOnPesalink) {
                    showDelinkDialog();
                } else {
                    showRegisterDialog();
                }
            }
        });
    }

    /**
     * Builds the register confirmation dialog, whose LINK button proceeds only when the terms box
     * is ticked; otherwise a toast is shown and the dialog stays open.
     */
    private void showRegisterDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_view_register, null);

        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView action_ok = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) dialogView.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = (CheckBox) dialogView.findViewById(R.id.checkbox_terms);

        summary.setText(MyApplication.getStyledTextFromHtml(
                "Link my phone number on PESALINK"));
        title.setText("LINK PESALINK");
        action_ok.setText("LINK");
        action_cancel.setText("CANCEL");

        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf2);
        action_cancel.setTypeface(tf2);
        chkTerms.setTypeface(tf);

        summary.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(dialogView);

        resultDialog = dialogBuilder.create();

        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        // Dimming is cleared, so the screen behind the dialog keeps its full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);


        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chkTerms.isChecked()) {
                    Toast.makeText(ProfileActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e(">>>>>>>>>>>", ">>>>>>>>>>>>>>>> here 000 :::");
                resultDialog.dismiss();
                Log.e(">>>>>>>>>>>", ">>>>>>>>>>>>>>>> here 0000 :::");
                // pesalinktype is assigned after this call and is still seen in time. If the PIN
                // screen opens, its result arrives later through onActivityResult; if RegisterTask
                // starts, its onPostExecute runs on a later main-thread turn. Both read the field
                // only after this assignment.
                initializeRegisterRequest(722);
                pesalinktype = 722;

            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
            }
        });

        // The checkbox text is built after show(). The spans cover the last 20 characters, which
        // is exactly "Terms and Conditions": in the 31-character text they run from index 11 to
        // 31.
        resultDialog.show();

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ssBuilder.append("I agree to ");
        ssBuilder.append("Terms and Conditions");
        // Following the terms link unticks the box, so opening the terms never counts as
        // acceptance. An exception from startActivity, for example when no app can open the link,
        // is caught and shown as a toast.
        ssBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                chkTerms.setChecked(false);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://bank.example"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ProfileActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        }, ssBuilder.length() - 20, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)),
                ssBuilder.length() - 20, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(ssBuilder);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps inside the checkbox
        // text.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Delink confirmation with its cancel button hidden; the dialog is still left by tapping
     * outside or pressing back, which setCancelable(true) allows.
     */
    private void showDelinkDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);

        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView action_ok = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(
                "De-Link my phone number from PESALINK?"));
        title.setText("DELINK PESALINK");
        action_ok.setText("DELINK");
        action_cancel.setVisibility(View.GONE);

        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);

        summary.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(dialogView);

        resultDialog = dialogBuilder.create();

        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);


        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
                // Same ordering as registration: onPinEntered and RegisterTask.onPostExecute read
                // pesalinktype only after it is set to 723 on the next line.
                initializeRegisterRequest(723);
                pesalinktype = 723;
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
            }
        });

        resultDialog.show();

    }

    /**
     * When the user object already holds a non-empty PIN, the request is sent at once with it.
     * Otherwise the PIN screen opens with type (722 or 723) as the request code, and
     * onActivityResult resumes the flow through onPinEntered.
     */
    private void initializeRegisterRequest(int type) {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            registerForPesalink(type);
        } else {
            showPassCodeDialog(type);
        }
    }

    private void showPassCodeDialog(int type) {
        // The request code doubles as the link operation, which is how onActivityResult recognises
        // a PIN-screen result.
        startActivityForResult(new Intent(ProfileActivity.this, PasscodeActivity.class), type);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);


    }

    /**
     * Called from onActivityResult with the PIN left on the application object. It uses the
     * pesalinktype field because the request code is not passed on.
     */
    public void onPinEntered(String thepin) {
        pin = thepin;
        registerForPesalink(pesalinktype);
    }

    private void registerForPesalink(int pesalinktype) {
        // Runs on the thread-pool executor, so the request does not queue behind tasks started
        // with execute(), which use AsyncTask's serial executor.
        new RegisterTask(pesalinktype).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-reads the flag that RegisterTask.onPostExecute has just written and updates the label.
     * The click listener from setPesalink reads the same static field at click time, so it follows
     * the change too.
     */
    private void reloadPesalink() {
        userRegisteredOnPesalink = settings.getBoolean("PS_USER_PESALINK_REGISTERED", false);
        if (userRegisteredOnPesalink) {
            link_pesalink.setText("DELINK PESALINK");
        } else {
            link_pesalink.setText("REGISTER PESALINK");
        }
    }

    /**
     * Single-button result dialog whose summary is rendered from HTML; the button only dismisses
     * it, and back or an outside tap also closes it.
     */
    private void showResultDialog(boolean status, String title, String results, String botmBtnText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_view_results, null);

        final TextView title_header = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView action_ok = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(
                results));
        title_header.setText(title);
        action_ok.setText(botmBtnText);
        action_cancel.setVisibility(View.GONE);

        title_header.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);

        summary.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(dialogView);

        resultDialog = dialogBuilder.create();

        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);


        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();


    }

    /**
     * Failure dialog offering RETRY, which restarts the same operation through
     * initializeRegisterRequest. That call reuses the stored PIN or asks for it again. Back and
     * outside taps are disabled, so the user must choose RETRY or CANCEL.
     */
    private void showResultDialog_Retry(String title, String results, int pesalinktype) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_view_results, null);

        final TextView title_header = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView action_ok = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(
                results));
        title_header.setText(title);
        action_ok.setText("RETRY");
        action_cancel.setText("CANCEL");

        title_header.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);

        summary.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(dialogView);

        resultDialog = dialogBuilder.create();

        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);


        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                initializeRegisterRequest(pesalinktype);
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
            }
        });

        resultDialog.show();


    }

    /**
     * Starts LogoutTask on the thread-pool executor with an empty argument array; doInBackground
     * never reads its arguments.
     */
    private void resetApp() {
        LogoutTask task = new LogoutTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    /**
     * The inputs for the PIN change are handed over through static fields of ChangePinFragment,
     * set before the activity starts. customerProduct is 1 for a logged-in user and 2 otherwise,
     * and CURRENT_PIN is emptied so no earlier value carries over.
     */
    private void changePin() {
        ChangePinFragment.customerProduct = app.getUser_2().isUserLoggedIn() ? 1 : 2;
        ChangePinFragment.dialingCode = app.getUser_2().getDialingCode();
        ChangePinFragment.phoneNumber = app.getUser_2().getPhoneNumber();
        ChangePinFragment.CURRENT_PIN = "";
        Intent myIntent = new Intent(ProfileActivity.this, ChangePinActivity.class);
        startActivity(myIntent);
    }

    private void setTextTypeFaces() {
        txtName.setTypeface(tf3);
        txtPhoneNumber.setTypeface(tf2);
        txtLinkChangePhoto.setTypeface(tf2);
        txtLinkChangePin.setTypeface(tf2);
        txtLinkResetApp.setTypeface(tf2);
        link_back_photo.setTypeface(tf2);
        link_pesalink.setTypeface(tf2);
    }

    private void setPhoneNumber() {
        // Fetch and set the name of the user

        if (!app.getUser_2().getPhoneNumber().equals("")) {
            txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        }

        // When there is a phone number, the name view shows the name and the number view shows the
        // number. When there is none, the name view is given the empty phone number and the number
        // view is hidden.
        if (!app.getUser_2().getPhoneNumber().equals("")) {
            txtName.setText(app.getUser_2().getName());
            txtPhoneNumber.setVisibility(View.VISIBLE);

        } else {
            txtName.setText(app.getUser_2().getPhoneNumber());
            txtPhoneNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored image only when its path is non-null and non-empty, scaled to the
     * down-sample size by Utils.generateProfileImageBitmap; otherwise the views keep their current
     * visibility.
     */
    private void setProfileImageView() {
        // Fetch and set the profile image accordingly
        if (app.getUser_2().getUserImageUrl() != null && !app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgProfile.setVisibility(View.VISIBLE);
            imgProfileDefault.setVisibility(View.GONE);
        }
    }

    private void setBackgroundImageView() {
        // Fetch and set the background image accordingly
        if (app.getUser_2().getBackImageUrl() != null && !app.getUser_2().getBackImageUrl().equals("")) {
            backgroundimage.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getBackImageUrl(), profileImageWidth, profileImageHeight));
            backgroundimage.setVisibility(View.VISIBLE);
            imgProfileDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the new profile bitmap into the static image views of HomeFragment and HomeActivity,
     * where they exist, so the home screen shows the change without reloading. A null bitmap
     * leaves them untouched, and the padding is cleared so the image fills the view.
     */
    private void setHomeUserImageView() {
        //Fetch and set the profile image accordingly
        imageBitmap = Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight);
        if (imageBitmap != null) {
            if (HomeFragment.imgProfile != null) {
                HomeFragment.imgProfile.setImageBitmap(imageBitmap);
                HomeFragment.imgProfile.setPadding(0, 0, 0, 0);
            }
            if (HomeActivity.imgProfileImage != null) {
                HomeActivity.imgProfileImage.setImageBitmap(imageBitmap);
                HomeActivity.imgProfileImage.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Same as setHomeUserImageView but for the background image, which is copied only to
     * HomeFragment.
     */
    public void setHomebackgrounfUserImageView() {
        imageBitmap = Utils.generateProfileImageBitmap(app.getUser_2().getBackImageUrl(), profileImageWidth, profileImageHeight);
        if (imageBitmap != null) {
            if (HomeFragment.backimg != null) {
                HomeFragment.backimg.setImageBitmap(imageBitmap);
                HomeFragment.backimg.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // app is re-fetched when null before any branch below uses it.
        if (this.app == null) {
            this.app = (MyApplication) getApplication();
        }
        // 722 and 723 are the PIN-screen request codes from showPassCodeDialog. On RESULT_OK with
        // a non-empty PIN on the application object the pending request is sent; any other outcome
        // drops it without a message.
        if (requestCode == 723 || requestCode == 722) {
            if (this.app == null) {
                this.app = (MyApplication) getApplication();
            }
            if (resultCode == RESULT_OK) {
                if (this.app != null && null != this.app.getTempPin() && this.app.getTempPin().length() > 0) {
                    onPinEntered(this.app.getTempPin());
                }
            }
        }

        // Gallery pick: the URI is kept in selectedImageUri because onCreateLoader reads it from
        // there. restartLoader, unlike initLoader, makes a second pick query the new URI instead
        // of reusing the old cursor.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // If image has been selected from picker
                selectedImageUri = data.getData();
                onLoadFinishedCalled = false;
                // Let's load and extract the path of the image on a background thread
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image pick
            } else {
                // Image pick failed
                Toast.makeText(ProfileActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                try {
                    // The camera returns no path in data. The path was committed to preferences by
                    // InvokeCameraTask before the capture started, so it survives this activity
                    // being recreated while the camera is in front.
                    String cameraPhotopath = retrieveCameraPhotoPath();

                    Log.e(">>>", " >>>>>>> type  >> " + USER_IMAGE);


                    // As in onLoadFinished, USER_IMAGE 1 updates the profile image and any other
                    // value the background. The path is saved to preferences, set on the user
                    // object, shown here and copied to the home screen, in that order, before the
                    // push task starts.
                    if (USER_IMAGE == 1) {
                        if (cameraPhotopath != null && !cameraPhotopath.equals("")) {

                            // If image has been taken from camera successfully
                            String takenPhotoPath = retrieveCameraPhotoPath();
                            persistUserImageUrl(takenPhotoPath);
                            app.getUser_2().setUserImageUrl(takenPhotoPath);
                            setProfileImageView();
                            setHomeUserImageView();
                            initiateImagePush();
                        } else {
                            Toast.makeText(ProfileActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (cameraPhotopath != null && !cameraPhotopath.equals("")) {

                            // If image has been taken from camera successfully
                            String takenPhotoPath = retrieveCameraPhotoPath();
                            persistbackUserImageUrl(takenPhotoPath);
                            app.getUser_2().setBackImageUrl(takenPhotoPath);
                            setBackgroundImageView();
                            setHomebackgrounfUserImageView();
                            initiateImagePush();
                        } else {
                            Toast.makeText(ProfileActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception ex) {
                    Toast.makeText(ProfileActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Image capture cancelled
            } else {
                // Image capture failed
                Toast.makeText(ProfileActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initiateImagePush() {
        PushImageTask pushImageTask = new PushImageTask();
        pushImageTask.execute();
    }

    class PushImageTask extends AsyncTask<String, Void, Boolean> {

        boolean status;

        public PushImageTask() {

        }

        @Override
        protected Boolean doInBackground(String... params) {

            return null;
        }
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row. When the
     * resolver returns no cursor, the URI's own path is used; a null URI gives null.
     */
    public String getImagePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Handles document-provider URIs by splitting the document ID at the colon: for "image:42" the
     * part after it, "42", is looked up as a media _ID among external images. URIs that are not
     * documents make getDocumentId throw, and those fall back to getImagePath. When no media row
     * matches, the result is the empty string rather than null.
     */
    public String getPath(Uri uri) {
        // just some safety built in
        if (uri == null) {
            return null;
        }
        // try to retrieve the image from the media store first
        String filePath = "";
        String wholeID;
        try {
            wholeID = DocumentsContract.getDocumentId(uri);
        } catch (Exception e) {
            return getImagePath(uri);
        }
        // An ID without a colon makes index 1 out of range; the exception propagates to the
        // caller, which in onLoadFinished is caught and reported with a toast.
        String id = wholeID.split(":")[1];

        // where id is equal to
        String sel = android.provider.MediaStore.Images.Media._ID + "=?";

        String[] column = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Created through restartLoader in onActivityResult; queries the picked URI for the DATA
        // column only.
        return new CursorLoader(
                this,
                selectedImageUri,
                PROJECTION,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        int id = cursorLoader.getId();
        // Only the first delivery for LOADER_ID after a pick is handled; later deliveries return
        // without doing anything.
        if (id == LOADER_ID && !onLoadFinishedCalled) {
            onLoadFinishedCalled = true;
            try {
                if (cursor != null) {
                    // Even with a cursor, the path comes from getPath, which runs its own queries;
                    // the loader's cursor only selects this branch over the URI-path fallback
                    // below.
                    String path = getPath(selectedImageUri);
                    if (path == null) {
                        Toast.makeText(getApplicationContext(), "Could not retrieve the selected image ", Toast.LENGTH_LONG).show();
                        Log.i(">>>>>>>>>ERROR>>>>>", ">>>>>>>>>>>>>>1");
                        return;
                    }

                    // Two-pass decode: the first pass with inJustDecodeBounds reads only the image
                    // dimensions, Utils.calculateInSampleSizeAlt turns them and the target size
                    // into a sample factor, and the second pass decodes at that scale.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = Utils.calculateInSampleSizeAlt(options, profileImageWidth, profileImageHeight);
                    options.inJustDecodeBounds = false;
                    imageBitmap = BitmapFactory.decodeFile(path, options);

                    if (USER_IMAGE == 1) {
                        persistUserImageUrl(path);
                        app.getUser_2().setUserImageUrl(path);
                        setProfileImageView();
                        setHomeUserImageView();
                        initiateImagePush();
                    } else {
                        persistbackUserImageUrl(path);
                        app.getUser_2().setBackImageUrl(path);
                        setBackgroundImageView();
                        setHomebackgrounfUserImageView();
                        initiateImagePush();
                    }

                } else {
                    // No cursor: fall back to the path part of the selected uri
                    String path = selectedImageUri.getPath();
                    if (path == null) {
                        Toast.makeText(getApplicationContext(), "Could not retrieve the selected image ", Toast.LENGTH_LONG).show();
                        Log.i(">>>>>>>>>ERROR>>>>>", ">>>>>>>>>>>>>>2");
                        return;
                    }
                    if (USER_IMAGE == 1) {
                        persistUserImageUrl(path);
                        app.getUser_2().setUserImageUrl(path);
                        setProfileImageView();
                        setHomeUserImageView();
                        initiateImagePush();
                    } else {
                        persistbackUserImageUrl(path);
                        app.getUser_2().setBackImageUrl(path);
                        setBackgroundImageView();
                        setHomebackgrounfUserImageView();
                        initiateImagePush();
                    }

                }
            } catch (Exception e) {
                // Any exception while resolving or decoding ends in the same toast as a missing
                // path, and the error is logged with its stack trace.
                Toast.makeText(getApplicationContext(), "Could not retrieve the selected image ", Toast.LENGTH_LONG).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        } else {
            return;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onPause() {
        super.onPause();
        this.activityInForeground = false;
    }

    /**
     * Creates the capture file in a fixed images folder on external storage, making the folder
     * first. The name prefix is a random number below 10,000,000 followed by the time as
     * yyyyMMdd_HHmmss, and createTempFile adds its own unique part and the .jpg suffix. If the
     * file cannot be created, the IOException reaches takePhoto, which shows a toast.
     */
    private File createImageFile() throws IOException {
        File file = new File((Environment.getExternalStorageDirectory().getPath()
                + "/NationalBank/images/"));
        file.mkdirs();

        File myFile = File.createTempFile(Long.toString(generateRandom(10000000)) + new SimpleDateFormat(
                        "yyyyMMdd_HHmmss").format(new Date()),
                ".jpg", file);

        return myFile;
    }

    /**
     * Returns a value from 0 to max - 1; nextInt throws when max is not positive.
     */
    public static int generateRandom(int max) {
        SecureRandom randam = new SecureRandom();
        return randam.nextInt(max);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the Home/Up button by closing this screen
        int id = item.getItemId();

        // The up arrow closes this screen rather than navigating to a parent activity.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes through InvokeCameraTask so the capture path is saved to preferences before the camera
     * starts.
     */
    private void invokeCamera(File imagePath) {
        InvokeCameraTask invokeCameraTask = new InvokeCameraTask(imagePath);
        invokeCameraTask.execute();
    }

    /**
     * Saves the capture path off the main thread behind a progress dialog. It then starts the
     * camera app on the main thread, with a FileProvider URI for the file as EXTRA_OUTPUT and
     * TAKE_PHOTO as the request code.
     */
    class InvokeCameraTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;

        private File imageFile;

        public InvokeCameraTask(File imageFile) {
            this.imageFile = imageFile;
            this.progressDialog = new ProgressDialog(ProfileActivity.this);
            this.progressDialog.setMessage("Loading...");
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Save the image path to retrieve later
            editor.putString("PS_CAMERA_PHOTO_PATH_JSON", imageFile.getAbsolutePath());
            // commit() is synchronous, so the path is stored before onPostExecute launches the
            // camera.
            editor.commit();

            return null;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Nothing to do
            }
            // The URI authority is the package name plus ".fileprovider", which has to match the
            // FileProvider declared for the app or getUriForFile throws.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(ProfileActivity.this, getPackageName() + ".fileprovider", imageFile));
            startActivityForResult(takePictureIntent, TAKE_PHOTO);
        }
    }

    /**
     * Returns the empty string when no capture path has been saved; onActivityResult treats that
     * as an error.
     */
    private String retrieveCameraPhotoPath() {
        return settings.getString("PS_CAMERA_PHOTO_PATH_JSON", "");
    }

    /**
     * Offers camera and gallery, each checking runtime permissions first. pickPhoto and takePhoto
     * dismiss this dialog through the pickImageDialog field, so the field must hold the dialog
     * shown here before either option runs.
     */
    private void setupPickImageSourceDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_pick_image_source, null);

        final LinearLayout holderOptionCamera = (LinearLayout) dialogView.findViewById(R.id.holder_option_1);
        final LinearLayout holderOptionGallery = (LinearLayout) dialogView.findViewById(R.id.holder_option_2);
        final TextView optionCameraTitle = (TextView) dialogView.findViewById(R.id.title_option_1);
        final TextView optionGalleryTitle = (TextView) dialogView.findViewById(R.id.title_option_2);

        optionCameraTitle.setTypeface(tf2);
        optionGalleryTitle.setTypeface(tf2);

        dialogBuilder.setView(dialogView);

        pickImageDialog = dialogBuilder.create();

        final Window window = pickImageDialog.getWindow();
        WindowManager.LayoutParams wlp = pickImageDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        pickImageDialog.setCancelable(true);
        pickImageDialog.setCanceledOnTouchOutside(true);
        pickImageDialog.setTitle("Profile Image");
        pickImageDialog.show();

        holderOptionCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTakePhotoPhotoPermissions();
            }
        });

        holderOptionGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPickPhotoPermissions();
            }
        });
    }


    /**
     * Each persist method writes one preference key through the shared editor and commits it
     * synchronously.
     */
    private void persistUserImageUrl(String containingPath) {
        editor.putString("PS_USER_IMAGE_URL", containingPath);
        editor.commit();
    }

    private void persistbackUserImageUrl(String containingPath) {
        editor.putString("PS_BACK_IMAGE_URL", containingPath);
        editor.commit();
    }

    private void persistProfileName(String name) {
        editor.putString("PS_USER_NAME", name);
        editor.commit();
    }

    /**
     * Overflow menu anchored at the top right. dialogBuilder.show() first shows an empty dialog,
     * and its content is then replaced with the inflated menu and its window adjusted. Taps on the
     * outer holder dismiss it, while the menu body has its own listener, so taps there do not
     * reach the outer holder.
     */
    private void setupOverflowMenuDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        overflowMenuDialog = dialogBuilder.show();

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_overflow_menu_profile, null);
        final TextView actionChangePin = (TextView) dialogView.findViewById(R.id.action_change_pin);
        final TextView actionLogout = (TextView) dialogView.findViewById(R.id.action_logout);
        final RelativeLayout outerHolder = (RelativeLayout) dialogView.findViewById(R.id.actions_outer_holder);
        final LinearLayout menuHolder = (LinearLayout) dialogView.findViewById(R.id.actions_holder);

        actionChangePin.setText("Change Pin");
        actionLogout.setText("Deactivate My Profile");

        outerHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenuDialog.dismiss();
            }
        });

        menuHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retain menu on click
            }
        });

        actionChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenuDialog.dismiss();
                ChangePinFragment.phoneNumber = app.getUser_2().getPhoneNumber();
                Intent myIntent = new Intent(ProfileActivity.this, ChangePinActivity.class);
                startActivity(myIntent);
            }
        });

        actionLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenuDialog.dismiss();
                // Deactivate uses execute(), so LogoutTask runs on the serial executor here,
                // whereas resetApp uses the thread pool.
                new LogoutTask().execute();
            }
        });

        overflowMenuDialog.setCancelable(true);
        overflowMenuDialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = overflowMenuDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        overflowMenuDialog.setContentView(dialogView);

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Clearing these flags lets the dialog window take focus and work with the input method.
        overflowMenuDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );
        overflowMenuDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.app == null) {
            this.app = (MyApplication) getApplication();
        }
    }

    /**
     * Clears the login flags, the stored profile fields and the onboarding keys listed below in
     * one commit behind a progress dialog, then shows a toast and restarts at activation.
     */
    class LogoutTask extends AsyncTask<Integer, Void, Boolean> {

        ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Resetting...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            //now, clear the user prefs.
            editor.putBoolean("PS_USER_LOGGED_IN", false);

            editor.putString("PS_USER_PHONE_NUMBER", "");
            editor.putString("PS_USER_NAME", "");
            editor.putString("PS_USER_IMAGE_URL", "");

            editor.putString("PS_USER_DOB", "");
            editor.putString("PS_USER_GENDER", "");

            editor.putBoolean("PS_USER_LOGGED_IN_MK", false);

            editor.putBoolean("PS_MVISA_ONBOARDED", false);
            editor.putString("PS_MVISA_NUMBER", "");
            editor.putString("PS_MVISA_PRIMARY_ACCOUNT", "");

            // A single commit writes all the cleared keys together, off the main thread.
            editor.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Any exception in this block is swallowed; if it is thrown before
            // openActivationActivity, the activation screen is not opened.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ProfileActivity.this, "You have successfully reset the app", Toast.LENGTH_LONG).show();
                openActivationActivity();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends one register or delink request and reports the outcome. requestCode chooses the
     * shortcode and is reused for RETRY, while the preference update on success follows the
     * activity's pesalinktype field.
     */
    private class RegisterTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressAlertDialog = new ProgressDialog(ProfileActivity.this);

        /**
         * Server status code: 1 means success. It stays 0 when any exception is thrown, which
         * sends onPostExecute to the retry dialog.
         */
        private int status;
        private int requestCode;

        private String serverStatusMessage;

        public RegisterTask(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            try {
                // 723 selects the delink shortcode; any other code, including 722, selects the
                // register shortcode.
                String shortcode = (requestCode == 723) ? "PLNKDLNK" : "PLNKREG";
                MCrypt mc = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mc);

                // Get the installation id of the current device
                Installation.id(ProfileActivity.this);

                // Get the IMSI number
                Utils.getIMSI(ProfileActivity.this, app);

                // The default account number is read under User.ACC_NUM_KEY and sent as the
                // account argument.
                String accountnumberkey = app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY);

                // The request carries the user's phone ID, IMSI and phone number (twice), the
                // default account, the PIN, an amount of 0.0, paymentMethod and phoneType.
                JSONObject resultJSON = ServerCommunication.makeServiceRequest(
                        ProfileActivity.this,
                        mc,
                        app,
                        shortcode,
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        accountnumberkey,
                        pin,
                        app.getUser_2().getPhoneNumber(),
                        0.0,
                        "",
                        1,
                        clientStamp, "",
                        "", "", paymentMethod, phoneType);

                // getInt and getString throw JSONException when a key is missing, which ends in
                // the catch below with the generic message.
                status = resultJSON.getInt("status");
                serverStatusMessage = resultJSON.getString("message");

            } catch (IOException ioEx) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // All three catches set the same generic message and leave status at 0.
                serverStatusMessage = "An error occurred during processing of your request";
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            try {
                progressAlertDialog.dismiss();
                SharedPreferences.Editor ed = settings.edit();
                if (this.status == 1) {
                    showResultDialog(true, "Success", serverStatusMessage, "OKAY");
                    // The flag value follows pesalinktype, the last operation chosen. apply()
                    // updates the in-memory preferences at once, so reloadPesalink, which reads
                    // through the same SharedPreferences object, sees the new value.
                    if (pesalinktype == 722) {
                        ed.putBoolean("PS_USER_PESALINK_REGISTERED", true);
                    }
                    if (pesalinktype == 723) {
                        ed.putBoolean("PS_USER_PESALINK_REGISTERED", false);
                    }
                    ed.apply();
                    reloadPesalink();

                } else {
                    // On failure, the server message, or the generic one, is shown with RETRY
                    // bound to this task's requestCode.
                    showResultDialog_Retry("Oops", serverStatusMessage, requestCode);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Resets static ActivationFragment flags so the activation screen starts from a clean state.
     * It then launches it with NEW_TASK and CLEAR_TASK, which removes this activity and the rest
     * of the task, so back cannot return to the profile.
     */
    private void openActivationActivity() {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";
        Intent intent = new Intent(ProfileActivity.this, ActivationActivity.class);
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void displaySendMessageToBankActivity() {
        Intent intent = new Intent(this, SecuredMessageActivity.class);
        startActivity(intent);
    }

    /**
     * The gallery needs READ_EXTERNAL_STORAGE only; when it is missing it is requested, and
     * onRequestPermissionsResult calls pickPhoto once it is granted.
     */
    public void checkPickPhotoPermissions() {
        if (ContextCompat.checkSelfPermission(ProfileActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(ProfileActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE_PICK_PHOTO);
        } else {
            pickPhoto();
        }
    }

    /**
     * The camera needs both storage-read and camera permissions. When either is missing, both are
     * requested together, in the order the result handler checks them.
     */
    public void checkTakePhotoPhotoPermissions() {
        if (!(ContextCompat.checkSelfPermission(ProfileActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ProfileActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(ProfileActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CODE_TAKE_PHOTO);
        } else {
            takePhoto();
        }
    }

    /**
     * Uses ACTION_GET_CONTENT with an image MIME type through a chooser; the result returns to
     * onActivityResult as PICK_IMAGE.
     */
    private void pickPhoto() {
        pickImageDialog.dismiss();
        Intent pickPhotoIntent = new Intent();
        // Show only images, no videos or anything else
        pickPhotoIntent.setType("image/*");
        pickPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(pickPhotoIntent, "Pick a source"), PICK_IMAGE);
    }

    private void takePhoto() {
        pickImageDialog.dismiss();
        // The target file is created first; an IOException while creating it shows a toast, and
        // the camera is not started.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // Continue only if the File was successfully created
                invokeCamera(photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(ProfileActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
            }
        } else {
            // There is no camera feature on the user device
            Toast.makeText(ProfileActivity.this, "There is no camera app installed on your phone.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A denied or cancelled request does nothing, and the user can tap the option again. For the
     * camera code both results must be granted: with grantResults of [GRANTED, DENIED], takePhoto
     * is not called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE_PICK_PHOTO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    // Now we're ready to open the dialog to choose a photo from the gallery
                    pickPhoto();
                }
                break;
            }
            case PERMISSIONS_REQUEST_CODE_TAKE_PHOTO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions was granted succesfully
                    takePhoto();
                }
                break;
            }
        }

    }

    /**
     * Confirmation dialog with RESET and CANCEL buttons. dialogType is final so the click handler
     * can compare it with TYPE_RESET_APP, the only type that triggers an action.
     */
    private void showConfirmationDialog(final int dialogType, String title, String results) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);

        final TextView title_header = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView action_ok = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(
                results));
        title_header.setText(title);
        action_ok.setText("RESET");
        action_cancel.setText("CANCEL");

        title_header.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf2);
        action_cancel.setTypeface(tf2);
        action_cancel.setVisibility(View.VISIBLE);

        summary.setLineSpacing(0, (float) 1.3);
        dialogBuilder.setView(dialogView);

        confirmationDialog = dialogBuilder.create();

        final Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                if (dialogType == TYPE_RESET_APP) {
                    resetApp();
                }
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });

        confirmationDialog.show();

    }
}
