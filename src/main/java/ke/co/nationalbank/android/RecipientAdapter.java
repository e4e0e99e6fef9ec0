/*
 * Binds Recipient rows for a list owned by one of two fragment types; which type depends on the
 * public constructor used. getView fills each row, recycled or new, with a title, a summary and a
 * coloured initial. It also rebinds two click listeners to that row's recipient. A row tap goes
 * through openTransfer, which writes static fields of the mVisa or funds-transfer screen and then
 * starts it. The options link calls back into whichever owner fragment was given. Initial colours
 * come from one shared stack that refills itself when it runs empty.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Rows of saved recipients, for UserRecipientsFragment (transfer recipients) and
 * MvisaSelectPayeeFragment (mVisa payees). The list is kept by reference, so the owner refreshes
 * it with notifyDataSetChanged. A row tap starts a transfer to that recipient; the options link
 * calls the owner's showUserRecipientOptions.
 */
public class RecipientAdapter extends BaseAdapter {

    /**
     * The owner seen as a plain Fragment, used for the activity, the resources and startActivity.
     * It is the same object as whichever of the next two fields is non-null.
     */
    private final Fragment fragment;
    /**
     * Exactly one of these two fields is non-null, set by the public constructor that was called;
     * the options link tests them to choose its callback, and openTransfer tests the mVisa one.
     */
    private final UserRecipientsFragment userRecipientsFragment;
    private final MvisaSelectPayeeFragment mvisaSelectPayeeFragment;
    private final MyApplication app;
    private ArrayList<Recipient> recipients;
    private final Typeface tf, tf2;
    /**
     * Shared by all rows, so the colour a row gets depends on the order of getView calls, not on
     * the recipient shown.
     */
    private final Stack<Integer> stackCircleDrawables = new Stack<>();

    public RecipientAdapter(UserRecipientsFragment userRecipientsFragment, MyApplication app,
                            ArrayList<Recipient> recipients) {
        this(userRecipientsFragment, userRecipientsFragment, null, app, recipients);
    }

    public RecipientAdapter(MvisaSelectPayeeFragment mvisaSelectPayeeFragment, MyApplication app,
                            ArrayList<Recipient> recipients) {
        this(mvisaSelectPayeeFragment, null, mvisaSelectPayeeFragment, app, recipients);
    }

    /**
     * Both public constructors end here. The two typefaces are loaded once from the fragment's
     * assets, so the fragment must already have a context when the adapter is built.
     */
    private RecipientAdapter(Fragment fragment, UserRecipientsFragment userRecipientsFragment,
                             MvisaSelectPayeeFragment mvisaSelectPayeeFragment, MyApplication app,
                             ArrayList<Recipient> recipients) {
        this.fragment = fragment;
        this.userRecipientsFragment = userRecipientsFragment;
        this.mvisaSelectPayeeFragment = mvisaSelectPayeeFragment;
        this.app = app;
        this.recipients = recipients;
        this.tf = Typeface.createFromAsset(fragment.getResources().getAssets(), "fonts/Roboto-Light.ttf");
        this.tf2 = Typeface.createFromAsset(fragment.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public Object getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a recipient.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets a ViewHolder stored in its tag; a recycled view reuses it and skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.recipient_account_item, parent, false);
            holder = new ViewHolder();
            holder.txtImageAlt = (TextView) convertView.findViewById(R.id.image_alt);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.linkOptions = (LinearLayout) convertView.findViewById(R.id.options_link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Recipient recipient = recipients.get(position);
        holder.txtTitle.setTypeface(tf2);
        holder.txtSummary.setTypeface(tf);
        holder.txtImageAlt.setTypeface(tf2);

        String name = recipient.getRecipientName();
        // A name that is null, empty or the literal text "null" counts as missing. In that case
        // the recipient number serves as both the title and the source of the initial.
        boolean hasName = name != null && !name.equals("") && !name.equals("null");
        holder.txtTitle.setText(hasName ? name : recipient.getRecipientNumber());
        holder.txtSummary.setText(recipient.getBank() != null
                ? recipient.getRecipientNumber() + " - " + recipient.getBank().getBankName()
                : recipient.getRecipientNumber());
        String label = hasName ? name : recipient.getRecipientNumber();
        // Takes the first character, upper-cased: the name "jane" gives "J", and with no name the
        // number "5551" gives "5". An empty label gives an empty initial.
        holder.txtImageAlt.setText(label.length() > 0 ? label.substring(0, 1).toUpperCase() : "");
        // Each call pops the next colour, so a row can get a different colour whenever it is bound
        // again.
        holder.txtImageAlt.setBackgroundResource(contactCircleDrawables());

        // Both listeners are set again on every bind, because a recycled row would otherwise still
        // act on the recipient of an earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransfer(recipient);
            }
        });
        holder.linkOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userRecipientsFragment != null) {
                    userRecipientsFragment.showUserRecipientOptions(recipient);
                } else {
                    mvisaSelectPayeeFragment.showUserRecipientOptions(recipient);
                }
            }
        });
        return convertView;
    }

    /**
     * Hands the saved recipient to the transfer screen through its static fields. The recipient
     * is already saved, so saveAcc is NO.
     */
    private void openTransfer(Recipient recipient) {
        Intent intent;
        // An mVisa recipient always takes this path, and so does any recipient in a list owned by
        // MvisaSelectPayeeFragment, whatever its type.
        if (recipient.getType() == Recipient.RECIPIENT_TYPE_MVISA || mvisaSelectPayeeFragment != null) {
            MvisaFundsTransferFragment.saveAcc = Configs.NO_FLAG;
            MvisaFundsTransferFragment.userRecipientID = recipient.getUserRecipientID();
            MvisaFundsTransferFragment.recipientAcc = recipient.getRecipientNumber();
            MvisaFundsTransferFragment.recipientName = recipient.getRecipientName();
            // Clearing the shared static stamp means no value from an earlier mVisa run is left
            // behind in it.
            MvisaFundsTransferFragment.clientStamp = "";
            MvisaServiceActivity.selectedServiceCode = "MVISASENDv2";
            intent = new Intent(fragment.getActivity(), MvisaServiceActivity.class);
        } else {
            FundsTransferActivity.saveAcc = Configs.NO_FLAG;
            // a recipient paid by mobile number is a phone transfer, whose code its saved bank
            // chooses (this bank: IFTMSISDN, another: PLNKA2P)
            FundsTransferActivity.cashTransferType = recipient.sendViaMobileNumber()
                    ? FundsTransferFragment.CASH_TRANSFER_TYPE_MOBILE : UserRecipientsActivity.cashTransferType;
            FundsTransferActivity.userRecipientID = recipient.getUserRecipientID();
            FundsTransferFragment.recipientAcc = recipient.getRecipientNumber();
            FundsTransferFragment.recipientName = recipient.getRecipientName();
            FundsTransferFragment.selectedBank = recipient.getBank();
            FundsTransferFragment.selectedIntermediaryBank = recipient.getIntermediaryBank();
            FundsTransferFragment.selectedRecipientExtra1 = recipient.getRecipientExtra1();
            FundsTransferFragment.selectedRecipientExtra2 = recipient.getRecipientExtra2();
            intent = new Intent(fragment.getActivity(), FundsTransferActivity.class);
        }
        // All static fields are written before startActivity, so they are in place when the new
        // screen is created.
        fragment.startActivity(intent);
    }

    /**
     * Cycles through the seven circle colours used for contact initials.
     */
    private int contactCircleDrawables() {
        // Refills with seven ids only when empty. Stack.pop returns the last id added, so the
        // order handed out is circle_3, circle_6, circle_5, circle_4, circle_7, circle_2,
        // circle_1, and then the stack refills.
        if (stackCircleDrawables.isEmpty()) {
            stackCircleDrawables.add(R.drawable.contact_image_circle_1);
            stackCircleDrawables.add(R.drawable.contact_image_circle_2);
            stackCircleDrawables.add(R.drawable.contact_image_circle_7);
            stackCircleDrawables.add(R.drawable.contact_image_circle_4);
            stackCircleDrawables.add(R.drawable.contact_image_circle_5);
            stackCircleDrawables.add(R.drawable.contact_image_circle_6);
            stackCircleDrawables.add(R.drawable.contact_image_circle_3);
        }
        return stackCircleDrawables.pop();
    }

    private static class ViewHolder {
        TextView txtImageAlt;
        TextView txtTitle;
        TextView txtSummary;
        LinearLayout linkOptions;
    }
}
