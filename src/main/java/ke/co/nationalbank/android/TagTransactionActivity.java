/*
 * Hosts TagTransactionFragment under a transparent toolbar with a custom action-bar view and done
 * and cancel links. Every exit except the cancel link goes through pushTagToServerFlag. This
 * covers the up button, the done menu item, the done layout, the separator, the tag link and the
 * back key. If the fragment marked the tag as changed, pushTagToServerFlag raises a static
 * pushTagToServer flag before finishing. The flag is set on TransactionDetailsFragment or on
 * TransactionStatusActivity, chosen by the fragment's serviceCode.
 */
package ke.co.nationalbank.android;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TagTransactionActivity extends AppCompatActivity {

    private RelativeLayout layoutDone;
    private RelativeLayout linkTag;
    private RelativeLayout linkCancel;
    private ActionBar actionBar;
    private TextView txtSeparator;
    private View customActionBarView;
    private TextView txtActionBarTitle;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Drawing the system bar backgrounds has to be enabled for the status bar colour to be
        // applied.
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        setContentView(R.layout.edit_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.transparent);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(tf);
        txtTitle.setText("Tag Transaction");
        txtTitle.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP paints the colour only over the icon's opaque pixels, which tints the up arrow
        // black while keeping its shape.
        drawable.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Custom views are switched off, so the view set below is attached to the action bar but
        // not displayed while this stays false.
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Tag Transaction");
        // The custom view fills the bar and is aligned to the left and centred vertically.
        ActionBar.LayoutParams actionbarParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        actionbarParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        LayoutInflater inflator = getLayoutInflater();
        customActionBarView = inflator.inflate(R.layout.custom_actionbar_tag_transaction, null);
        layoutDone = (RelativeLayout) customActionBarView.findViewById(R.id.layout_done);
        txtActionBarTitle=(TextView)customActionBarView.findViewById(R.id.action_bar_title);
        txtActionBarTitle=(TextView)customActionBarView.findViewById(R.id.action_bar_title);
        txtSeparator=(TextView)customActionBarView.findViewById(R.id.separator);
        txtActionBarTitle.setTypeface(tf); 
        actionBar.setCustomView(customActionBarView, actionbarParams);

        linkTag = (RelativeLayout) findViewById(R.id.link_submit);
        linkCancel = (RelativeLayout) findViewById(R.id.link_cancel);
        
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            TagTransactionFragment tagFragment = TagTransactionFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, tagFragment).commit();
        }

        layoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushTagToServerFlag();
            }
        });
        
        
        txtSeparator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushTagToServerFlag();
            }
        });
        
        linkTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushTagToServerFlag();
            }
        });
        // Cancel finishes without touching the flags, so a changed tag is not signalled to the
        // calling screen.
        linkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The up button is handled the same way as done, so leaving through it still signals a
        // changed tag.
        if (itemId == android.R.id.home) {
            pushTagToServerFlag();
            return true;
        } else if (itemId == R.id.action_done) {
            pushTagToServerFlag();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendGoogleAnalyticsReport() {
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is still raised after the default back handling has run.
        pushTagToServerFlag();
    }

    /**
     * tagChanged is reset before the target flag is set, so exiting through a second path raises
     * nothing again. serviceCode must be non-null whenever tagChanged is true, because equals is
     * called on it.
     */
    private void pushTagToServerFlag() {
        if (TagTransactionFragment.tagChanged) {
            TagTransactionFragment.tagChanged = false;
            if (TagTransactionFragment.serviceCode.equals(ServiceUtils.SERVICE_CODE_TRANSACTION_DETAILS)) {
                TransactionDetailsFragment.pushTagToServer = true;
            } else {
                TransactionStatusActivity.pushTagToServer = true;
            }
        }
        finish();
    }

}
