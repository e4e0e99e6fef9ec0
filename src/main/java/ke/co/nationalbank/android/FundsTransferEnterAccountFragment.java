/*
 * Collects a payee's account number and name, lets the user pick a destination bank or a contact,
 * and then either registers the payee with the server or hands the details on to the next transfer
 * screen. The static cashTransferType records the active entry path and drives both submit
 * validation and the refresh in onResume: 3 comes from the account-number option and setBankKCB, 4
 * from a contact pick, and 8 from setBankOther. Pickers started from here send their choice back
 * through FundsTransferFragment statics, which onResume reads. On submit, the add-payee path runs
 * proceeedWithRequest, which reuses a cached PIN or shows a numeric passcode dialog before
 * AddPayeeTask calls the server off the main thread. The other paths copy the details into statics
 * of the next screen, start it and finish this activity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.renlelix.contacts.ContactsListActivity;
import com.renlelix.encryption.MCrypt;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Screen state is shared with other screens through static fields on both sides, so the value left
 * in cashTransferType or requestType by an earlier visit carries over to the next instance unless
 * a listener here overwrites it.
 */
public class FundsTransferEnterAccountFragment extends Fragment {

    public static final int REQUEST_TYPE_FUNDS_TRANSFER = 1;
    public static final int REQUEST_TYPE_MVISA = 2;

    /**
     * Static, so it outlives this fragment; setBankKCB, setBankOther and the dialing-code branch
     * in onActivityCreated also copy it into UserRecipientsActivity, but the spinner and checkbox
     * handlers do not.
     */
    public static int cashTransferType = 3;
    /**
     * Read on submit to choose between the mVisa hand-off and the regular funds-transfer hand-off,
     * unless the add-payee option is active.
     */
    public static int requestType = REQUEST_TYPE_FUNDS_TRANSFER;

    private RelativeLayout layoutSelectBank, layoutRecipientType;
    private AppCompatRadioButton radioBankKCB, radioBankOther;
    private Spinner spinnerRecipientTypes;
    private TextView txtSelectBank, txtRadioBankLabel, txtLinkSubmit, txtRecipientAccLine, txtRecipientNameLine, txtMerchantLine;
    private BezelImageView imgSelectedBank;
    private EditText txtRecipientAcc, txtRecipientName;
    private CheckBox chkPickFromContacts;
    private MyApplication app;
    /**
     * Set only in onResume, from FundsTransferFragment.updateViews, and cleared there once the
     * fields have been refreshed.
     */
    private boolean updateViews = false;
    private AlertDialog resultDialog, passCodeDialog;
    /**
     * Filled only in onResume when a bank pick comes back while cashTransferType is 8; submit
     * refuses to continue while it is null on the other-bank path.
     */
    private Bank selectedBankBranch;
    private String recipientAcc, recipientName;
    private Typeface tf, tf2, tf3;
    private Button btnGo;
    private RelativeLayout linkSubmit;
    private LinearLayout layoutBank;
    private LinearLayout layoutGo, layoutPinHolder, layoutNumber0, layoutNumber1, layoutNumber2,
            layoutNumber3, layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7, layoutNumber8,
            layoutNumber9, layoutNumberDelete;
    private ImageView imgNumberDelete;
    private TextView txtNumber0, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5,
            txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumberExtras0, txtNumberExtras1, txtNumberExtras2,
            txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6, txtNumberExtras7, txtNumberExtras8,
            txtNumberExtras9, txtPhoneNumber, txtEnterPinLabel;
    /**
     * Pool of dot drawables consumed by pinCircleDrawables; it is never cleared, so each dialog
     * picks up the sequence where the last one stopped.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();
    /**
     * Holds the digits typed into the passcode dialog, or the user's cached PIN copied in by
     * proceeedWithRequest; AddPayeeTask sends it and resetPin empties it afterwards.
     */
    private String pin = "";
    /**
     * Passed as the final argument of the add-payee server request.
     */
    int phoneType;


    /**
     * Takes no arguments; everything the screen needs arrives through static fields.
     */
    public static FundsTransferEnterAccountFragment create() {
        return new FundsTransferEnterAccountFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light (tf) styles most text, regular (tf2) the PIN label and medium (tf3) the keypad
        // digits; they are loaded here, so they exist before any view is styled.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the fragment manager attaches it;
        // every view bound below must exist in this layout or later calls fail on null.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.funds_transfer_enter_fragment,
                container, false);
        txtRecipientAccLine = (TextView) root.findViewById(R.id.recipient_acc_line);
        txtRecipientNameLine = (TextView) root.findViewById(R.id.recipient_name_line);
        txtMerchantLine = root.findViewById(R.id.merchant_line);
        txtRadioBankLabel = (TextView) root.findViewById(R.id.radio_bank_label);
        txtRecipientAcc = (EditText) root.findViewById(R.id.recipient_acc);
        txtRecipientName = (EditText) root.findViewById(R.id.recipient_name);
        radioBankKCB = (AppCompatRadioButton) root.findViewById(R.id.radio_bank_kcb);
        radioBankOther = (AppCompatRadioButton) root.findViewById(R.id.radio_bank_other);
        chkPickFromContacts = (CheckBox) root.findViewById(R.id.checkbox_pick_from_contact);
        imgSelectedBank = (BezelImageView) root.findViewById(R.id.bank_image);
        layoutSelectBank = (RelativeLayout) root.findViewById(R.id.select_bank_holder);
        txtSelectBank = (TextView) root.findViewById(R.id.select_bank);
        txtLinkSubmit = (TextView) root.findViewById(R.id.link_submit_label);
        linkSubmit = (RelativeLayout) root.findViewById(R.id.link_submit);
        layoutBank = (LinearLayout) root.findViewById(R.id.bank_holder);
        layoutRecipientType = root.findViewById(R.id.recipient_type_holder);
        spinnerRecipientTypes = root.findViewById(R.id.spinner_recipient_types);
        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // app is assigned here and not in onCreate, so the listeners and dialing-code checks below
        // depend on it being set first.
        app = (MyApplication) getActivity().getApplication();
        setTextTypeFaces();

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks below run in a fixed order and stop at the first failure, so only one
                // field at a time is turned red and gets a toast.
                recipientAcc = txtRecipientAcc.getText().toString();
                recipientName = txtRecipientName.getText().toString();

                // A bank is required on the other-bank path (type 8 or the Other radio checked),
                // and the merchant line turns red until setBankKCB or setBankOther resets it.
                if ((cashTransferType == 8 || radioBankOther.isChecked()) && selectedBankBranch == null) {
                    txtMerchantLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please select the destination  bank", Toast.LENGTH_LONG).show();
                } else if (recipientAcc == null || recipientAcc.equals("")) {
                    txtRecipientAccLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter the recipient account number", Toast.LENGTH_LONG).show();
                } else if (recipientName == null || recipientName.equals("")) {
                    txtRecipientNameLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please select the recipient name", Toast.LENGTH_LONG).show();
                } else {

                    // A name that fails Utils.isValidName only turns the name line red, with no
                    // toast.
                    if (Utils.isValidName(recipientName)) {
                        recipientAcc = recipientAcc.trim();
                        recipientName = recipientName.trim();

                        // In the add-payee option the details go to the server through
                        // proceeedWithRequest, and this screen stays open until the result dialog
                        // closes it.
                        if (MvisaPayeeActivity.selectedOption == MvisaPayeeActivity.OPTION_ADD_PAYEE) {
                            proceeedWithRequest();
                        } else {
                            if (requestType == REQUEST_TYPE_MVISA) {
                                //save details in user context
                                MvisaFundsTransferFragment.saveAcc = Configs.YES_FLAG;
                                MvisaFundsTransferFragment.userRecipientID = 0; //0 indicates that this recipient is not in the db
                                MvisaFundsTransferFragment.recipientAcc = recipientAcc;
                                MvisaFundsTransferFragment.recipientName = recipientName;

                                try {
                                    MvisaFundsTransferFragment.clientStamp = "";
                                    // The service code and the emptied clientStamp are written
                                    // before the activity starts, so the mVisa service screen
                                    // reads them on launch.
                                    MvisaServiceActivity.selectedServiceCode = "MVISASENDv2";
                                    Intent intent = new Intent(getActivity(), MvisaServiceActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                try {
                                    // Any intermediary bank and recipient extras left by an
                                    // earlier transfer are cleared, so the next screen sees only
                                    // this manually entered recipient.
                                    FundsTransferFragment.selectedIntermediaryBank = null;
                                    //save details in user context
                                    FundsTransferActivity.saveAcc = Configs.YES_FLAG;
                                    FundsTransferActivity.cashTransferType = cashTransferType;
                                    FundsTransferFragment.recipientName = recipientName;
                                    FundsTransferFragment.recipientAcc = recipientAcc;
                                    FundsTransferActivity.userRecipientID = 0; //0 indicates that this recipient is not in the db
                                    FundsTransferFragment.selectedRecipientExtra1 = "";
                                    FundsTransferFragment.selectedRecipientExtra2 = "";

                                    Intent intent = new Intent(getActivity(), FundsTransferActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this entry screen from the back stack; if
                                    // starting the activity throws, the exception is logged and
                                    // the screen stays open.
                                    getActivity().finish();
                                } catch (Exception e) {
                                    Log.e(">>>>>", ">>>>>>>>>>");
                                }
                            }
                        }
                    } else {
                        txtRecipientNameLine.setBackgroundResource(R.color.red_text_color);
                    }
                }
            }
        });

        setClickListeners();
        setTextListeners();
        setRadioClickListeners();
        setupRecipientTypesSpinner();

        // For dialing codes 257, 255 and 256 the bank section is always hidden and the type is
        // forced to 3; for other codes it is hidden only when cashTransferType is 9.
        if (!app.getUser_2().getDialingCode().equals("257") && !app.getUser_2().getDialingCode().equals("255") && !app.getUser_2().getDialingCode().equals("256")) {
            if (cashTransferType == 9) {
                layoutBank.setVisibility(View.GONE);
            } else {
                layoutBank.setVisibility(View.VISIBLE);
            }
        } else {
            layoutBank.setVisibility(View.GONE);
            cashTransferType = 3;
            UserRecipientsActivity.cashTransferType = cashTransferType;
        }


        // Whichever branch runs, the assignment after the if/else leaves phoneType equal to
        // HomeActivity.PHONE_TYPE.
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        phoneType = HomeActivity.PHONE_TYPE;

    }

    /**
     * The two labels map by position: index 0 selects type 3 and moves focus to the account field,
     * and any other index selects type 4 and opens the contacts picker.
     */
    private void setupRecipientTypesSpinner() {
        ArrayList<String> options = new ArrayList<>();
        options.add("RECIPIENT TYPE: ACCOUNT NUMBER");
        options.add("RECIPIENT TYPE: MOBILE NUMBER");

        // The adapter also receives app, so this setup must run after app is assigned in
        // onActivityCreated.
        FundsTransferRecipientTypesAdapter fundsTransferRecipientTypesAdapter = new FundsTransferRecipientTypesAdapter(getActivity(), app, options);
        spinnerRecipientTypes.setAdapter(fundsTransferRecipientTypesAdapter);
        fundsTransferRecipientTypesAdapter.notifyDataSetChanged();


        spinnerRecipientTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (i == 0) {
                        cashTransferType = 3;
                        txtRecipientAcc.requestFocus();
                    } else {
                        cashTransferType = 4;
                        selectFromContacts();
                    }
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e(">>>>>", ">>>>>>>nothing selected");
            }
        });
    }

    private void showKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    /**
     * Tapping the select-bank holder reopens the bank picker, so the user can change the bank
     * after the first pick.
     */
    private void setClickListeners() {
        layoutSelectBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBank();
            }
        });
    }

    /**
     * The picker's choice comes back in onResume through FundsTransferFragment.selectedBank and
     * updateViews.
     */
    private void selectBank() {
        startActivity(new Intent(getActivity(), InitializeExtFundsTransferActivity.class));
    }


    private void setRadioClickListeners() {
        radioBankKCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBankKCB();
            }
        });
        radioBankOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBankOther();
            }
        });
        // Checking the box switches to type 4 and opens the contacts picker; unchecking switches
        // back to type 3 and clears the account field but leaves the name.
        chkPickFromContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    cashTransferType = 4;
                    selectFromContacts();
                } else {
                    cashTransferType = 3;
                    txtRecipientAcc.setText("");
                }
            }
        });
    }

    private void selectFromContacts() {
        try {
            // These statics tell the contacts screen who launched it, that a tap on a contact must
            // not open the funds-transfer activity, and that it should not exit on resume; the
            // picked contact then comes back through FundsTransferFragment statics in onResume.
            ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_FUNDS_TRANSFER;
            ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;
            ContactsListActivity.EXIT_ON_RESUME = false;
            startActivity(new Intent(getActivity(), ContactsListActivity.class));
        } catch (Exception e) {
            Log.e(">>>>>", ">>>>>>>>>>");
        }
    }

    /**
     * The bank holder and recipient-type holder are hidden; selectedBankBranch is kept, but the
     * submit check ignores it because type is now 3 and the Other radio is unchecked.
     */
    private void setBankKCB() {
        cashTransferType = 3;
        UserRecipientsActivity.cashTransferType = cashTransferType;
        radioBankKCB.setChecked(true);
        radioBankOther.setChecked(false);
        layoutRecipientType.setVisibility(View.GONE);
        layoutSelectBank.setVisibility(View.GONE);
        txtMerchantLine.setBackgroundResource(R.color.client_default_color);

        imgSelectedBank.setImageResource(R.drawable.transaction_details_agent);
    }

    /**
     * Sets type 8 before calling selectBank, so when the picker returns, onResume treats
     * FundsTransferFragment.selectedBank as the chosen branch.
     */
    private void setBankOther() {
        cashTransferType = 8;
        UserRecipientsActivity.cashTransferType = cashTransferType;
        radioBankKCB.setChecked(false);
        radioBankOther.setChecked(true);
        layoutRecipientType.setVisibility(View.GONE);
        layoutSelectBank.setVisibility(View.VISIBLE);
        // Label and image go back to their defaults until onResume fills in the picked bank's name
        // and logo.
        txtSelectBank.setText("SELECT BANK");
        imgSelectedBank.setImageResource(R.drawable.transaction_details_agent);
        txtMerchantLine.setBackgroundResource(R.color.client_default_color);

        selectBank();
    }

    /**
     * The views must already be bound by onCreateView and the typefaces loaded in onCreate before
     * this runs.
     */
    private void setTextTypeFaces() {
        txtRecipientName.setTypeface(tf);
        txtRecipientAcc.setTypeface(tf);
        chkPickFromContacts.setTypeface(tf);
        radioBankKCB.setTypeface(tf);
        radioBankOther.setTypeface(tf);
        txtSelectBank.setTypeface(tf);
        txtRadioBankLabel.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);
    }


    //------------------------------------------------------------------------------
    //                  PASS CODE ENTRY DIALOG
    //------------------------------------------------------------------------------
    private void setPassCodeClickListners() {
        // Each digit key appends one digit and adds one dot; delete removes one of each, so the
        // pin length and the dot count stay in step.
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


        // The Go button dismisses the dialog before addPayee checks the pin, so with no digits
        // entered the user gets a toast and has to submit again to bring the dialog back.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                addPayee();
            }
        });
    }

    /**
     * Example: pressing 4 then 7 turns pin from "" into "4" and then "47" and adds two dot views
     * to layoutPinHolder.
     */
    private void appendNumberToPIN(int numberPressed) {
        pin = pin + String.valueOf(numberPressed);
        // The dot is inflated with attachToRoot false and added explicitly, so each digit adds
        // exactly one child.
        final View child = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        final ImageView imgPINEntry = (ImageView) child.findViewById(R.id.pin_entry);
        imgPINEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(child);
    }

    /**
     * The digit and the dot are trimmed separately, so on an empty pin and an empty holder the
     * method does nothing.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }
        if (layoutPinHolder.getChildCount() > 0) {
            final View child = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) child.getParent()).removeView(child);
        }
    }


    /**
     * Every call builds a new dialog and binds every keypad field again, so listeners and dots
     * always belong to the dialog that is showing.
     */
    private void showPassCodeDialog() {
        //first reset pin
        resetPin();
        final int width = getResources().getInteger(R.integer.down_sample_headline_image_width);

        final ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, 1.1f);

        layoutPinHolder = (LinearLayout) view.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) view.findViewById(R.id.number_1);
        txtNumber2 = (TextView) view.findViewById(R.id.number_2);
        txtNumber3 = (TextView) view.findViewById(R.id.number_3);
        txtNumber4 = (TextView) view.findViewById(R.id.number_4);
        txtNumber5 = (TextView) view.findViewById(R.id.number_5);
        txtNumber6 = (TextView) view.findViewById(R.id.number_6);
        txtNumber7 = (TextView) view.findViewById(R.id.number_7);
        txtNumber8 = (TextView) view.findViewById(R.id.number_8);
        txtNumber9 = (TextView) view.findViewById(R.id.number_9);
        txtNumber0 = (TextView) view.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) view.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) view.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) view.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) view.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) view.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) view.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) view.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) view.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) view.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) view.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) view.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) view.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) view.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) view.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) view.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) view.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) view.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) view.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) view.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) view.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) view.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) view.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) view.findViewById(R.id.number_delete_holder);

        btnGo = (Button) view.findViewById(R.id.go_button);
        // setPassCodeViews also attaches the click listeners, so it must run after every keypad
        // view above is bound.
        setPassCodeViews();

        builder.setView(view);
        passCodeDialog = builder.create();
        // The attributes are read before the flags are added and written back afterwards, before
        // show.
        WindowManager.LayoutParams wmLayoutParams = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wmLayoutParams);
        passCodeDialog.show();
    }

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
        // tf3 styles the digits, tf the letter captions and phone number, and tf2 this label.
        txtEnterPinLabel.setText("Enter Mobi PIN");

        setPassCodeClickListners();
    }


    /**
     * Refills with six drawables when empty and pops from the top, so the order is dot7, dot1,
     * dot2, dot3, dot4, dot6 and then starts over; a seventh digit gets dot7 again.
     */
    private int pinCircleDrawables() {
        if (stackPinCircleDrawables.isEmpty()) {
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
     * A non-empty PIN cached on the user skips the dialog and goes straight to addPayee; it is
     * stored by AddPayeeTask after a success, alongside startResetPinTimer.
     */
    private void proceeedWithRequest() {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            addPayee();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * Stops on an empty pin; otherwise dismisses any open passcode dialog and starts the request
     * on the thread-pool executor, so it does not queue behind other AsyncTasks.
     */
    private void addPayee() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
        } else {
            if (passCodeDialog != null) {
                passCodeDialog.dismiss();
            }

            new AddPayeeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Results are carried from doInBackground to onPostExecute in fields (status, dialogTitle,
     * statusMessage), not in the return value.
     */
    private class AddPayeeTask extends AsyncTask<Integer, Void, Boolean> {

        private int status;
        /**
         * Built when the task is constructed, so the fragment must be attached to an activity at
         * that moment.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String dialogTitle;
        private String statusMessage;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Adding...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final Integer... input) {
            try {
                // A fresh MCrypt makes the client stamp and is also passed with the request.
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);

                // The request carries the device identifiers, phone number, default account
                // number, pin, recipient account and recipient name under service code
                // MVISAADDPAYEE.
                final JSONObject jsonObject = ServerCommunication.makeMvisaServiceRequest(getActivity(), mcrypt, app,
                        "MVISAADDPAYEE", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, recipientAcc, 0.0, 10, recipientName, "", clientStamp, "", "",
                        phoneType);

                // Status 1 means success; any other value is shown to the user as a failure with
                // the server's message.
                status = jsonObject.getInt("status");
                statusMessage = jsonObject.getString("message");

                if (status == 1) {
                    dialogTitle = "Success";
                    // On success the select-payee screen is flagged to reload and the new payee is
                    // added to MvisaFragment.mvisaPayeesOriginal.
                    MvisaSelectPayeeFragment.reloadFragment = true;
                    Recipient recipient = new Recipient(Recipient.RECIPIENT_TYPE_MVISA, recipientName, recipientAcc);
                    MvisaFragment.mvisaPayeesOriginal.add(recipient);
                } else {
                    dialogTitle = "Failure";
                }

            } catch (Exception e) {
                // Any exception, including a missing status or message key, becomes status 4 with
                // a generic message, replaced by a connectivity hint when Utils.isOnline returns
                // false.
                status = 4;
                dialogTitle = "Failure";
                statusMessage = "A problem occurred while processing request";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean response) {
            try {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The PIN is cached and the reset timer started only on success, so a rejected PIN
                // is never reused by proceeedWithRequest.
                if (status == 1) {
                    //set pin
                    app.getUser_2().setPin(pin);
                    //start pin reset counter
                    app.startResetPinTimer();
                }
                //reset temp pin for next request
                resetPin();

                // After a success the Okay button finishes the activity; after a failure the
                // screen stays open for another attempt.
                resultDialog = new AlertDialog.Builder(getActivity()).create();
                resultDialog.setTitle(dialogTitle);
                resultDialog.setMessage(statusMessage);
                resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultDialog.dismiss();
                        if (status == 1) {
                            getActivity().finish();
                        }
                    }
                });
                resultDialog.show();
            } catch (Exception e) {
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>" + e);
            }
        }

    }


    //------------------------------------------------------------------------------
    //                  TEXT EDIT LISTENERS
    //------------------------------------------------------------------------------
    private void setTextListeners() {
        txtRecipientAcc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the red marking that the submit check put on the account line.
                txtRecipientAccLine.setBackgroundResource(R.color.client_default_color);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtRecipientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same for the name line.
                txtRecipientNameLine.setBackgroundResource(R.color.client_default_color);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The pickers (contacts, bank list) hand their pick back through FundsTransferFragment's
        // statics; the bank picked for type 8 becomes selectedBankBranch.
        if (FundsTransferFragment.updateViews) {
            FundsTransferFragment.updateViews = false;
            updateViews = true;
            if (cashTransferType == 8) {
                selectedBankBranch = FundsTransferFragment.selectedBank;
            }
        }
        // Type 4 fills both fields from the contact pick, with the name upper-cased; type 8 shows
        // the chosen bank's name upper-cased and its logo; any other type leaves the fields as
        // they are.
        if (updateViews) {
            updateViews = false;
            if (cashTransferType == 4) {
                txtRecipientName.setText(FundsTransferFragment.recipientName.toUpperCase());
                txtRecipientAcc.setText(FundsTransferFragment.recipientAcc);
            } else if (cashTransferType == 8) {
                if (selectedBankBranch != null) {
                    txtSelectBank.setText(selectedBankBranch.getBankName().toUpperCase());
                    // A null or empty image URL leaves the current bank image in place and skips loading
                    // through Picasso.
                    if (selectedBankBranch.getImageUrl() != null && !selectedBankBranch.getImageUrl().equals("")) {
                        Picasso.get().load(selectedBankBranch.getImageUrl()).into(imgSelectedBank);
                    }
                }
            }
        }
    }

    /**
     * Clears only the local digits; the PIN cached on the user is left untouched.
     */
    private void resetPin() {
        pin = "";
    }


}
