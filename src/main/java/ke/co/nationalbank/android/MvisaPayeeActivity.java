/*
 * Hosts the mVisa payee screens in one of three modes, chosen by the static selectedOption, which
 * callers must set before the activity starts. The send-money mode attaches both the select-payee
 * and enter-account fragments and shows two links; toggleVisibleFragment swaps which holder is
 * visible and restyles the links. The payee-list and add-payee modes attach a single fragment and
 * hide both links. Other code can set the static finishOnResume flag to close this screen the next
 * time it returns to the foreground, and each mode sets its own action bar title.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MvisaPayeeActivity extends AppCompatActivity {
    /**
     * The mode values are plain, non-final static ints that are compared against selectedOption
     * with ==.
     */
    public static int OPTION_SELECT_OR_ENTER_PAYEE_AND_SEND_MONEY = 1;
    public static int OPTION_SHOW_PAYEE_LIST = 2;
    public static int OPTION_ADD_PAYEE = 3;
    /**
     * This is read only in onCreate. A value other than 1, 2 or 3 attaches no fragment, leaves
     * both links visible and sets a null title.
     */
    public static int selectedOption;
    private TextView txtSelectPayee;
    private TextView txtEnterPayee;
    private RelativeLayout linkSelectPayee;
    private RelativeLayout linkEnterPayee;
    private RelativeLayout layoutSelectPayee;
    private RelativeLayout layoutEnterPayee;
    private String title;
    private MyApplication app;
    /**
     * This is a one-shot request, because onResume clears it before finishing. It is static, so it
     * outlives the instance that set it.
     */
    public static boolean finishOnResume;

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour set on the next line only takes effect once the window draws the
        // system bar backgrounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mvisa_color_darker));
        app = (MyApplication) getApplication();
        setContentView(R.layout.mvisa_payee_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.mvisa_color);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow this enables is handled in onOptionsItemSelected, which closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        layoutSelectPayee = findViewById(R.id.select_payee_fragment_holder);
        layoutEnterPayee = findViewById(R.id.enter_payee_fragment_holder);
        linkSelectPayee = findViewById(R.id.mvisa_select_payee_link);
        linkEnterPayee = findViewById(R.id.mvisa_enter_payee_link);
        txtSelectPayee = findViewById(R.id.select_payee_link);
        txtEnterPayee = findViewById(R.id.enter_payee_link);


        // Both fragments are created in every mode, but only those committed below are used.
        MvisaSelectPayeeFragment selectPayeeFragment = MvisaSelectPayeeFragment.create();
        FundsTransferEnterAccountFragment enterAccountFragment = FundsTransferEnterAccountFragment.create();
        // Both links start visible. The single-fragment modes hide them again.
        linkSelectPayee.setVisibility(View.VISIBLE);
        linkEnterPayee.setVisibility(View.VISIBLE);


        if (selectedOption == OPTION_SELECT_OR_ENTER_PAYEE_AND_SEND_MONEY) {

            // Both holders get a fragment in this mode so the links can switch between them later
            // without another fragment transaction. A payee entered here is sent by mVisa.
            FundsTransferEnterAccountFragment.requestType = FundsTransferEnterAccountFragment.REQUEST_TYPE_MVISA;
            getSupportFragmentManager().beginTransaction().replace(R.id.select_payee_fragment_holder, selectPayeeFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.enter_payee_fragment_holder, enterAccountFragment).commit();
            // Send-money mode opens on the select-payee side.
            toggleVisibleFragment(0);

            title = "Send Money";


        } else if (selectedOption == OPTION_SHOW_PAYEE_LIST) {
            // Only the select holder gets a fragment, so both links are hidden to stop a switch to
            // the empty enter holder.
            getSupportFragmentManager().beginTransaction().replace(R.id.select_payee_fragment_holder, selectPayeeFragment).commit();
            layoutSelectPayee.setVisibility(View.VISIBLE);
            layoutEnterPayee.setVisibility(View.GONE);
            linkEnterPayee.setVisibility(View.GONE);
            linkSelectPayee.setVisibility(View.GONE);

            title = "Payee List";

        } else if (selectedOption == OPTION_ADD_PAYEE) {
            // This is the mirror of the payee-list mode: only the enter holder is filled and
            // shown.
            getSupportFragmentManager().beginTransaction().replace(R.id.enter_payee_fragment_holder, enterAccountFragment).commit();
            layoutEnterPayee.setVisibility(View.VISIBLE);
            layoutSelectPayee.setVisibility(View.GONE);
            linkSelectPayee.setVisibility(View.GONE);
            linkEnterPayee.setVisibility(View.GONE);

            title = "Add Payee";

        }
        // Listeners are attached in every mode, but they only have an effect in send-money mode,
        // where the links are visible.
        setClickListeners();
        actionBar.setTitle(title);

    }

    /**
     * An index of 1 shows the enter-payee side and any other value shows the select side. Each
     * call sets holder visibility, link backgrounds and text colours together, so the selected
     * link always has white text and the other has the default client colour.
     */
    private void toggleVisibleFragment(int selectedIndex) {
        if (selectedIndex == 1) { // entering payee is the one selected
            layoutEnterPayee.setVisibility(View.VISIBLE);
            layoutSelectPayee.setVisibility(View.GONE);

            linkEnterPayee.setBackgroundResource(R.drawable.card_bg_mvisa_payee_fragment_selected);
            linkSelectPayee.setBackgroundResource(R.drawable.card_bg_mvisa_payee_fragment_not_selected);

            txtSelectPayee.setTextColor(getResources().getColor(R.color.client_default_color));
            txtEnterPayee.setTextColor(getResources().getColor(android.R.color.white));

        } else {
            layoutSelectPayee.setVisibility(View.VISIBLE);
            layoutEnterPayee.setVisibility(View.GONE);

            linkSelectPayee.setBackgroundResource(R.drawable.card_bg_mvisa_payee_fragment_selected);
            linkEnterPayee.setBackgroundResource(R.drawable.card_bg_mvisa_payee_fragment_not_selected);

            txtEnterPayee.setTextColor(getResources().getColor(R.color.client_default_color));
            txtSelectPayee.setTextColor(getResources().getColor(android.R.color.white));

        }
    }


    private void setClickListeners() {

        linkSelectPayee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibleFragment(0);
            }
        });

        linkEnterPayee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibleFragment(1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this activity rather than navigating to a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            // The static flag is cleared before finishing so that the next instance of this screen
            // does not close itself immediately.
            finishOnResume = false;
            finish();
        }
    }
}
