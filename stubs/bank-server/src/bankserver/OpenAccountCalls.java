// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opening an account with the phone number (OpenAccountFragment): INOPENACC sends a code by SMS
 * ("... open account ..."), OPENACC checks it and opens the account. A wallet customer (product 2,
 * who has a PIN) becomes a mobile banking customer at once (101: the app goes on to activation);
 * any other number gets an account to be completed at a branch (1).
 */
final class OpenAccountCalls {

    private final Bank bank;
    /** Codes sent, by full phone number. */
    private final Map<String, String> codes = new HashMap<>();

    private OpenAccountCalls(Bank bank) {
        this.bank = bank;
    }

    static void register(BankServer server, Bank bank) {
        OpenAccountCalls calls = new OpenAccountCalls(bank);
        server.on("INOPENACC", calls::initiateOpenAccount, "msisdn", "pin");
        server.on("OPENACC", calls::openAccount, "msisdn", "id_no", "act_code");
    }

    private synchronized Map<String, Object> initiateOpenAccount(Request r) {
        String phone = Bank.fullNumber(r.get("msisdn"), r.get("dial_code"));
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c != null && !c.accounts.isEmpty()) {
            return BankServer.reply(2, "The number " + phone + " already has an account with us. Activate the app.");
        }
        String code = Crypto.randomDigits(6);
        codes.put(phone, code);
        bank.sendSms(phone, "Authorization code to open account is " + code);
        return BankServer.reply(1, "A verification code has been sent to you by SMS");
    }

    private synchronized Map<String, Object> openAccount(Request r) {
        String phone = Bank.fullNumber(r.get("msisdn"), "254");
        if (!r.get("act_code").equals(codes.get(phone))) {
            return BankServer.reply(2, "The verification code is not valid. Please try again.");
        }
        Bank.Customer c = bank.findCustomer(phone, "254");
        if (c != null && !c.idNumber.equals(r.get("id_no"))) {
            return BankServer.reply(2, "The ID number does not match the one registered for " + phone);
        }
        codes.remove(phone);
        String number = "1100" + phone.substring(phone.length() - 6);
        Map<String, Object> reply;
        if (c != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("number", number);
            data.put("type", "ACCOUNTNUM");
            data.put("name", "SAVINGS ACCOUNT");
            data.put("currency", "KES");
            data.put("balance", 0.0);
            synchronized (bank) {
                c.accounts.add(new Bank.Account(data, c));
                c.product = 1;
            }
            reply = BankServer.reply(101, "Your account " + number
                    + " is open. Activate the app with your wallet PIN to use it.");
        } else {
            reply = BankServer.reply(1, "Your account " + number
                    + " has been reserved. Visit any branch with your ID to complete opening it.");
        }
        reply.put("cust_info", Json.obj("accNum", number));
        return reply;
    }
}
