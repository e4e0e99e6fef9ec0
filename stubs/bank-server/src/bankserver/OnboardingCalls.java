// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The calls of the app's start and activation: device check (CHROOT), product check (CCP), app
 * key (APPK), activation request (PACT, sends the activation SMS) and profile fetch (PESv2, checks
 * the code from that SMS). Statuses as ActivationFragment handles them.
 */
final class OnboardingCalls {

    private final Bank bank;

    private OnboardingCalls(Bank bank) {
        this.bank = bank;
    }

    static void register(BankServer server, Bank bank) {
        OnboardingCalls calls = new OnboardingCalls(bank);
        server.on("CHROOT", calls::checkRootDevice);
        server.on("CCP", calls::checkCustomerProduct);
        server.on("APPK", calls::fetchAppKey);
        server.on("PACT", calls::activateCustomer, "msisdn", "pin");
        server.on("PESv2", calls::fetchProfileAccounts, "msisdn", "pin", "act_code");
    }

    /**
     * Judges the device from the SafetyNet attestation when one is sent (its payload's
     * basicIntegrity and ctsProfileMatch); without one there is nothing against the device.
     */
    private Map<String, Object> checkRootDevice(Request r) {
        String jws = r.get("jws");
        if (jws.isEmpty()) {
            return BankServer.reply(1, "Device check passed");
        }
        String[] parts = jws.split("\\.");
        try {
            Map<String, Object> payload = Bank.map(Json.parse(new String(
                    Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)));
            if (Boolean.TRUE.equals(payload.get("basicIntegrity")) && Boolean.TRUE.equals(payload.get("ctsProfileMatch"))) {
                return BankServer.reply(1, "Device check passed");
            }
        } catch (RuntimeException e) {
            return BankServer.reply(2, "The device check could not be read. Please try again.");
        }
        return BankServer.reply(2, "This device failed the security check and can't be used for mobile banking.");
    }

    /** Which product the number has, with a fresh app key and the customer's user key. */
    private Map<String, Object> checkCustomerProduct(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        Map<String, Object> reply;
        if (c == null) {
            reply = BankServer.reply(701, "The number is not registered for mobile banking");
        } else if (Bank.STATUS_BLOCKED.equals(c.status)) {
            reply = BankServer.reply(502, "Your mobile banking profile is blocked. Please contact the bank.");
            reply.put("message", "CUSTOMER_BLOCKED");
        } else if (c.product == 2) {
            reply = BankServer.reply(716, "The number is registered for the mobile wallet");
        } else {
            reply = BankServer.reply(715, "The number is registered for mobile banking");
        }
        return withKeys(reply, r, c);
    }

    /** Keys for a user who goes on without activating. */
    private Map<String, Object> fetchAppKey(Request r) {
        return withKeys(BankServer.reply(1, "Success"), r, null);
    }

    private Map<String, Object> withKeys(Map<String, Object> reply, Request r, Bank.Customer c) {
        reply.put("appk", bank.issueAppKey(r.get("imsi")).sealed());
        reply.put("userk", bank.userKey(c).sealed());
        return reply;
    }

    /** Checks number and PIN, then sends the activation code by SMS (1, or 505 on a one-time PIN). */
    private Map<String, Object> activateCustomer(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || c.product != 1) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return pinFailure(pinStatus);
        }
        bank.startActivation(c, r.get("phone_id"));
        if (Bank.STATUS_ONE_TIME_PIN.equals(c.status)) {
            return BankServer.reply(505, "Activation code sent. You will be asked to change your one time PIN.");
        }
        return BankServer.reply(1, "Activation code sent by SMS");
    }

    /** With the code from the activation SMS: activates the device and returns the profile. */
    private Map<String, Object> fetchProfileAccounts(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || c.product != 1) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return pinFailure(pinStatus);
        }
        if (!bank.completeActivation(c, r.get("phone_id"), r.get("act_code"))) {
            return BankServer.reply(506, "The activation code is not valid for this phone. Please request a new one.");
        }
        Map<String, Object> accounts = new LinkedHashMap<>();
        int i = 1;
        for (Bank.Account a : c.accounts) {
            accounts.put(String.valueOf(i++), Json.obj("accName", a.name, "accNum", a.number,
                    "accType", a.type, "accCur", a.currency));
        }
        Map<String, Object> reply = BankServer.reply(1, c.name + "*" + c.email);
        reply.put("status_desc", "Profile fetched");
        reply.put("accounts", r.encryptForApp(Json.write(accounts)));
        reply.put("top", c.topServices);
        return reply;
    }

    static Map<String, Object> pinFailure(int status) {
        switch (status) {
            case 502:
                return BankServer.reply(502, "Your mobile banking profile is blocked. Please contact the bank.");
            case 504:
                return BankServer.reply(504, "Too many wrong PIN attempts. Your profile has been blocked.");
            default:
                return BankServer.reply(503, "The PIN you entered is not correct");
        }
    }
}
