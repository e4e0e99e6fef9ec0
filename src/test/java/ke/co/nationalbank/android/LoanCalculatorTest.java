/*
 * Drives the loan calculator, calculators and loan application screens through a simulated device
 * and checks the figures they show, what they save to shared preferences and the requests that
 * reach the bank server supplied by the rule. Each test either starts a screen directly or signs
 * in and opens it from the drawer. It then types into fields by id and reads TextViews back as
 * strings. Several tests set static fields on app classes before a screen starts, because the
 * screens read them when they open. The Pesalink tests edit the server's customer record, or read
 * it back, to see the effect of the menu actions.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/**
 * The loan calculator (home or personal loan), the calculators screen's loan and deposit tabs, and
 * the loan application (lead form) it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorTest {

    /**
     * Supplies the bank server whose customers the tests edit and whose received requests they
     * inspect.
     */
    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    /**
     * Reads the view with this id name as a string; the view must be a TextView, or the cast
     * throws.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Fills the three fields in this order, so results are asserted only after the rate, the last
     * input, is typed.
     */
    private void calculate(String amount, String months, String rate) {
        device.type("amount", amount);
        device.type("duration", months);
        device.type("rate", rate);
    }

    @Test
    public void aPersonalLoanShowsItsMonthlyRepaymentAndIsRemembered() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), LoanCalculatorActivity.class));
        calculate("1000", "12", "12");
        // Matches the annuity formula P*r/(1-(1+r)^-n) with r = 12/100/12 = 0.01 and n = 12:
        // 1000*0.01/(1-1.01^-12) = 88.849, twelve such payments make 1,066.185, and 66.185 of that
        // is interest.
        assertEquals("MONTHLY: 88.849", text("monthly_amount"));
        assertEquals("TOTAL: 1,066.185", text("total_payments"));
        assertEquals("INTEREST: 66.185", text("total_interest"));
        // The saved string joins a loan-type number, the amount, the rate and the months with '*';
        // the home-loan test, with 240 months, shows that the rate comes before the months.
        assertEquals("2*1000.0*12.0*12.0", RuntimeEnvironment.getApplication()
                .getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0).getString("PS_LOAN_CALCULATOR_STR", ""));
    }

    @Test
    public void aRateTypedFromItsDecimalPointIsCalculated() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), LoanCalculatorActivity.class));
        // The rate field first holds only '.', as while a user is still typing, before '.5'
        // replaces it.
        calculate("1000", "12", ".");
        device.type("rate", ".5");
        // A rate of 0.5% a year gives r = 0.005/12, and the same formula yields
        // 1000*r/(1-(1+r)^-12) = 83.559.
        assertEquals("MONTHLY: 83.559", text("monthly_amount"));
    }

    @Test
    public void aHomeLoanFromAPropertyStartsFromItsPrice() {
        // Set before the screen starts, because the test expects the amount field to be filled
        // from this static value rather than typed.
        CalculatorFragment.loanAmount = "2400000";
        device.start(new Intent(RuntimeEnvironment.getApplication(), MortgageLoanCalculatorActivity.class));
        ((android.widget.Spinner) device.find("spinner_loan_types")).setSelection(1);
        // Spinner index 1 is the home loan, which the saved string records as type 1 instead of
        // the personal loan's 2.
        device.settle();
        device.type("duration", "240");
        device.type("rate", "12");
        assertEquals("2,400,000", text("amount"));
        // With r = 0.01 and n = 240: 2,400,000*0.01/(1-1.01^-240) = 26,426.067.
        assertEquals("MONTHLY: 26,426.067", text("monthly_amount"));
        assertEquals("1*2400000.0*12.0*240.0", RuntimeEnvironment.getApplication()
                .getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0).getString("PS_LOAN_CALCULATOR_STR", ""));
    }

    @Test
    public void theCalculatorsScreenHasLoanAndDepositTabsAndThePesalinkMenu() {
        // The menu reads this static flag; with it false, the test expects the link item shown and
        // the delink item hidden.
        FundsTransferFragment.userRegisteredOnPesalink = false;
        // Granted up front, because the permission-denied test shows that this screen finishes
        // without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        device.start(new Intent(RuntimeEnvironment.getApplication(), CalculatorsActivity.class));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("view_pager");
        // Index 0 is the loan tab and index 1 the deposit tab.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("DEPOSIT", pager.getAdapter().getPageTitle(1).toString());
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) device.find("toolbar")).getMenu();
        assertTrue(menu.findItem(R.id.menu_item_link).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_delink).isVisible());
    }

    /** Signs in (not on Pesalink) and opens the calculators from the drawer. */
    private Device calculators() {
        // Both steps come before sign-in for the same reasons as in the direct-start test: the
        // menu reads the flag and the screen needs the contacts permission.
        FundsTransferFragment.userRegisteredOnPesalink = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Device home = ke.co.nationalbank.android.device.Session.signIn(bank.server());
        home.item("left_drawer", 10); // Calculators
        return home;
    }

    @Test
    public void aSavedPesalinkRecipientLeavesALinkedUserTheDelinkMenu() {
        // Marked on the server before sign-in, so the delink item shows even though the static
        // flag is set to false inside calculators().
        bank.server().bank().findCustomer("254712345678", "254").pesalinkRegistered = true;
        Device home = calculators();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) home.find("toolbar")).getMenu();
        assertTrue(menu.findItem(R.id.menu_item_delink).isVisible());
    }

    @Test
    public void theCalculatorsMenuLinksAndDelinksPesalink() {
        Device home = calculators();
        assertTrue(home.current() instanceof CalculatorsActivity);
        // The order matters: the customer must be linked before delinking can be checked.
        String[] items = {"menu_item_link", "menu_item_delink"};
        for (String item : items) {
            home.menu(item);
            // Only linking asks for the terms to be accepted before OK.
            if (item.equals("menu_item_link")) {
                ((android.widget.CheckBox) home.find("checkbox_terms")).setChecked(true);
            }
            home.click("action_ok");
            // Enters the PIN only if the PIN screen appears, so the loop works whether or not an
            // action asks for it.
            ke.co.nationalbank.android.device.Session.pinIfAsked(home);
            // The item name serves as the failure message; after linking the server flag must be
            // true, and after delinking false.
            assertEquals(item, item.equals("menu_item_link"),
                    bank.server().bank().findCustomer("254712345678", "254").pesalinkRegistered);
        }
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) home.find("toolbar")).getMenu();
        // After delinking, the menu offers linking again.
        assertTrue(menu.findItem(R.id.menu_item_link).isVisible());
    }

    @Test
    public void theDepositTabShowsWhatItsFormulaGives() {
        Device home = calculators();
        ((androidx.viewpager.widget.ViewPager) home.find("view_pager")).setCurrentItem(1);
        home.settle();
        android.view.View page = null;
        for (androidx.fragment.app.Fragment f : ((CalculatorsActivity) home.current()).getSupportFragmentManager().getFragments()) {
            // Both tabs are CalculatorFragments with the same field ids, so the deposit page is
            // picked by its position argument and its fields are looked up only within its view.
            if (f instanceof CalculatorFragment && f.getArguments().getInt(CalculatorFragment.ARG_FRAGMENT_POSITION) == 1) {
                page = f.getView();
            }
        }
        String[][] fields = {{"amount", "50000"}, {"duration", "6"}, {"rate", "9"}};
        for (String[] field : fields) {
            ((TextView) page.findViewById(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(field[0], "id", RuntimeEnvironment.getApplication().getPackageName()))).setText(field[1]);
            // Settling after each field lets the page recompute before the next field is set.
            home.settle();
        }
        // the savings account earns simple interest: P * rate / 100 / 12 a month
        assertEquals("MONTHLY: 375", ((TextView) page.findViewById(R.id.monthly_amount)).getText().toString());
        // For 50,000 over 6 months at 9%, 375 a month times 6 is 2,250 interest, which added to
        // the principal gives 52,250.
        assertEquals("TOTAL: 52,250", ((TextView) page.findViewById(R.id.total_payments)).getText().toString());
        assertEquals("INTEREST: 2,250", ((TextView) page.findViewById(R.id.total_interest)).getText().toString());
    }

    @Test
    public void withoutTheContactsPermissionTheCalculatorsScreenCloses() {
        CalculatorsActivity screen = (CalculatorsActivity) device.start(
                new Intent(RuntimeEnvironment.getApplication(), CalculatorsActivity.class));
        screen.onRequestPermissionsResult(CalculatorsActivity.PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE,
                new String[] {android.Manifest.permission.READ_CONTACTS}, new int[] {-1});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void applyingFromTheCalculatorOffersTheLoanTypes() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), LoanCalculatorActivity.class));
        calculate("250000", "24", "13");
        device.click("link_apply_now");
        assertTrue(device.current() instanceof RequestLoanActivity);
        assertEquals("250,000", text("amount"));
        device.click("loan_type_holder");
        android.widget.ListView types = (android.widget.ListView) device.find("list_profile");
        // Header rows are skipped, so only the two loan types are counted.
        assertEquals(2, types.getAdapter().getCount() - types.getHeaderViewsCount());
        // Position headers+1 is the second loan type, the home loan.
        types.getAdapter().getView(types.getHeaderViewsCount() + 1, null, types).performClick();
        device.settle();
        assertEquals("Home Loan", text("loan_type_summary"));
        assertEquals(CalculatorFragment.LOAN_TYPE_MORTGAGE, RequestLoanFragment.loanTypeID);
        // the lead form: a name the rules refuse sends nothing, then the application reaches the bank
        device.type("duration", "24");
        device.type("name", "@@");
        device.type("phone_number", "0712345678");
        device.type("email", "jane@example.com");
        // The name '@@' fails validation, so a toast appears and the server has still received no
        // request, neither from the calculator nor from this form.
        device.click("link_submit");
        assertEquals("Please enter a valid name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, bank.server().requests().size());
        device.type("name", "Jane Wanjiku");
        device.click("link_submit");
        bankserver.Request lead = bank.server().requests().get(0);
        // The lead goes out as a registerCustomer task with reg_type 3, and the chosen loan type
        // travels in the id_no field.
        assertEquals("registerCustomer 3 Jane Wanjiku Home Loan", lead.get("task") + " " + lead.get("reg_type")
                + " " + lead.get("names") + " " + lead.get("id_no"));
        // The narration repeats the grouped amount carried over from the calculator, plus the
        // typed duration.
        assertEquals("Amount: 250,000, Duration: 24 months", lead.get("narration"));
        String reply = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(reply, reply.startsWith("Thank you Jane Wanjiku."));
    }
}
