package bankserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the bank's server: the calls of accounts and statements. Balance
 * enquiry (BALENQ, with a service authorisation code by SMS the first time a device asks) and the
 * mobile wallet (MK): position (MKPOS), customer check (MKFCD), mini-statement (MKCSD), target and
 * fixed savings (MKTSA, MKTST, MKFSA, MKFST; redeemed with MKRTS, MKRFS) and standing orders
 * (MKSSO, MKTSTSO). Wallets are bank.json's "mkWallets"; their money moves through the journal.
 */
final class AccountCalls {

    /** One customer's mobile wallet with its savings, loans and standing orders. */
    static final class Wallet {
        final Bank.Customer customer;
        final Bank.Account account;
        final double creditLimit;
        final List<Object> loanPeriods;
        final List<Map<String, Object>> loans = new ArrayList<>();
        Bank.Account target;
        double targetAmount;
        String targetMaturity = "";
        Bank.Account fixed;
        String fixedMaturity = "";
        /** so_type -> amount, day of month, duration (months). */
        final Map<Integer, Map<String, Object>> standingOrders = new LinkedHashMap<>();

        Wallet(Map<String, Object> data, Bank.Customer customer) {
            this.customer = customer;
            this.account = savings(customer, Bank.str(data, "account"), "MKWALLET", Bank.num(data, "balance"));
            this.creditLimit = Bank.num(data, "creditLimit");
            this.loanPeriods = Bank.list(data, "loanPeriods");
            for (Object l : Bank.list(data, "loans")) {
                loans.add(Bank.map(l));
            }
            if (data.get("target") != null) {
                Map<String, Object> t = Bank.map(data.get("target"));
                target = savings(customer, account.number + "T", "MKTARGET", Bank.num(t, "balance"));
                targetAmount = Bank.num(t, "amount");
                targetMaturity = Bank.str(t, "maturity");
            }
            if (data.get("fixed") != null) {
                Map<String, Object> f = Bank.map(data.get("fixed"));
                fixed = savings(customer, account.number + "F", "MKFIXED", Bank.num(f, "balance"));
                fixedMaturity = Bank.str(f, "maturity");
            }
        }
    }

    private final Bank bank;
    private final Map<Bank.Customer, Wallet> wallets = new HashMap<>();
    /** customer phone + "/" + phone_id of devices whose balance enquiry was confirmed by code. */
    private final Set<String> confirmedDevices = new HashSet<>();

    private AccountCalls(Bank bank) {
        this.bank = bank;
        Object listed = BillCalls.data("mkWallets");
        for (Object w : listed == null ? new ArrayList<>() : (List<?>) listed) {
            Map<String, Object> data = Bank.map(w);
            Bank.Customer c = bank.findCustomer(Bank.str(data, "phone"), "");
            wallets.put(c, new Wallet(data, c));
        }
    }

    static void register(BankServer server, Bank bank) {
        AccountCalls calls = new AccountCalls(bank);
        String[] cust = {"msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code"};
        server.on("BALENQ", calls::balanceEnquiry, cust);
        server.on("MKPOS", calls::position, "msisdn", "pin");
        server.on("MKFCD", calls::mkCustomerDetails, "msisdn", "pin");
        server.on("MKCSD", calls::mkStatement, "msisdn", "pin", "amount");
        for (String code : new String[] {"MKTSA", "MKTST", "MKFSA", "MKFST"}) {
            server.on(code, calls::save, "msisdn", "pin", "amount");
        }
        server.on("MKRTS", calls::redeem, "msisdn", "pin");
        server.on("MKRFS", calls::redeem, "msisdn", "pin");
        server.on("MKSSO", calls::setupStandingOrder, "msisdn", "pin", "amount");
        server.on("MKTSTSO", calls::stopStandingOrder, "msisdn", "pin");
        MkLoanCalls.register(server, bank, calls::wallet);
    }

    private static Bank.Account savings(Bank.Customer c, String number, String type, double balance) {
        return new Bank.Account(Json.obj("number", number, "type", type, "name", type, "currency", "KES",
                "balance", balance), c);
    }

    static String money(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }

    // ---------------------------------------------------------------- bank accounts

    /** The customer of a request from an activated device, or null. */
    private Bank.Customer customer(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        return c != null && c.devices.contains(r.get("phone_id")) ? c : null;
    }

    /**
     * The balance the bank holds for the account. The first enquiry from a device is confirmed
     * with a code sent by SMS (301 with svc_auth_ref; the app sends ref and code back).
     */
    private Map<String, Object> balanceEnquiry(Request r) {
        Bank.Customer c = customer(r);
        if (c == null) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pin = bank.checkPin(c, r.get("pin"));
        if (pin != 1) {
            return OnboardingCalls.pinFailure(pin);
        }
        Bank.Account a = c.account(r.get("acc_no"));
        if (a == null) {
            return BankServer.reply(2, "The account " + r.get("acc_no") + " is not linked to your profile");
        }
        String device = c.phone + "/" + r.get("phone_id");
        if (!confirmedDevices.contains(device)) {
            if (r.get("svc_auth_code").isEmpty()) {
                Map<String, Object> reply = BankServer.reply(301, "Enter the authorization code sent to you by SMS");
                reply.put("svc_auth_ref", bank.requestServiceAuth(c, "BALENQ", "check your balance").ref);
                return reply;
            }
            if (!bank.useServiceAuth(c, "BALENQ", r.get("svc_auth_ref"), r.get("svc_auth_code"))) {
                return BankServer.reply(302, "The authorization code is not valid. Please try again.");
            }
            confirmedDevices.add(device);
        }
        Map<String, Object> reply = BankServer.reply(1, "Dear " + c.name + ", your " + a.name + " " + a.number
                + " balance is " + a.currency + " " + money(a.balance) + ".");
        reply.put("cust_name", c.name);
        return reply;
    }

    // ---------------------------------------------------------------- mobile wallet

    /** The wallet of a request's customer, after the PIN check (checkPin false: the customer check only). */
    private Object wallet(Request r, boolean checkPin) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(601, "The number is not registered for the mobile wallet");
        }
        if (checkPin) {
            int pin = bank.checkPin(c, r.get("pin"));
            if (pin != 1) {
                return OnboardingCalls.pinFailure(pin);
            }
        }
        Wallet w = wallets.get(c);
        return w == null ? BankServer.reply(601, "The number is not registered for the mobile wallet") : w;
    }

    /** MKPOS: wallet balance, credit limit, loan periods, savings and loans. */
    private Map<String, Object> position(Request r) {
        Object o = wallet(r, true);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        Wallet w = (Wallet) o;
        Map<String, Object> reply = BankServer.reply(1, "Position fetched");
        reply.put("mkaccmap", Json.obj("mkaccbal", money(w.account.balance), "mkcreditlimit",
                String.valueOf(w.creditLimit)));
        List<Object> periods = new ArrayList<>();
        for (Object months : w.loanPeriods) {
            int n = ((Number) months).intValue();
            periods.add(Json.obj("id", String.valueOf(n), "label", n + (n == 1 ? " month" : " months")));
        }
        reply.put("mkloanperiods", periods);
        List<Object> fixed = new ArrayList<>();
        if (w.fixed != null) {
            fixed.add(Json.obj("mkbalance", money(w.fixed.balance), "mkmaturitydate", w.fixedMaturity));
        }
        List<Object> target = new ArrayList<>();
        if (w.target != null) {
            target.add(Json.obj("mkbalance", money(w.target.balance), "mkamount", money(w.targetAmount),
                    "mkmaturitydate", w.targetMaturity));
        }
        List<Object> loans = new ArrayList<>();
        for (Map<String, Object> l : w.loans) {
            loans.add(Json.obj("mkopendate", Bank.str(l, "open"), "mkmaturitydate", Bank.str(l, "maturity"),
                    "mkbalance", money(Bank.num(l, "balance"))));
        }
        reply.put("mkfixedsavingaccs", fixed);
        reply.put("mktargetsavingaccs", target);
        reply.put("mkloans", loans);
        return reply;
    }

    /** MKFCD: whether the number has a wallet (1 with cust_info.name, or 601). */
    private Map<String, Object> mkCustomerDetails(Request r) {
        Object o = wallet(r, false);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        Map<String, Object> reply = BankServer.reply(1, "Customer found");
        reply.put("cust_info", Json.obj("name", ((Wallet) o).customer.name));
        return reply;
    }

    /** MKCSD: the wallet's recorded lines, oldest first. */
    private Map<String, Object> mkStatement(Request r) {
        Object o = wallet(r, true);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        List<Object> lines = new ArrayList<>();
        for (Bank.Txn t : bank.statement(List.of(((Wallet) o).account), 50)) {
            double amount = t.credit - t.debit;
            lines.add(Json.obj("mktrxname", t.narration, "mktrxdate", t.time, "mktrxamt", amount,
                    "mktrxbalbefore", t.balanceAfter - amount, "mktrxbalafter", t.balanceAfter));
        }
        Map<String, Object> reply = BankServer.reply(1, "Statement fetched");
        reply.put("statement_array", lines);
        return reply;
    }

    /**
     * Opens (MKTSA, MKFSA) or tops up (MKTST, MKFST) a target or fixed savings account with the
     * amount, taken from the wallet (amount_src 1) or from M-PESA (2, money from outside).
     */
    private Map<String, Object> save(Request r) {
        Object o = wallet(r, true);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        Wallet w = (Wallet) o;
        String code = r.svcCode();
        boolean isTarget = code.startsWith("MKT");
        boolean open = code.endsWith("A");
        double amount = r.getDouble("amount", 0);
        Bank.Account savings = isTarget ? w.target : w.fixed;
        String name = isTarget ? "target savings" : "fixed savings";
        if (amount <= 0) {
            return BankServer.reply(2, "Please enter a valid amount");
        }
        if (open && savings != null) {
            return BankServer.reply(2, "You already have a " + name + " account");
        }
        if (!open && savings == null) {
            return BankServer.reply(2, "You do not have a " + name + " account");
        }
        boolean fromWallet = r.getInt("amount_src", 2) == 1;
        if (fromWallet && w.account.balance < amount) {
            return BankServer.reply(3, "Your wallet balance is not enough for this request");
        }
        if (open) {
            savings = savings(w.customer, w.account.number + (isTarget ? "T" : "F"), isTarget ? "MKTARGET" : "MKFIXED", 0);
            String maturity = LocalDate.now().plusMonths(Math.max(1, r.getInt("duration", 1))).toString();
            if (isTarget) {
                w.target = savings;
                w.targetAmount = amount;
                w.targetMaturity = maturity;
            } else {
                w.fixed = savings;
                w.fixedMaturity = maturity;
            }
        }
        String ref = bank.newReference(code);
        if (fromWallet) {
            bank.post(w.account, -amount, "TO " + name.toUpperCase(Locale.US), code, ref);
        }
        bank.post(savings, amount, (fromWallet ? "FROM WALLET" : "FROM M-PESA"), code, ref);
        return BankServer.reply(1, "Your " + name + " account has received KES " + money(amount)
                + ". Balance KES " + money(savings.balance) + ". Ref " + ref);
    }

    /** MKRTS / MKRFS: moves the savings balance back to the wallet and closes the savings account. */
    private Map<String, Object> redeem(Request r) {
        Object o = wallet(r, true);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        Wallet w = (Wallet) o;
        boolean isTarget = r.svcCode().equals("MKRTS");
        Bank.Account savings = isTarget ? w.target : w.fixed;
        String name = isTarget ? "target savings" : "fixed savings";
        if (savings == null) {
            return BankServer.reply(2, "You do not have a " + name + " account");
        }
        double amount = savings.balance;
        String ref = bank.newReference(r.svcCode());
        bank.post(savings, -amount, "TO WALLET", r.svcCode(), ref);
        bank.post(w.account, amount, "FROM " + name.toUpperCase(Locale.US), r.svcCode(), ref);
        if (isTarget) {
            w.target = null;
        } else {
            w.fixed = null;
        }
        return BankServer.reply(1, "KES " + money(amount) + " from your " + name
                + " has been moved to your wallet. Ref " + ref);
    }

    /** MKSSO: records a monthly standing order of this type (replacing one of the same type). */
    private Map<String, Object> setupStandingOrder(Request r) {
        Object o = wallet(r, true);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        Wallet w = (Wallet) o;
        double amount = r.getDouble("amount", 0);
        int day = r.getInt("so_date", 0);
        if (amount <= 0 || day < 1 || day > 31) {
            return BankServer.reply(2, "Please enter a valid amount and day of the month");
        }
        int type = r.getInt("so_type", 0);
        if (type == 2 || type == 3) {
            if (w.target == null) {
                return BankServer.reply(2, "You do not have a target savings account");
            }
        }
        w.standingOrders.put(type, Json.obj("amount", amount, "day", day, "duration", r.getInt("duration", 0)));
        return BankServer.reply(1, "Your standing order of KES " + money(amount) + " on day " + day
                + " of each month has been set up");
    }

    /** MKTSTSO: stops the standing order of this type. */
    private Map<String, Object> stopStandingOrder(Request r) {
        Object o = wallet(r, true);
        if (!(o instanceof Wallet)) {
            return Bank.map(o);
        }
        if (((Wallet) o).standingOrders.remove(r.getInt("so_type", 0)) == null) {
            return BankServer.reply(2, "You have no standing order of this type");
        }
        return BankServer.reply(1, "Your standing order has been stopped");
    }
}
