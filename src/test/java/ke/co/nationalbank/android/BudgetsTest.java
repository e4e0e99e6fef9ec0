/*
 * Covers the account statement by month, the dashboard's spending tracker, budgets per category
 * and the PDF export. Checks read list adapters, chart data, labels and the server's last request.
 * A @Before signs in for every test. openFromDrawer opens a drawer entry and clears up to three
 * PIN prompts. spentTodayThenSummary posts a 900 debit on the server and then opens the account
 * summary, so the tracker has spending for the current month. Several tests first set static
 * fields of app classes (reloadOnResume, userAccount, statementPeriod, lstCategoryBudgets), which
 * the screens read when they start.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** The account statement by month with its money in and out; a monthly budget set per category; the PDF export. */
@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

    @Rule
    public BankRule bank = new BankRule();

    /**
     * The signed-in device, set afresh before every test by signIn().
     */
    private Device device;

    @Before
    public void signIn() {
        device = Session.signIn(bank.server());
    }

    @Test
    public void theStatementListsTheAccountsMonthsWithMoneyInAndOut() {
        // the account summary's first account row opens its statement
        ExpenseTrackerFragment.reloadOnResume = false; // a static an earlier dashboard may have left set
        openFromDrawer(0);
        ((android.view.ViewGroup) device.find("layout_account_balances")).getChildAt(0).performClick();
        // settle lets the row click open the statement; pinIfAsked enters the PIN only if a PIN
        // screen came up.
        device.settle();
        Session.pinIfAsked(device);
        assertTrue(device.current() instanceof AnalyticsActivity);
        ListView months = (ListView) device.find("listView");
        // Header views are subtracted so only month rows count: one month with activity.
        assertEquals(1, months.getAdapter().getCount() - months.getHeaderViewsCount());
        MonthActivity may = (MonthActivity) months.getAdapter().getItem(months.getHeaderViewsCount());
        // That month's totals are 52,000 in and 6,750 out, and the statement's last request was
        // STATS.
        assertEquals(52000.0, may.getTotalCredits(), 0.001);
        assertEquals(6750.0, may.getTotalDebits(), 0.001);
        assertEquals("STATS", bank.server().requests().get(bank.server().requests().size() - 1).svcCode());

        // the month's debit pie opens the month's money out
        android.widget.ExpandableListView pies = (android.widget.ExpandableListView) device.find("transactions_list");
        // The group view is built through the adapter with the list as parent and its debit pie
        // clicked, so the click does not depend on the list having laid it out.
        pies.getExpandableListAdapter().getGroupView(0, false, null, pies).findViewById(R.id.pie_chart_debit).performClick();
        device.settle();
        assertTrue(device.current() instanceof TransactionsActivity);
        ListView out = (ListView) device.find("list");
        // Three money-out rows, each checked below to be a debit; the label must then match the
        // month's 6,750 debit total.
        assertEquals(3, out.getAdapter().getCount() - out.getHeaderViewsCount());
        for (int i = out.getHeaderViewsCount(); i < out.getAdapter().getCount(); i++) {
            assertEquals(Transaction.TRANSACTION_TYPE_DEBIT, ((Transaction) out.getAdapter().getItem(i)).getType());
        }
        assertEquals("KES 6,750", ((android.widget.TextView) device.find("amount_debit")).getText().toString());
    }

    @Test
    public void theSixMonthChoiceAsksTheBankForSixMonths() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // AnalyticsActivity takes its account and period from these statics: the user's first
        // account and period 1.
        AnalyticsFragment.userAccount = app.getUser_2().getUserAccounts().get(0);
        AnalyticsFragment.statementPeriod = 1;
        device.start(new Intent(app, AnalyticsActivity.class));
        Session.pinIfAsked(device);
        device.click("link_filter_click");
        ListView choices = (ListView) device.find("list");
        // The third choice (index 2) is built through getView so its own click listener runs on
        // performClick.
        android.view.View six = choices.getAdapter().getView(2, null, choices);
        assertEquals("SIX MONTHS", ((android.widget.TextView) six.findViewById(R.id.title)).getText().toString());
        six.performClick();
        device.settle();
        Session.pinIfAsked(device);
        bankserver.Request stats = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("STATS", stats.svcCode());
        // For SIX MONTHS the STATS request carries period "3", not 6.
        assertEquals("3", stats.get("period"));
    }

    @Test
    public void aMonthlyBudgetIsSetPerCategory() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // the categories as the spending tracker's fetch leaves them
        DashboardActivity.lstCategoryBudgets = Utils.constructTransactionCategoriesArray(app);
        SetBudgetsActivity screen = (SetBudgetsActivity) device.start(new Intent(app, SetBudgetsActivity.class));
        ListView rows = (ListView) device.find("listview");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (((android.widget.TextView) row.findViewById(R.id.title)).getText().toString().contains("UTILITIES")) {
                ((android.widget.EditText) row.findViewById(R.id.recipient_acc)).setText("4500");
            }
        }
        // Saving sends EXPENSESETBUDGET; the budgets field holds JSON with the category and amount
        // as strings, "2" and "4500.0", and the reply status must be 1.
        device.click("saveBudget");
        bankserver.Request save = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("EXPENSESETBUDGET", save.svcCode());
        assertEquals(1, ((Number) save.reply.get("status")).intValue());
        org.junit.Assert.assertTrue(save.get("budgets"), save.get("budgets").contains("{\"cat\":\"2\",\"amt\":\"4500.0\"}"));
        // After a successful save the screen is closing or already gone.
        org.junit.Assert.assertTrue(screen.isFinishing() || screen.isDestroyed());
    }

    private void openFromDrawer(int item) {
        ((ListView) device.find("left_drawer")).performItemClick(null, item, item);
        // The drawer item is clicked by position with a null view; settle lets the new screen
        // start.
        device.settle();
        // At most three PIN entries, stopping as soon as the current screen is no longer the PIN
        // screen.
        for (int i = 0; i < 3 && device.current() instanceof PasscodeActivity; i++) {
            Session.enterPin(device, Session.PIN);
        }
    }

    /** The customer paid an electricity token today; then the account summary fetches the spending. */
    private void spentTodayThenSummary() {
        bankserver.Bank b = bank.server().bank();
        // Books -900 on account 1100123456 with a narration, a service code and a reference; the
        // narration is what the category's expense list shows later.
        b.post(b.findCustomer(Session.PHONE, "254").account("1100123456"), -900, "KPLC PREPAID 37145678901", "BPS", "BPS900");
        ExpenseTrackerFragment.reloadOnResume = false; // a static an earlier dashboard may have left set
        openFromDrawer(0);
    }

    @Test
    public void aTappedSpendingCategoryOpensThatCategorysExpenses() {
        spentTodayThenSummary();
        device.back();
        // Drawer item 5 opens SpendingActivity for this month's spending.
        openFromDrawer(5);
        assertTrue(device.current() instanceof SpendingActivity);
        ListView categories = (ListView) device.find("list");
        assertEquals(1, categories.getAdapter().getCount() - categories.getHeaderViewsCount());
        TransactionCategory utilities = (TransactionCategory) categories.getAdapter().getItem(categories.getHeaderViewsCount());
        // The only category with spending is id 2, holding exactly the 900 posted.
        assertEquals(2, utilities.getCategoryID());
        assertEquals(900.0, utilities.getTotalExpense(), 0.001);
        device.item("list", categories.getHeaderViewsCount());
        assertTrue(device.current() instanceof AccountActivityListActivity);
        // The tapped category is handed to the next screen through a static field, read here.
        assertEquals(2, AccountActivityListFragment.transactionCategory.getCategoryID());
        ListView rows = (ListView) device.find("list");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("KPLC PREPAID 37145678901", ((AccountActivity) rows.getAdapter().getItem(0)).getNarration());
    }

    @Test
    public void theTrackerPlotsEachCategorysSpendingByMonth() {
        spentTodayThenSummary();
        device.click("budget");
        android.view.View tracker = device.find("budget_frag");
        tracker.findViewById(R.id.line_chart_image_link).performClick();
        device.settle();
        com.github.mikephil.charting.charts.LineChart chart = tracker.findViewById(R.id.line_chart);
        // one line for the one category spent on this month, a point per month, newest first
        assertEquals(java.util.List.of(Utils.getSpendingMonthDateKeysAndLabels().get(0),
                Utils.getSpendingMonthDateKeysAndLabels().get(1), "2024-05"), chart.getData().getXVals());
        assertEquals(1, chart.getData().getDataSets().size());
        java.util.List<Float> plotted = new java.util.ArrayList<>();
        for (com.github.mikephil.charting.data.Entry e : chart.getData().getDataSets().get(0).getEntries()) {
            plotted.add(e.getVal());
        }
        // Entry values follow the labels: 900 this month, 0 the month before, and 1,500 for the
        // third month.
        assertEquals(java.util.List.of(900f, 0f, 1500f), plotted);
        assertEquals("KES 900", ((android.widget.TextView) tracker.findViewById(R.id.label_total_expense)).getText().toString());
    }

    private android.view.View categoryRow(android.view.View tracker, String name) {
        android.view.ViewGroup rows = tracker.findViewById(R.id.layout_expense_categories);
        android.view.View found = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView my = rows.getChildAt(i).findViewById(R.id.my);
            if (my != null && name.equals(my.getText().toString())) {
                // A second row with the same name fails the test: each category must appear once.
                assertTrue("one row per category", found == null);
                found = rows.getChildAt(i);
            }
        }
        // Returns null when no row shows that name.
        return found;
    }

    private String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBudgetSetFromTheTrackerIsShownAgainstThePeriodsSpending() {
        spentTodayThenSummary();
        device.click("budget");
        android.view.View tracker = device.find("budget_frag");
        // the seeded 3,000 utilities budget against the 900 spent this month
        android.view.View utilities = categoryRow(tracker, "BILLS & UTILITIES");
        assertEquals("KES 900", text(utilities, R.id.expenses_total));
        // The row sets the 900 spent against the 3,000 budget.
        assertEquals("3,000", text(utilities, R.id.budget_total));

        tracker.findViewById(R.id.cretabudget).performClick();
        device.settle();
        assertTrue(device.current() instanceof SetBudgetsActivity);
        ListView rows = (ListView) device.find("listview");
        // each category once, however often the spending was fetched
        assertEquals(Utils.constructTransactionCategoriesArray((MyApplication) RuntimeEnvironment.getApplication()).size(),
                rows.getAdapter().getCount());
        // Only the UTILITIES row gets an amount; the other rows keep theirs.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.title).contains("UTILITIES")) {
                ((android.widget.EditText) row.findViewById(R.id.recipient_acc)).setText("4500");
            }
        }
        device.click("saveBudget");
        device.settle();
        assertTrue(device.current() instanceof DashboardActivity);
        tracker = device.find("budget_frag");
        // After saving, the dashboard is current again and the tracker view is looked up anew: the
        // row now shows 4,500, and the last request sent category 2 at 4500.0.
        assertEquals("4,500", text(categoryRow(tracker, "BILLS & UTILITIES"), R.id.budget_total));
        assertTrue(bank.server().requests().get(bank.server().requests().size() - 1).get("budgets")
                .contains("{\"cat\":\"2\",\"amt\":\"4500.0\"}"));

        // last month: today's spending is not in it, the budget still is
        tracker.findViewById(R.id.spending_period_holder).performClick();
        device.settle();
        ListView periods = (ListView) device.find("list");
        // Index 1 of the period list is chosen and clicked through its built view.
        periods.getAdapter().getView(1, null, periods).performClick();
        device.settle();
        tracker = device.find("budget_frag");
        // Nothing was spent in that month, so both the total and the row read KES 0, while the
        // budget itself is kept.
        assertEquals("KES 0", ((android.widget.TextView) tracker.findViewById(R.id.label_total_expense)).getText().toString());
        assertEquals("KES 0", text(categoryRow(tracker, "BILLS & UTILITIES"), R.id.expenses_total));
    }

    /** The next intent the app handed to another app, once its background work is done. */
    private Intent handedOut() throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
        // round so results posted back from the export's background work run; returns null on
        // timeout.
        for (int i = 0; i < 200; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void theSpendingSummaryIsExportedAsAPdfToOpenOrEmail() throws Exception {
        spentTodayThenSummary();
        device.click("budget");
        // the export menu is tapped directly: Device.settle would take the chooser (an intent for other apps) away
        org.robolectric.shadows.ShadowActivity dashboard = org.robolectric.Shadows.shadowOf(device.current());
        // clickMenuItem calls the activity's options-menu handler directly for the export item.
        dashboard.clickMenuItem(R.id.action_export_pdf);
        Intent chooser = handedOut();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        java.io.File[] files = RuntimeEnvironment.getApplication()
                .getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS).listFiles();
        // Exactly one file in the documents folder, starting with the four bytes %PDF read as
        // US-ASCII.
        assertEquals(1, files.length);
        byte[] pdf = java.nio.file.Files.readAllBytes(files[0].toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
        assertEquals("File saved at " + files[0].getAbsolutePath(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The viewer gets a content URI under the app's file provider authority, not a file path.
        assertEquals("ke.co.nationalbank.android.fileprovider", view.getData().getAuthority());

        dashboard.clickMenuItem(R.id.action_email_pdf);
        // The email item also hands out a chooser; its inner intent is the send, with a PDF type
        // and a dated subject prefix.
        Intent send = handedOut().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Account Summary & Spending - "));
    }

    @Test
    public void aFailedBalancesFetchOffersARetryAndFetchesNoSpending() {
        // Points bank.live.url at port 1 on localhost, where the balances fetch fails and the
        // error dialog appears.
        System.setProperty("bank.live.url", "https://localhost:1/");
        ExpenseTrackerFragment.reloadOnResume = false;
        openFromDrawer(0);
        android.widget.TextView summary = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.summary);
        assertEquals("Sorry, we could not process your request.", summary.getText().toString());
        // After the failed fetch no TRXFTCH request may have been recorded.
        for (bankserver.Request r : bank.server().requests()) {
            assertTrue(!"TRXFTCH".equals(r.svcCode()));
        }
    }
}
