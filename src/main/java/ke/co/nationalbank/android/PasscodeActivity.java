/*
 * Collects a numeric PIN from a custom on-screen keypad and hands it back to the activity that
 * started this screen. onCreate clears the application's temporary PIN, binds the views, and calls
 * setPassCodeViews. That method applies fonts and the prompt text, then wires the key listeners.
 * Each digit tap appends to the pin string and adds one entry view to layoutPinHolder, and delete
 * removes one of each. Go accepts the entry only when it has at least four digits: it stores the
 * PIN through MyApplication.setTempPin and finishes with RESULT_OK.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Stack;

public class PasscodeActivity extends AppCompatActivity {
    private MyApplication app;

    private LayoutInflater inflater;
    /**
     * Digits entered so far, newest on the right. An empty string means nothing has been typed and
     * the prompt label is shown.
     */
    private String pin = "";

    private TextView txtEnterPinLabel;
    /**
     * Holds one inflated entry view per typed digit. Its child count therefore follows
     * pin.length() as digits are added and deleted.
     */
    private LinearLayout layoutPinHolder;

    private TextView txtNumber1;
    private TextView txtNumber2;
    private TextView txtNumber3;
    private TextView txtNumber4;
    private TextView txtNumber5;
    private TextView txtNumber6;
    private TextView txtNumber7;
    private TextView txtNumber8;
    private TextView txtNumber9;
    private TextView txtNumber0;

    private LinearLayout layoutNumber1;
    private LinearLayout layoutNumber2;
    private LinearLayout layoutNumber3;
    private LinearLayout layoutNumber4;
    private LinearLayout layoutNumber5;
    private LinearLayout layoutNumber6;
    private LinearLayout layoutNumber7;
    private LinearLayout layoutNumber8;
    private LinearLayout layoutNumber9;
    private LinearLayout layoutGo;
    private LinearLayout layoutNumber0;
    private LinearLayout layoutNumberDelete;

    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();


    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.nat_status_bar_color));

        //initialize MyApplication
        app = (MyApplication) getApplication();
        // Resetting here means a caller reading the temporary PIN after this screen closes without
        // submitting finds an empty string, not an earlier entry.
        app.setTempPin("");

        tf =  Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 =  Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // tf3 loads the same medium face as tf2 and is applied only to the prompt label.
        tf3 =  Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");


        // The layout must be set before any findViewById call below, or those calls return null
        // and setPassCodeViews throws.
        setContentView(R.layout.passcode_layout_alt);


        //pin views
        txtEnterPinLabel = (TextView) this.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) this.findViewById(R.id.pin_holder);

        //pin number text views
        txtNumber1 = (TextView) this.findViewById(R.id.number_1);
        txtNumber2 = (TextView) this.findViewById(R.id.number_2);
        txtNumber3 = (TextView) this.findViewById(R.id.number_3);

        txtNumber4 = (TextView) this.findViewById(R.id.number_4);
        txtNumber5 = (TextView) this.findViewById(R.id.number_5);
        txtNumber6 = (TextView) this.findViewById(R.id.number_6);

        txtNumber7 = (TextView) this.findViewById(R.id.number_7);
        txtNumber8 = (TextView) this.findViewById(R.id.number_8);
        txtNumber9 = (TextView) this.findViewById(R.id.number_9);

        txtNumber0 = (TextView) this.findViewById(R.id.number_0);

        //pin number layouts
        layoutNumber1 = (LinearLayout) this.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) this.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) this.findViewById(R.id.number_3_holder);


        layoutNumber4 = (LinearLayout) this.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) this.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) this.findViewById(R.id.number_6_holder);


        layoutNumber7 = (LinearLayout) this.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) this.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) this.findViewById(R.id.number_9_holder);

        layoutGo = (LinearLayout) this.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) this.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) this.findViewById(R.id.number_delete_holder);

        // Runs last because it dereferences every view field bound above.
        setPassCodeViews();
    }



    private void setPassCodeViews(){

        //set numbers font
        txtNumber1.setTypeface(tf2);
        txtNumber2.setTypeface(tf2);
        txtNumber3.setTypeface(tf2);

        txtNumber4.setTypeface(tf2);
        txtNumber5.setTypeface(tf2);
        txtNumber6.setTypeface(tf2);

        txtNumber7.setTypeface(tf2);
        txtNumber8.setTypeface(tf2);
        txtNumber9.setTypeface(tf2);

        txtNumber0.setTypeface(tf2);


        txtEnterPinLabel.setTypeface(tf3);
        // This prompt text is hidden as soon as the first digit is entered and shown again when
        // the entry is emptied.
        txtEnterPinLabel.setText("ENTER YOUR PIN");
        txtEnterPinLabel.setTextColor(getResources().getColor(R.color.nat_black_color));

        // Listeners are attached only after styling, once every holder field is bound.
        setPassCodeClickListners();
    }



    /**
     * Listeners go on the holder layouts rather than the digit TextViews, so a tap anywhere in a
     * key cell counts. Each digit key passes its own value, and the delete and go keys route to
     * the methods below.
     */
    private void setPassCodeClickListners(){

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

        layoutGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitButtonClicked();
            }
        });
    }


    private void appendNumberToPIN(int number){
        // The digit is appended as text, so a pin of "12" followed by a tap on 3 becomes "123".
        pin = pin + String.valueOf(number);

        // Inflating with attachToRoot false returns the entry view itself with the holder's layout
        // params; addView then attaches it as the newest, last child.
        View v =  LayoutInflater.from(this).inflate(R.layout.passcode_pin_entry_alt,layoutPinHolder,false);
        layoutPinHolder.addView(v);

        // After an append the pin is non-empty, so the label gives way to the entry views.
        if(pin.length() > 0)
            txtEnterPinLabel.setVisibility(View.GONE);
    }

    private void removeNumbeFromPIN(){
        // The guard makes delete on an empty pin a no-op; without it, substring(0, -1) would
        // throw.
        if(pin.length() > 0)
            pin = pin.substring(0, pin.length() - 1);

        // Removes the newest entry view, keeping the view count in step with the shortened pin,
        // and does nothing when the holder is empty.
        if(layoutPinHolder.getChildCount() > 0){
            // The child's parent is layoutPinHolder itself, cast to ViewManager to call
            // removeView.
            View v =  layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager)v.getParent()).removeView(v);
        }

        // Deleting the last digit, for example "7" becoming "", brings the prompt label back.
        if(pin.length() == 0)
            txtEnterPinLabel.setVisibility(View.VISIBLE);
    }


    private void onSubmitButtonClicked(){

        // Fewer than four digits, such as "123", shows a toast and keeps the screen open with the
        // entry intact.
        if(pin.length() < 4) {
            Toast.makeText(getApplicationContext(),"Pin invalid",Toast.LENGTH_SHORT).show();
            return;
        }
        // The PIN travels back through the application object. The result Intent carries only an
        // action and a data URI, not the digits.
        app.setTempPin(pin);
        setResult(RESULT_OK,
                new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri")));
        // Closes the screen so the caller receives RESULT_OK together with the Intent set above.
        finish();
    }
}
