/*
 * Drives the contacts picker and the country picker under Robolectric through a shared Device
 * helper, then checks the static fields those screens write into the fragments that asked for a
 * pick. Before each test the fake phone contacts are reset and installed again, and the empty-list
 * test clears them after that. Which fragment receives a pick is set through static fields
 * (invokingActivity, invokedByIndicator), and the country list comes from lstCountriesOriginal, so
 * all of these are assigned before device.start. Country filtering is tested both through an
 * ACTION_SEARCH intent and through the toolbar's search view.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renlelix.contacts.ContactsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.PhoneContacts;
import ke.co.nationalbank.android.start.Device;

/** The contacts picker on the device's contacts, and the searchable country picker. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * JUnit makes a new test object for each test method, so every test gets its own Device.
     */
    private final Device device = new Device(null);

    @Before
    public void contacts() {
        // Runs before every test, so each one starts from a reset and install of PhoneContacts
        // rather than from what the previous test left.
        PhoneContacts.reset();
        PhoneContacts.install();
    }

    private ListView list() {
        // Finds the view named "list" on the current screen; the cast assumes that view is a
        // ListView.
        return (ListView) device.find("list");
    }

    private void pick(int row) {
        // Taps the zero-based row of that same "list" view.
        device.item("list", row);
    }

    private Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void airtimePickerHandsTheContactToAirtimeDepositAndMvisa() {
        // Set before the screen starts, because the invoker decides which fragments' static fields
        // receive the picked contact.
        ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_AIRTIME;
        device.start(intent(ContactsListActivity.class));
        // Three installed contacts; row 1 is the second one, whose number and name are asserted
        // below.
        assertEquals(3, list().getAdapter().getCount());
        pick(1);
        // One pick fills three fragments: the number goes to airtime and mVisa, and the name goes
        // to deposit.
        assertEquals("+254 733 444 555", AirtimeFragment.selectedRecipientAcc);
        assertEquals("Brian Otieno", DepositFragment.selectedRecipientName);
        assertEquals("+254 733 444 555", MvisaFundsTransferFragment.recipientAcc);
        assertTrue(MvisaFundsTransferFragment.recipientSelected);
    }

    @Test
    public void noContactsShowsTheEmptyList() {
        // Clearing after the @Before install empties the rows, so the adapter count is zero and
        // the "empty" view shows.
        PhoneContacts.ROWS.clear();
        ContactsListActivity.invokingActivity = ContactsListActivity.INVOKING_ACTIVITY_DEFAULT;
        device.start(intent(ContactsListActivity.class));
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, device.find("empty").getVisibility());
    }

    @Test
    public void countrySearchIntentFiltersThenPicksForWesternUnion() {
        // The screen reads its countries from this static field, so the field is filled before
        // start.
        CountryCodesFragment.lstCountriesOriginal = MSISDNUtils.fetchHomeCountries();
        // With this indicator value, the pick lands in WUReceiveFragment's selectedCountry and
        // countryCodeSelected, as the assertions check.
        CountryCodesFragment.invokedByIndicator = 3;
        Intent search = intent(CountryCodesActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "tanz");
        device.start(search);
        // "tanz" leaves a single match, so row 0 is that country, with code TZ.
        assertEquals(1, list().getAdapter().getCount());
        pick(0);
        assertEquals("TZ", WUReceiveFragment.selectedCountry.getCountryCode());
        assertTrue(WUReceiveFragment.countryCodeSelected);
    }

    @Test
    public void countrySearchWithNoMatchHidesTheList() {
        CountryCodesFragment.lstCountriesOriginal = MSISDNUtils.fetchHomeCountries();
        device.start(intent(CountryCodesActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "zzz"));
        // With no match the list view is set to GONE, not just left with zero rows.
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void dialingCodeIsFormattedWithOrWithoutPlus() {
        // A leading plus is dropped, and a code without one is returned as given.
        assertEquals("254", new Country("KE", "Kenya", "+254").getFormattedDialingCode());
        assertEquals("256", new Country("UG", "Uganda", "256").getFormattedDialingCode());
    }

    @Test
    public void countryTypedInTheMenusSearchFiltersAndClosingItShowsAll() {
        CountryCodesFragment.lstCountriesOriginal = MSISDNUtils.fetchHomeCountries();
        android.app.Activity screen = device.start(intent(CountryCodesActivity.class));
        // The unfiltered count is kept so the test can check that closing the search brings back
        // exactly this many rows.
        int all = list().getAdapter().getCount();
        assertTrue(all > 1);
        android.view.MenuItem search = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.menu_search);
        // The action view is expanded first, so getActionView holds the SearchView whose query is
        // then set without submitting.
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("tanz", false);
        // Runs the pending work on the device before the filtered count is read.
        device.settle();
        assertEquals(1, list().getAdapter().getCount());
        // Collapsing the search view restores the full list.
        search.collapseActionView();
        device.settle();
        assertEquals(all, list().getAdapter().getCount());
    }
}
