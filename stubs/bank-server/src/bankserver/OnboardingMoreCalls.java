package bankserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the bank's server. The onboarding calls after activation: change PIN
 * (PCP, with a service auth code sent by SMS: status 301 then the code), MK wallet registration
 * (MKINREG sends a verification code by SMS, MKVEREG checks it) and the customer info enquiry
 * (CIS). Registration requests for mobile banking (DISCV Registrations/registerCustomer) are
 * ContentMoreCalls'.
 */
final class OnboardingMoreCalls {

    /** The MK verification SMS, in the words SMSReceiverUtils looks for. */
    static final String MK_CODE_TEXT = "KCB M-PESA Verification Code: ";

    private final Bank bank;
    /** MK verification codes sent, by full phone number. */
    private final Map<String, String> mkCodes = new HashMap<>();
    /** Numbers registered on the MK wallet through the app. */
    final Set<String> mkRegistered = new LinkedHashSet<>();

    private OnboardingMoreCalls(Bank bank) {
        this.bank = bank;
    }

    static void register(BankServer server, Bank bank) {
        OnboardingMoreCalls calls = new OnboardingMoreCalls(bank);
        server.on("PCP", calls::changePin, "msisdn", "pin", "new_pin", "svc_auth_code");
        server.on("MKINREG", calls::initiateMkRegistration, "msisdn", "pin");
        server.on("MKVEREG", calls::registerOnMk, "msisdn", "pin", "act_code");
        server.on("CIS", calls::customerInfo, "msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code");
    }

    /**
     * First leg (no svc_auth_ref): checks the current PIN and sends a service auth code (301).
     * Second leg: checks the code, sets the new PIN (a one-time PIN becomes a chosen one) and
     * returns the accounts as the profile fetch does.
     */
    private synchronized Map<String, Object> changePin(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || c.product != 1) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        String newPin = r.get("new_pin");
        if (newPin.length() < 4 || !newPin.matches("[0-9]+")) {
            return BankServer.reply(507, "The new PIN must be at least 4 digits");
        }
        if (r.get("svc_auth_ref").isEmpty()) {
            Bank.ServiceAuth auth = bank.requestServiceAuth(c, "PCP", "change your pin");
            Map<String, Object> reply = BankServer.reply(301, "Enter the authorization code sent to you by SMS");
            reply.put("svc_auth_ref", auth.ref);
            return reply;
        }
        if (!bank.useServiceAuth(c, "PCP", r.get("svc_auth_ref"), r.get("svc_auth_code"))) {
            return BankServer.reply(302, "The authorization code is not valid. Please try again.");
        }
        c.pin = newPin;
        if (Bank.STATUS_ONE_TIME_PIN.equals(c.status)) {
            c.status = Bank.STATUS_ACTIVE;
        }
        Map<String, Object> accounts = new LinkedHashMap<>();
        int i = 1;
        for (Bank.Account a : c.accounts) {
            accounts.put(String.valueOf(i++), Json.obj("accName", a.name, "accNum", a.number,
                    "accType", a.type, "accCur", a.currency));
        }
        Map<String, Object> reply = BankServer.reply(1, "Your PIN has been changed");
        reply.put("accounts", r.encryptForApp(Json.write(accounts)));
        return reply;
    }

    /** Sends the MK verification code by SMS to a number not yet on the wallet. */
    private synchronized Map<String, Object> initiateMkRegistration(Request r) {
        String phone = Bank.fullNumber(r.get("msisdn"), r.get("dial_code"));
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c != null && c.product == 2 || mkRegistered.contains(phone)) {
            return BankServer.reply(2, "The number is already registered on the mobile wallet");
        }
        String code = Crypto.randomDigits(6);
        mkCodes.put(phone, code);
        bank.sendSms(phone, MK_CODE_TEXT + code);
        return BankServer.reply(1, "A verification code has been sent to you by SMS");
    }

    /** Registers the number on the wallet when the code is the one sent to it. */
    private synchronized Map<String, Object> registerOnMk(Request r) {
        String phone = Bank.fullNumber(r.get("msisdn"), r.get("dial_code"));
        String code = mkCodes.get(phone);
        if (code == null || !code.equals(r.get("act_code"))) {
            return BankServer.reply(2, "The verification code is not valid. Please try again.");
        }
        mkCodes.remove(phone);
        mkRegistered.add(phone);
        return BankServer.reply(1, "Your mobile wallet registration has been received and will be completed shortly");
    }

    /** Date of birth and gender of the customer (needs the PIN). */
    private Map<String, Object> customerInfo(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(501, "The number is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("cust_info", Json.obj("dob", c.dob, "gender", c.gender));
        return reply;
    }
}
