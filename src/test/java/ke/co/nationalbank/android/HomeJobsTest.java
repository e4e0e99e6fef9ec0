/*
 * Robolectric tests of what the signed-in home screen leads to: the shortcuts, the most-used
 * service list after an airtime purchase, a bill paid from the bills card, the drawer's screens,
 * the banking services menu, the update dialog, the quick cheque and card services, the profile
 * page's links, and its photos. backHome and the similar loop in the services test finish
 * activities until a given screen is current again. last and the loops over requests read the
 * newest logged request with a service code. request drives one quick service through its spinner,
 * PIN and result dialog, and photo writes the image files that the picker and camera results point
 * at.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** The home screen's jobs: shortcuts and most-used services. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Rule
    public BankRule bank = new BankRule();

    /**
     * Settling after each finish lets the activity below resume and become current.
     */
    private static void backHome(Device device) {
        while (!(device.current() instanceof HomeActivity)) {
            device.current().finish();
            device.settle();
        }
    }

    @Test
    public void theShortcutsAndMyMostUsedServiceOpenTheirScreens() {
        Device device = Session.signIn(bank.server());
        // links[i] must open screens[i]; the link name is the assertion message, so a failure
        // shows which shortcut opened the wrong screen.
        String[] links = {"top_service_link_2", "top_service_link_3", "top_service_link_4",
                "top_service_link_22", "top_service_link_7", "top_service_link_33", "top_service_link_44"};
        Class<?>[] screens = {UserBillerAccountsActivity.class, UserRecipientsActivity.class, MPESAActivity.class,
                DepositActivity.class, UserSchoolsActivity.class, ToolbarCaptureActivity.class,
                AirtimeActivity.class};
        for (int i = 0; i < links.length; i++) {
            device.click(links[i]);
            assertEquals(links[i], screens[i], device.current().getClass());
            // The last shortcut, airtime, stays open for the purchase below.
            if (i < links.length - 1) {
                backHome(device);
            }
        }
        // airtime for my number: it becomes my most-used service on the home screen
        device.type("amount", "100");
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        backHome(device);
        // the user pulls the home screen down to refresh it
        ((HomeFragment) ((HomeActivity) device.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder)).onRefresh();
        // onRefresh is called directly on the fragment in fragment_holder; settling lets the
        // refresh finish before the list is read.
        device.settle();
        ViewGroup frequent = (ViewGroup) device.find("frequent_transactions_holder");
        // After the single purchase there is one most-used entry, titled "(SELF)".
        assertEquals(1, frequent.getChildCount());
        assertEquals("(SELF)", ((TextView) frequent.getChildAt(0).findViewById(R.id.title)).getText().toString());
        String sent = "";
        for (Request r : bank.server().requests()) {
            // top_services of the newest INIT must start with "ATS," after the purchase.
            sent = r.svcCode().equals("INIT") ? r.get("top_services") : sent;
        }
        assertTrue(sent, sent.startsWith("ATS,"));
        frequent.getChildAt(0).performClick();
        device.settle();
        assertTrue(device.current() instanceof AirtimeActivity);
    }

    @Test
    public void aBillFetchedFromTheHomeBillsCardIsPaid() {
        // a customer with no saved bills: the card offers the billers
        bank.server().bank().findCustomer("254712345678", "254").billAccounts.clear();
        Device device = Session.signIn(bank.server());
        assertEquals("PAY BILL", BillsTest.text(device, "section_name_bills_banner"));
        BillsTest.tap(device, "NAIROBI WATER");
        device.type("biller_account", "2034567");
        device.click("link_action_ok");
        assertTrue(device.current() instanceof BillPaymentActivity);
        // The fetched bill amount, 2350, fills the form.
        assertEquals("2350", BillsTest.text(device, "amount"));
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        String summary = BillsTest.text(device, "status_summary");
        assertTrue(summary, summary.contains("Bill NAIROBI WATER account 2034567. Paid KES 2,350.00"));
        // The balance is 45250.00 minus the 2350 bill; the 0.001 delta allows for double rounding.
        assertEquals(45250.00 - 2350, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }

    @Test
    public void theDrawerOpensSpendingProductsAndCalculators() {
        DashboardActivity.accountActivities.clear(); // no statement fetched yet (a static other tests fill)
        Device device = Session.signIn(bank.server());
        // spending comes from the account summary's statement: the summary opens first
        Class<?>[] screens = {NbkProductsActivity.class, CalculatorsActivity.class, DashboardActivity.class,
                SpendingActivity.class};
        // Positions 9 and 10 open products and calculators, then 5 is tapped twice: the first tap
        // shows the account summary, and the second, after the statement has loaded, opens
        // spending.
        int[] positions = {9, 10, 5, 5};
        for (int i = 0; i < positions.length; i++) {
            ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, positions[i], positions[i]);
            device.settle();
            // Enters the PIN up to three times, stopping once the passcode screen is gone.
            for (int pin = 0; pin < 3 && device.current() instanceof PasscodeActivity; pin++) {
                Session.enterPin(device, Session.PIN);
            }
            assertEquals(screens[i], device.current().getClass());
            backHome(device);
        }
        // the tools' tariff guide link opens the products to apply for (the wallet's menu has the tariffs)
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 12, 12);
        device.settle();
        device.click("tariff_guide_link");
        // The tariff guide link must open ApplyNowActivity.
        assertEquals(ApplyNowActivity.class, device.current().getClass());
    }

    @Test
    public void theBankingServicesMenuOpensEachService() {
        Device device = Session.signIn(bank.server());
        device.click("access_mobile_banking_link");
        assertTrue(device.current() instanceof BankingActivity);
        Class<?>[] screens = {BillPaymentActivity.class, UserBillerAccountsActivity.class, MPESAActivity.class,
                AirtimeActivity.class, UserRecipientsActivity.class, WithdrawActivity.class,
                LoadOtherCardActivity.class, UserSchoolsActivity.class, BillPaymentActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Options are numbered from 1, so option i + 1 matches screens[i]; the first and the
            // ninth both open BillPaymentActivity.
            device.click("link_option_" + (i + 1));
            assertEquals(screens[i], device.current().getClass());
            // Finishes back to the services menu, not to home, so the next option can be tapped.
            while (!(device.current() instanceof BankingActivity)) {
                device.current().finish();
                device.settle();
            }
        }
    }

    @Test
    public void theHomeScreenOffersTheUpdateWhenTheBanksLatestVersionIsNewer() {
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> configs = (java.util.Map<String, Object>) bank.server().bank().content("appConfigs");
        // Sets the bank's latest version one above the app's release number, so the home screen
        // offers the update after sign-in.
        configs.put("latest_version_android", String.valueOf(Configs.APP_RELEASE + 1));
        Device device = Session.signIn(bank.server());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update App", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // not forced: the user may put it off
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.link_action_cancel).getVisibility());
        // action_cancel must close the dialog and leave the user on home.
        device.click("action_cancel");
        assertTrue(!dialog.isShowing() && device.current() instanceof HomeActivity);
    }

    /**
     * The conditional assignment keeps the newest request with this service code, or null if there
     * is none.
     */
    private Request last(String svc) {
        Request found = null;
        for (Request r : bank.server().requests()) {
            found = r.svcCode().equals(svc) ? r : found;
        }
        return found;
    }

    /** Picks a service in the quick services list, then Next (and the PIN when asked). */
    private String request(Device device, int service) {
        ((android.widget.Spinner) device.find("spinner_cheque")).setSelection(service);
        device.settle();
        device.click("next");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        // The dialog is dismissed after its summary is read, so the next request's dialog becomes
        // the latest one.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String summary = ((TextView) dialog.findViewById(R.id.summary)).getText().toString();
        dialog.dismiss();
        device.settle();
        return summary;
    }

    @Test
    public void quickServicesStopAChequeAskItsStatusAndApplyForACard() {
        Device device = Session.signIn(bank.server());
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 2, 2);
        device.settle();
        ((android.widget.Spinner) device.find("spinner_cheque")).setSelection(1);
        device.settle();
        device.type("cheque_number", "000123");
        String stop = request(device, 1);
        assertEquals("000123", last("STPCHK").get("extra"));
        assertTrue(stop, stop.startsWith("Your request for stopping cheque 000123"));
        String status = request(device, 2);
        assertEquals(1, last("CHKSTS").reply.get("status"));
        assertTrue(status, status.startsWith("Cheque "));
        String card = request(device, 3);
        // The card request is sent with req_type "2".
        assertEquals("2", last("CUSTREQ").get("req_type"));
        assertTrue(card, card.startsWith("Your request for service 2"));
    }

    @Test
    public void myProfileLinksPesalinkChangesThePinAndResetsTheApp() {
        Device device = Session.signIn(bank.server());
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 1, 1);
        device.settle();
        assertEquals("REGISTER PESALINK", BillsTest.text(device, "link_pesalink"));
        device.click("link_pesalink");
        ((android.widget.CheckBox) device.find("checkbox_terms")).setChecked(true);
        device.click("action_ok");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertEquals(1, last("PLNKREG").reply.get("status"));
        assertTrue(bank.server().bank().findCustomer("254712345678", "254").pesalinkRegistered);
        assertEquals("DELINK PESALINK", BillsTest.text(device, "link_pesalink"));
        device.click("link_pesalink");
        device.click("action_ok");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertEquals(1, last("PLNKDLNK").reply.get("status"));
        assertTrue(!bank.server().bank().findCustomer("254712345678", "254").pesalinkRegistered);
        assertEquals("REGISTER PESALINK", BillsTest.text(device, "link_pesalink"));
        device.click("link_change_pin");
        assertEquals(ChangePinActivity.class, device.current().getClass());
        backHome(device);
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 1, 1);
        device.settle();
        // Reset app returns to activation and clears the logged-in flag in the app's preferences.
        device.click("link_reset_app");
        device.click("action_ok");
        assertEquals(ActivationActivity.class, device.current().getClass());
        assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0)
                .getBoolean("PS_USER_LOGGED_IN", false));
    }

    /** The phone's gallery or camera: writes a small photo to the file. */
    private static void photo(java.io.File file) throws java.io.IOException {
        // Creates the parent folders first, then writes a 40 by 40 PNG, which the drawer check at
        // the end expects.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void myProfilePhotoIsPickedAndTheBackgroundTakenWithTheCamera() throws Exception {
        Device device = Session.signIn(bank.server());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants the storage and camera permissions and declares a camera feature, so the camera
        // option isn't refused.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 1, 1);
        device.settle();
        ProfileActivity profile = (ProfileActivity) device.current();
        android.content.SharedPreferences prefs = app.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);

        // the profile photo: the picker hands back the chosen image
        device.click("link_change_photo");
        device.click("holder_option_2");
        java.io.File picked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo(picked);
        // receiveResult answers the pending picker request, matched by the chooser intent, with
        // the file's URI; the app then stores the file path.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(android.content.Intent.createChooser(
                new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*"), "Pick a source"),
                android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        device.settle();
        assertEquals(picked.getPath(), prefs.getString("PS_USER_IMAGE_URL", ""));
        assertEquals(android.view.View.VISIBLE, device.find("profile_image").getVisibility());
        assertEquals(android.view.View.GONE, device.find("profile_image_default").getVisibility());

        // the background: the camera writes its photo to the file the app handed it
        org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult(); // the picker's, answered above
        device.click("link_back_photo");
        device.click("holder_option_1");
        // The camera request's EXTRA_OUTPUT must be a content URI; the real file path comes from
        // the preferences entry the app wrote.
        android.net.Uri output = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult()
                .intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        java.io.File taken = new java.io.File(prefs.getString("PS_CAMERA_PHOTO_PATH_JSON", ""));
        photo(taken);
        // The camera result carries no data intent, so the app must rely on the path it saved.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(
                new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), android.app.Activity.RESULT_OK, null);
        device.settle();
        assertEquals(taken.getPath(), prefs.getString("PS_BACK_IMAGE_URL", ""));
        assertEquals(android.view.View.VISIBLE, device.find("backgroundimage").getVisibility());

        // the home drawer shows the new photo
        backHome(device);
        // HomeActivity's static profile image must hold the 40-pixel-wide bitmap written above.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) HomeActivity.imgProfileImage.getDrawable())
                .getBitmap().getWidth());
        assertEquals(picked.getPath(), ((MyApplication) app).getUser_2().getUserImageUrl());
    }
}
