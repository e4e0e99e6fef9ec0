/*
 * Walks through the product screens with a BankRule whose recording bank server lets the tests
 * check the requests the app sent, as well as the views shown. Each test starts a screen directly
 * through Device, then follows clicks and reads the next screen through device.current(). The
 * interest form is set up through static fields on ProductContactMeFragment and
 * ProductContactMeActivity before it starts. The last test sets HomeActivity.userLoggedIn before
 * opening Apply Now, and the products offered are then fetched from the server.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/**
 * Products home with its offers banner, products by category, Biashara Smart packages, Apply Now,
 * and the offers list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Provides bank.server(), whose recorded requests and replies the tests inspect.
     */
    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    @Test
    public void theProductsHomeShowsTheOfferAndACategoryListsItsProducts() {
        // as LoadingActivity's products deep link opens it
        device.start(new Intent(RuntimeEnvironment.getApplication(), NbkProductsSingleViewActivity.class));
        // The banner label comes from the offers the screen fetches, which the FetchOffers request
        // check below confirms.
        assertEquals("Biashara Account", ((TextView) device.find("offers_label")).getText().toString());
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.get("task").equals("FetchOffers")));

        device.click("link_personal_banking");
        assertEquals(ProductsTabbedActivity.class, device.current().getClass());
        ListView list = device.current().findViewById(android.R.id.list);
        // Rows that are not Product are skipped; the collected titles must be exactly these two,
        // in this order.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Product) {
                titles.add(((Product) list.getItemAtPosition(i)).getTitle());
            }
        }
        assertEquals(java.util.Arrays.asList("Current Account", "Savings Account"), titles);
    }

    @Test
    public void theOffersScreenListsTheBanksOffers() {
        // as ToolsActivity opens it
        device.start(new Intent(RuntimeEnvironment.getApplication(), OffersActivity.class));
        ListView list = device.current().findViewById(android.R.id.list);
        // The server supplies two offers; tapping the first row opens its details screen, which
        // shows the same title.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home Loans at 11%", ((Offer) list.getAdapter().getItem(0)).getTitle());
        // The row view is built from the adapter and clicked directly, and settle runs before the
        // current screen is read.
        list.getAdapter().getView(0, null, list).performClick();
        device.settle();
        assertEquals(OfferDetailsActivity.class, device.current().getClass());
        assertEquals("Home Loans at 11%", ((TextView) device.find("event_title")).getText().toString());
    }

    @Test
    public void interestInAProductReachesTheBankAndTheEmailIsRemembered() {
        // as a product's "interested" link opens it
        ProductContactMeFragment.applyNow = false;
        // Set before start: not Apply Now, no amount field, and the product name the form will
        // send.
        ProductContactMeFragment.selectedProduct = "Savings Account";
        ProductContactMeActivity.showAmount = false;
        device.start(new Intent(RuntimeEnvironment.getApplication(), ProductContactMeActivity.class));
        device.type("names", "Jane Wanjiku");
        device.type("phone_number", "0712345678"); // an existing customer may show interest too
        device.type("email_address", "jane@example.com");
        device.click("link_submit");
        // The newest recorded request is the one the submit produced.
        bankserver.Request last = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("registerCustomer", last.get("task"));
        // The product name is carried in the id_no field of the registerCustomer request.
        assertEquals("Savings Account", last.get("id_no"));
        // The reply recorded for that request has STATUS 1.
        assertEquals(1, last.reply.get("STATUS"));
        // read back by the other forms (UserUtils) from the app's preferences
        assertEquals("jane@example.com", RuntimeEnvironment.getApplication()
                .getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0).getString("PS_USER_EMAIL_ADDRESS", ""));
    }

    @Test
    public void aBiasharaSmartPackageAndApplyNowLeadToTheInterestForm() {
        // as the drawer's Products entry opens it
        device.start(new Intent(RuntimeEnvironment.getApplication(), NbkProductsActivity.class));
        // business banking's first category (Micro) has no products: the user is told
        device.click("link_business_banking");
        // showedToast checks for this exact text among the toasts shown.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("We experienced a problem while fetching Micro products"));
        // Going back returns to the products screen, so the Biashara Smart link can be tapped.
        device.back();
        device.click("link_biashara_smart");
        assertEquals(BiasharaSmartTabbedActivity.class, device.current().getClass());
        assertEquals("Up to KES 100,000", ((TextView) device.find("loan")).getText().toString());
        // Tapping interest opens the form, with the package's name already in the static
        // selectedProduct.
        device.click("interested_holder");
        assertEquals(ProductContactMeActivity.class, device.current().getClass());
        assertEquals("Biashara Biashara Smart Lite", ProductContactMeFragment.selectedProduct);

        // Apply Now for a signed-in customer: the products to apply for come from the bank
        HomeActivity.userLoggedIn = true;
        device.start(new Intent(RuntimeEnvironment.getApplication(), ApplyNowActivity.class));
        assertEquals("APPLY NOW", ((TextView) device.find("link_apply_now_label")).getText().toString());
        device.click("link_apply_now");
        assertEquals(ProductContactMeActivity.class, device.current().getClass());
        // The Apply Now path sets the form's applyNow flag.
        assertTrue(ProductContactMeFragment.applyNow);
        // the form's prompt row first, then the bank's two products
        assertEquals(3, ProductContactMeFragment.lstProducts.size());
        // Index 2 is the second product from the bank; the prompt row is at index 0.
        assertEquals("Personal Loan", ProductContactMeFragment.lstProducts.get(2).getTitle());
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.get("task").equals("ApplyNowProducts")));
    }
}
