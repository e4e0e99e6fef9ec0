package ke.co.nationalbank.android.device;

import ke.co.nationalbank.android.HomeActivity;
import ke.co.nationalbank.android.PasscodeActivity;
import ke.co.nationalbank.android.start.Device;

import bankserver.Bank;
import bankserver.BankServer;

/**
 * Signs a customer in the way a new user does: from the launcher through the intro, the tour and
 * activation (phone number, PIN on the keypad, the bank's activation SMS) to the home screen.
 */
public final class Session {

    public static final String PHONE = "712345678";
    public static final String PIN = "1234";

    private Session() {
    }

    /** Activates customer 254712345678 (PIN 1234) and returns the device on the home screen. */
    public static Device signIn(BankServer bank) {
        Device device = submitNumber(PHONE);
        enterPin(device, PIN);
        deliverSms(device, bank);
        if (!(device.current() instanceof HomeActivity)) {
            throw new IllegalStateException("activation ended on " + device.current());
        }
        return device;
    }

    /** Takes a new user from the launcher through the intro and the tour to the activation screen. */
    public static Device toActivation() {
        Device device = new Device(null);
        device.launch();
        device.click("skip");
        device.click("txtskip");
        return device;
    }

    /** Submits a Kenyan phone number on the activation screen. */
    public static Device submitNumber(String phone) {
        Device device = toActivation();
        device.type("phonenumber", phone);
        device.click("signin");
        return device;
    }

    /** Enters the customer's PIN when the app has asked for it. */
    public static void pinIfAsked(Device device) {
        if (device.current() instanceof PasscodeActivity) {
            enterPin(device, PIN);
        }
    }

    /** Taps the PIN on the keypad screen and confirms. */
    public static void enterPin(Device device, String pin) {
        for (char digit : pin.toCharArray()) {
            device.click("number_" + digit + "_holder");
        }
        device.click("go_holder");
    }

    /** The SMS the bank has sent arrive on the phone. */
    public static void deliverSms(Device device, BankServer bank) {
        for (Bank.Sms sms : bank.takeOutbox()) {
            System.out.println("sms from " + sms.sender + ": " + sms.body);
            device.sms(sms.sender, sms.body);
        }
    }
}
