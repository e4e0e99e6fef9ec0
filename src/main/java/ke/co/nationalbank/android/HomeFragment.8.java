package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.contacts.ContactsListFragment;
import com.renlelix.contacts.utilities.ImageLoader;
import com.renlelix.contacts.utilities.Utilities;
import com.squareup.picasso.Picasso;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import widget.BezelImageView;

/**
 * Home screen fragment that lists up to two saved biller accounts, or billers when there are none
 * to show, and starts bill payment from them. It also receives map-ready and pull-to-refresh
 * callbacks.
 */
public class HomeFragment extends Fragment implements
        CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener{

    private MyApplication app;
    private SharedPreferences.Editor editor;
    private AlertDialog resultDialog;
    private AppConfigs appConfigs;
    private AlertDialog enterBillerAccountDialog;
    private DecimalFormat formatter;

    private static Typeface tf3;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tfThin;

    private LinearLayout layoutUserBills;

    /**
     * Static, so these lists outlive this fragment instance and are shared with every other user
     * of HomeFragment.
     */
    public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<>();
    public static ArrayList<Merchant> billersList = new ArrayList<>();

    private void openAcc(){
        // Runs on the thread pool so this task is not queued behind tasks started with plain
        // execute(), which share one serial executor.
        new OpenAccTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void showResultDialog_Retry(final boolean success, String title, String summary, String positiveActionText, String negativeActionText){
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        // set dialog message
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) promptsView
                .findViewById(R.id.title);
        TextView txtSummary = (TextView) promptsView
                .findViewById(R.id.summary);

        TextView txtActionPositive = (TextView) promptsView
                .findViewById(R.id.action_ok);
        TextView txtActionNegative = (TextView) promptsView
                .findViewById(R.id.action_cancel);

        // The summary is rendered from HTML, so markup in summary is styled. The title and action
        // labels are plain text.
        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtActionPositive.setText(positiveActionText);
        txtActionNegative.setText(negativeActionText);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionPositive.setTypeface(tf3);
        txtActionNegative.setTypeface(tf3);

        // On success only the positive action shows. On failure the positive action retries
        // account opening through openAcc.
        if(success){
            txtActionNegative.setVisibility(View.GONE);
        }
        txtSummary.setLineSpacing(0.0f, 1.3f);

        alertDialogBuilder.setView(promptsView);
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();

        // Centres the dialog and removes the dimmed backdrop. This must run after create(),
        // because the window only exists from then on.
        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);


        txtActionPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if(!success){
                    openAcc();
                }
            }
        });
        txtActionNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();

            }
        });

        // show it
        resultDialog.show();
    }

    /**
     * Shown after an account is created. The dialog cannot be dismissed without starting
     * activation for the given number.
     */
    private void showResultDialog_Account_Created(final String mobileNumber, String title, String summary){
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        // set dialog message
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) promptsView
                .findViewById(R.id.title);
        TextView txtSummary = (TextView) promptsView
                .findViewById(R.id.summary);

        TextView txtActionPositive = (TextView) promptsView
                .findViewById(R.id.action_ok);
        TextView txtActionNegative = (TextView) promptsView
                .findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtActionPositive.setText("ACTIVATE APP");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionPositive.setTypeface(tf3);
        txtActionNegative.setTypeface(tf3);

        txtActionNegative.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0.0f, 1.3f);

        alertDialogBuilder.setView(promptsView);
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Not cancelable and the negative action is hidden, so ACTIVATE APP is the only way out,
        // and it always starts profile activation for mobileNumber.
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);


        txtActionPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                activateProfileOnAccountCreation(mobileNumber);
            }
        });
        txtActionNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        // show it
        resultDialog.show();
    }


    /**
     * commit() writes synchronously and returns only after the write, so the flag is stored before
     * the caller continues.
     */
    private void persistUserHasAccountFlag(int flag){
        editor.putInt("PS_USER_HAS_ACC_KEY", flag);
        editor.commit();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 11 must match the request code used when the call permission was requested. grantResults
        // can be empty if the request was interrupted, so the length is checked before index 0 is
        // read.
        if (requestCode == 11) {
            // Request for call permission.
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Place the call.
                callUs(appConfigs.getPhoneNumber());
            }
        }
    }

    /**
     * Adds one row for userBillerAccountsList[index]. index must be below the list size. Nothing
     * is added once the fragment has no activity.
     */
    private void addUserBillItem(int index){
        if (getActivity() != null) {
            View userbillLayout = null;
            LayoutInflater vi = LayoutInflater.from( getActivity() );
            userbillLayout = vi.inflate(R.layout.home_section_layout_user_bill_item, layoutUserBills, false);
            TextView txtTitle = (TextView) userbillLayout.findViewById(R.id.title);
            TextView txtSummary = (TextView) userbillLayout.findViewById(R.id.summary);
            TextView txtDate = (TextView) userbillLayout.findViewById(R.id.date);
            TextView txtAmount = (TextView) userbillLayout.findViewById(R.id.amount);
            TextView txtLinkLabel = (TextView) userbillLayout.findViewById(R.id.link_pay_label);
            final LinearLayout linkPay = (LinearLayout) userbillLayout.findViewById(R.id.link_pay);

            txtTitle.setTypeface(tf);
            txtSummary.setTypeface(tfThin);
            txtLinkLabel.setTypeface(tf);
            txtDate.setTypeface(tf);
            txtAmount.setTypeface(tf);

            final Recipient userBillerAccount = userBillerAccountsList.get(index);
            txtTitle.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());

            String subTitle = "";
            // A name that is empty or is the literal text "null" falls back to "Acc <number>". For
            // example, account 12345 with no name shows "Acc 12345".
            if(userBillerAccount.getRecipientName().equals("") || userBillerAccount.getRecipientName().equals("null")) {
                subTitle = "Acc "+userBillerAccount.getRecipientNumber();
            }else{
                subTitle = userBillerAccount.getRecipientName()+" "+userBillerAccount.getRecipientNumber();
            }
            // The scheduled date is used as a day number and joined with the suffix from
            // Utils.getDate_th. Zero or negative hides the date and leaves the subtitle without
            // it.
            if(userBillerAccount.getScheduledDate() > 0) {
                txtDate.setVisibility(View.VISIBLE);
                txtDate.setText((userBillerAccount.getScheduledDate()+Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase());
                subTitle = subTitle+" - "+(userBillerAccount.getScheduledDate()+Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase();
            }else{
                txtDate.setVisibility(View.GONE);
            }
            txtSummary.setText(subTitle);

            // INVISIBLE, unlike GONE, keeps the amount view's space, so rows with and without an
            // amount keep the same layout.
            if(userBillerAccount.getAmount() != 0){
                txtAmount.setVisibility(View.VISIBLE);
                txtAmount.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(userBillerAccount.getAmount()));
            }else{
                txtAmount.setVisibility(View.INVISIBLE);
            }
            userbillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the saved amount onto the merchant before opening the payment screen,
                    // so a saved amount of 0 overwrites whatever amount the merchant had.
                    userBillerAccount.getMerchant().setAmount(userBillerAccount.getAmount());
                    openBillPaymentFragment(userBillerAccount);
                }
            });
            layoutUserBills.addView(userbillLayout);


        }
    }
    /**
     * Adds one row for billersList[index], with an empty subtitle. index must be below the list
     * size, and nothing is added without an activity.
     */
    private void addBillerItem(int index){
        if (getActivity() != null) {
            View userbillLayout = null;
            LayoutInflater vi = LayoutInflater.from( getActivity() );
            userbillLayout = vi.inflate(R.layout.home_section_layout_user_bill_item, layoutUserBills, false);
            TextView txtTitle = (TextView) userbillLayout.findViewById(R.id.title);
            TextView txtSummary = (TextView) userbillLayout.findViewById(R.id.summary);
            TextView txtDate = (TextView) userbillLayout.findViewById(R.id.date);
            TextView txtAmount = (TextView) userbillLayout.findViewById(R.id.amount);
            TextView txtLinkLabel = (TextView) userbillLayout.findViewById(R.id.link_pay_label);
            final LinearLayout linkPay = (LinearLayout) userbillLayout.findViewById(R.id.link_pay);

            txtTitle.setTypeface(tf);
            txtSummary.setTypeface(tfThin);
            txtLinkLabel.setTypeface(tf);
            txtDate.setTypeface(tf);
            txtAmount.setTypeface(tf);

            final Merchant merchant = billersList.get(index);
            txtTitle.setText(merchant.getMerchantName().toUpperCase());

            String subTitle = "";
            if(!merchant.getMerchantImageUrl().equals("")){

            }
            txtSummary.setText(subTitle);

            userbillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Merchants with bill presentment first ask for an account number so the bill
                    // can be fetched. All others go straight to payment using the merchant's
                    // stored account.
                    if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
                        showEnterBillerAccountDialog(merchant);
                    }else{
                        payBill(merchant);
                    }
                }
            });
            layoutUserBills.addView(userbillLayout);


        }
    }

    private void buildUserBillsCard(boolean showUserBills){
        // Sorts the shared static list in place before the first two rows are taken, so the order
        // also changes for any other code reading userBillerAccountsList.
        Collections.sort(userBillerAccountsList, UserBillerAccountsComparator);
        // Clears old rows first so that calling this again replaces the card's contents rather
        // than adding duplicate rows.
        layoutUserBills.removeAllViews();
        if(showUserBills) {
            // Shows at most two entries. With 5 saved accounts only indexes 0 and 1 are added;
            // with 1 account one row is added; with an empty list the card is left empty.
            int numLatestUserBillerAccounts = userBillerAccountsList.size() <= 2 ?
                    userBillerAccountsList.size() : 2;
            for (int i = 0; i < numLatestUserBillerAccounts; i++) {
                addUserBillItem(i);
            }
        }else{
            // Billers are not sorted here, so the first two in billersList order are shown, or
            // fewer if the list is shorter.
            int numBillers = billersList.size() <= 2 ?
                    billersList.size() : 2;
            for (int i = 0; i < numBillers; i++) {
                addBillerItem(i);
            }

        }
    }
    private void openBillPaymentFragment(Recipient selectedUserBillerAccount){
        // The payment screen reads its input from these static fields, so every one of them must
        // be set before startActivity below.
        BillPaymentFragment.selectedUserBillerAccount = selectedUserBillerAccount;
        BillPaymentFragment.selectedMerchant = selectedUserBillerAccount.getMerchant();
        // This writes into the Merchant object held by the recipient, so the change is visible to
        // anything else that holds the same merchant.
        BillPaymentFragment.selectedMerchant.setBillerAccount(selectedUserBillerAccount.getRecipientNumber());
        // A zero amount leaves the merchant's current amount untouched. The row click handler has
        // already copied the amount, including zero, before calling this method.
        if(selectedUserBillerAccount.getAmount() != 0){
            BillPaymentFragment.selectedMerchant.setAmount(selectedUserBillerAccount.getAmount());
        }
        if(selectedUserBillerAccount.getBillReminderID() != 0){
            BillPaymentFragment.selectedMerchant.setBillReminderID(selectedUserBillerAccount.getBillReminderID());
        }

        // Any non-positive scheduled date is passed on as -1. The payBill and PAY-dialog paths
        // pass 0 instead.
        if(selectedUserBillerAccount.getScheduledDate() > 0){
            BillPaymentFragment.scheduledDate = selectedUserBillerAccount.getScheduledDate();
        }else{
            BillPaymentFragment.scheduledDate = -1;
        }
        BillPaymentFragment.recipientAcc = selectedUserBillerAccount.getRecipientNumber();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.saveAcc = Configs.NO_FLAG;
        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);


        getActivity().startActivity(intent);
    }
    /**
     * Asks for the merchant's account number. FETCH BILL validates it and fetches the bill; PAY
     * opens payment with whatever was typed.
     */
    private void showEnterBillerAccountDialog(final Merchant merchant){
        String title = merchant.getMerchantName();
        String summary = "Please enter your Bill "+merchant.getMerchantAccountLabel();
        String accountNumberHint = merchant.getMerchantAccountLabel().toUpperCase();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = null;
        promptsView = li.inflate(R.layout.dialog_view_enter_biller_account, null);

        TextView txtMerchantTitle = (TextView) promptsView
                .findViewById(R.id.merchant_title);
        TextView txtSummary = (TextView) promptsView
                .findViewById(R.id.summary);
        final EditText txtBillerAccount = (EditText) promptsView
                .findViewById(R.id.biller_account);
        final TextView txtBillerAccountLine = (TextView) promptsView
                .findViewById(R.id.biller_account_line);
        TextView txtActionPositive = (TextView) promptsView
                .findViewById(R.id.action_ok);
        TextView txtActionNegative = (TextView) promptsView
                .findViewById(R.id.action_cancel);

        RelativeLayout linkPositiveAction = (RelativeLayout) promptsView
                .findViewById(R.id.link_action_ok);
        RelativeLayout linkNegativeAction = (RelativeLayout) promptsView
                .findViewById(R.id.link_action_cancel);

        final BezelImageView merchantImageView = (BezelImageView) promptsView.findViewById(R.id.merchant_image);

        txtMerchantTitle.setText(title);
        txtSummary.setText(summary);
        txtActionPositive.setText("FETCH BILL");
        txtActionNegative.setText("PAY");
        linkNegativeAction.setVisibility(View.VISIBLE);
        // Only number-type accounts get the numeric keyboard. Other entry types keep the input
        // type from the layout.
        if(merchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER){
            txtBillerAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }


        // Null or empty image URLs skip Picasso and leave the image view as inflated.
        if(merchant.getMerchantImageUrl() != null && !merchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(merchantImageView);
        }

        txtMerchantTitle.setTypeface(tf2);
        txtMerchantTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionPositive.setTypeface(tf);
        txtActionNegative.setTypeface(tf);

        txtSummary.setLineSpacing(0.0f, 1.3f);

        txtBillerAccount.setHint(accountNumberHint);

        alertDialogBuilder.setView(promptsView);
        enterBillerAccountDialog = alertDialogBuilder.create();
        Window window = enterBillerAccountDialog.getWindow();

        WindowManager.LayoutParams lp = enterBillerAccountDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        enterBillerAccountDialog.setCancelable(true);
        enterBillerAccountDialog.setCanceledOnTouchOutside(true);

        linkPositiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so an account of only spaces counts as empty. On either
                // error the dialog stays open, the underline turns red and a toast names the
                // merchant's account label.
                String billerAcc = txtBillerAccount.getText().toString().trim();
                if(billerAcc.equals("")) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter the "+
                            merchant.getMerchantAccountLabel(), Toast.LENGTH_SHORT).show();
                }else{
                    if(!Utils.isValidAccountRef(billerAcc)){
                        txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                        Toast.makeText(getActivity(), "Please enter a valid "+
                                merchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
                    }else {
                        // Dismissed only after validation passes, then the bill is fetched for the
                        // entered account.
                        enterBillerAccountDialog.dismiss();
                        fetchAndPayBill(merchant, billerAcc);
                    }
                }

            }
        });
        linkNegativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAY skips validation. An empty entry keeps the merchant's earlier biller
                // account, but recipientAcc and merchantExtra still receive the typed text, even
                // when empty.
                enterBillerAccountDialog.dismiss();
                String billerAcc = txtBillerAccount.getText().toString().trim();
                if(!billerAcc.equals("")){
                    merchant.setBillerAccount(billerAcc);
                }
                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = billerAcc;
                BillPaymentFragment.merchantExtra = billerAcc;
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;
                Intent intent = new Intent(getActivity(), BillPaymentActivity.class);


                getActivity().startActivity(intent);


            }
        });

        // show it
        enterBillerAccountDialog.show();

        // Added after show(). Any edit resets the underline to the theme colour, which clears the
        // red error state set by FETCH BILL.
        txtBillerAccount.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                txtBillerAccountLine.setBackgroundResource(R.color.theme_color_2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });





    }

    /**
     * Plain execute() runs on AsyncTask's serial executor, so this waits for any earlier serially
     * queued task to finish.
     */
    public void fetchAndPayBill(Merchant merchant, String billerAcc){
        new FetchBillRequestTask(merchant, billerAcc).execute();
    }

    /**
     * Pays with the account already stored on the merchant. No extra data is passed, the date is
     * 0, and the account is marked to be saved.
     */
    private void payBill(Merchant merchant){
        BillPaymentFragment.selectedMerchant = merchant;
        BillPaymentFragment.recipientAcc = merchant.getBillerAccount();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;
        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);


        getActivity().startActivity(intent);
    }
    /**
     * Sets up a thumbnail of the selected image, so that the user is notified of their selection.
     */
    private void loadSelectedRecipientImage(String selectedRecipientImageKey, ImageView lvAvatar) {
        Log.i(">>>>>", ">>>>>"+selectedRecipientImageKey);

            // Thumbnails are decoded at the list item height in pixels, so the image matches one
            // list row.
            ImageLoader mImageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
                @Override
                protected Bitmap processBitmap(Object data) {
                    // This gets called in a background thread and passed the data from
                    // ImageLoader.loadImage().
                    return loadContactPhotoThumbnail((String) data, getImageSize());
                }
            };
            // Add a cache to the image loader
            mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);

            // Load the thumbnail image in the imageResizer object
            mImageLoader.loadImage(selectedRecipientImageKey, lvAvatar);

    }

    /**
     * Gets the list preferred item height.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Decodes and scales a contact's image from a file pointed to by a Uri in the contact's data,
     * and returns the result as a Bitmap. The column that contains the Uri varies according to the
     * platform version.
     *
     * @param photoData For platforms prior to Android 3.0, provide the Contact._ID column value.
     *                  For Android 3.0 and later, provide the Contact.PHOTO_THUMBNAIL_URI value.
     * @param imageSize The desired target width and height of the output image in pixels.
     * @return A Bitmap containing the contact's image, resized to fit the provided image size. If
     * no thumbnail exists, returns null.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {

        // Ensures the Fragment is still added to an activity. As this method is called in a
        // background thread, there's the possibility the Fragment is no longer attached and
        // added to an activity. If so, no need to spend resources loading the contact photo.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor returned from the Contacts
        // Provider doesn't point to an existing file.
        try {
            Uri thumbUri;
            // If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                // For versions prior to Android 3.0, appends the string argument to the content
                // Uri for the Contacts table.
                final Uri contactUri = Uri.withAppendedPath(
                        ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

                // Appends the content Uri for the Contacts.Photo table to the previously
                // constructed contact Uri to yield a content URI for the thumbnail image
                thumbUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
            }
            // Retrieves a file descriptor from the Contacts Provider.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
            // decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
                // to the specified width and height
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
            // opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
            // FileNotFoundException.
            return null;
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    // Also runs after the return inside try, so the descriptor is closed once the
                    // bitmap has been decoded.
                    afd.close();
                } catch (IOException e) {
                    // Closing a file descriptor might cause an IOException if the file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }

        // If the decoding failed, returns null
        return null;
    }

    /**
     * Holds the views of one currency row: code, name and image.
     */
    private class ViewHolder{
        TextView txtCurrencyCode, txtCurrencyName;
        ImageView imgCurrency;
    }


}
