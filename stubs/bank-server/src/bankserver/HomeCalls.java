package bankserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: the home screen's own calls. Open an account with
 * my number (REGCUS), the quick service requests (cheque book CHCKBKREQ, stop cheque STPCHK,
 * cheque status CHKSTS, customer requests CUSTREQ), the mobile-wallet services (loan MKLRS,
 * repay MKLPS; deposit MKM2B and withdraw MKB2M are AccountCalls', on the wallet of MKPOS) and the account statement of the summary (CARDSTAT;
 * a linked card's statement is CardCalls').
 * Each request is recorded in requests() with what it asked for.
 */
final class HomeCalls {

    /** Largest mobile-wallet loan outstanding at once. */
    static final double MK_LOAN_LIMIT = 10000;

    private static final String[] CUSTOMER = {"msisdn", "acc_no", "pin", "recipient_acc", "amount"};

    private final Bank bank;
    /** Account opening requests, cheque and customer requests, as the bank recorded them. */
    final List<Map<String, Object>> recorded = new ArrayList<>();
    /** Stopped cheque numbers. */
    private final List<String> stoppedCheques = new ArrayList<>();
    private final Map<Bank.Customer, double[]> wallets = new HashMap<>();

    private HomeCalls(Bank bank) {
        this.bank = bank;
    }

    static void register(BankServer server, Bank bank) {
        HomeCalls calls = new HomeCalls(bank);
        server.on("REGCUS", calls::registerCustomer, "msisdn", "pin", "act_code");
        server.on("CHCKBKREQ", r -> calls.customer(r, calls::chequeBook), CUSTOMER);
        server.on("STPCHK", r -> calls.customer(r, calls::stopCheque), CUSTOMER);
        server.on("CHKSTS", r -> calls.customer(r, calls::chequeStatus), CUSTOMER);
        server.on("CUSTREQ", r -> calls.customer(r, calls::customerRequest), CUSTOMER);
        server.on("CARDSTAT", r -> calls.customer(r, calls::statement),
                "msisdn", "acc_no", "pin", "recipient_acc", "amount", "card_no", "card_expiry", "svc_auth_code");
        for (String svc : new String[] {"MKLRS", "MKLPS"}) {
            server.on(svc, calls::wallet, "msisdn", "pin", "amount");
        }
    }

    private interface CustomerCall {
        Map<String, Object> handle(Request r, Bank.Customer c, Bank.Account account);
    }

    /** Runs a call for a customer who activated this phone, with the right PIN and own account. */
    private Map<String, Object> customer(Request r, CustomerCall call) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null || !c.devices.contains(r.get("phone_id"))) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pin = bank.checkPin(c, r.get("pin"));
        if (pin != 1) {
            return OnboardingCalls.pinFailure(pin);
        }
        Bank.Account account = c.account(r.get("acc_no"));
        if (account == null) {
            return BankServer.reply(2, "The account " + r.get("acc_no") + " is not yours");
        }
        return call.handle(r, c, account);
    }

    private Map<String, Object> record(Request r, Bank.Customer c, String what, String detail) {
        String ref = bank.newReference("SR");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("svc", r.svcCode());
        entry.put("phone", c == null ? Bank.fullNumber(r.get("msisdn"), r.get("dial_code")) : c.phone);
        entry.put("account", r.get("acc_no"));
        entry.put("detail", detail);
        entry.put("ref", ref);
        synchronized (this) {
            recorded.add(entry);
        }
        return BankServer.reply(1, "Your request for " + what + " has been received. Ref " + ref);
    }

    /** Opens an account for the number: refused when it already banks with us. */
    private Map<String, Object> registerCustomer(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c != null && !c.accounts.isEmpty()) {
            return BankServer.reply(2, "The number " + c.phone + " already has an account with us. Activate the app.");
        }
        return record(r, null, "an account on " + Bank.fullNumber(r.get("msisdn"), r.get("dial_code")), "");
    }

    private Map<String, Object> chequeBook(Request r, Bank.Customer c, Bank.Account a) {
        return record(r, c, "a cheque book of " + r.get("extra") + " leaves on " + a.number, r.get("extra"));
    }

    private Map<String, Object> stopCheque(Request r, Bank.Customer c, Bank.Account a) {
        synchronized (this) {
            stoppedCheques.add(r.get("extra"));
        }
        return record(r, c, "stopping cheque " + r.get("extra"), r.get("extra"));
    }

    private synchronized Map<String, Object> chequeStatus(Request r, Bank.Customer c, Bank.Account a) {
        String cheque = r.get("extra");
        return BankServer.reply(1, "Cheque " + cheque + (stoppedCheques.contains(cheque)
                ? " has been stopped" : " has not been presented"));
    }

    private Map<String, Object> customerRequest(Request r, Bank.Customer c, Bank.Account a) {
        return record(r, c, "service " + r.get("req_type") + " on " + r.get("recipient_acc"),
                r.get("req_type") + " " + r.get("recipient_acc") + " " + r.get("amount") + " " + r.get("date"));
    }

    /** The account's latest lines, "date narration amount balance" separated by "|". */
    private Map<String, Object> statement(Request r, Bank.Customer c, Bank.Account a) {
        Bank.Account account = c.account(r.get("recipient_acc"));
        if (account == null) {
            return BankServer.reply(2, "The account " + r.get("recipient_acc") + " is not yours");
        }
        List<Bank.Account> one = new ArrayList<>();
        one.add(account);
        StringBuilder lines = new StringBuilder();
        for (Bank.Txn t : bank.statement(one, 10)) {
            lines.append(lines.length() == 0 ? "" : "|").append(t.time.substring(0, 10)).append(' ')
                    .append(t.narration).append(' ').append(String.format("%,.2f", t.credit - t.debit))
                    .append(' ').append(String.format("%.2f", t.balanceAfter));
        }
        return BankServer.reply(1, lines.toString());
    }

    /** Mobile-wallet loan: [1] the loan ([0] unused). A wallet-only customer (product 2) who activated this phone. */
    private Map<String, Object> wallet(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null || c.product != 2 || !c.devices.contains(r.get("phone_id"))) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pin = bank.checkPin(c, r.get("pin"));
        if (pin != 1) {
            return OnboardingCalls.pinFailure(pin);
        }
        double amount = r.getDouble("amount", 0);
        if (amount <= 0) {
            return BankServer.reply(2, "Enter an amount");
        }
        synchronized (this) {
            double[] w = wallets.computeIfAbsent(c, k -> new double[2]);
            switch (r.svcCode()) {
                case "MKLRS":
                    if (w[1] + amount > MK_LOAN_LIMIT) {
                        return BankServer.reply(2, "Your loan limit is KES " + (MK_LOAN_LIMIT - w[1]));
                    }
                    w[1] += amount;
                    return BankServer.reply(1, "Your loan of KES " + amount + " has been sent to M-PESA. Loan balance KES " + w[1]);
                default:
                    if (amount > w[1]) {
                        return BankServer.reply(2, "You owe KES " + w[1]);
                    }
                    w[1] -= amount;
                    return BankServer.reply(1, "You have repaid KES " + amount + ". Loan balance KES " + w[1]);
            }
        }
    }

    /** The mobile wallet of a customer: savings and loan balances. */
    synchronized double[] wallet(Bank.Customer c) {
        return wallets.computeIfAbsent(c, k -> new double[2]).clone();
    }
}
