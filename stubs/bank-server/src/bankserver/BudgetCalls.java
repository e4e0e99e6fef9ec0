package bankserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: spending and budgets. TRXFTCH lists the money the
 * customer spent (the debits the journal holds for their accounts, at most num_trans when given),
 * each in the category the customer tagged it with (TRXTAG) or else the one its narration names
 * (bank.json budgets.categories, else General), with the monthly budget set per category;
 * EXPENSESETBUDGET replaces those budgets (the app sends no PIN with it: the device must
 * be one the customer activated); STATS gives an account's statement over the last 2, 3 or 6
 * months (period 1, 2, 3) of its activity, keyed so that the keys sort in date order.
 */
final class BudgetCalls {

    static final int GENERAL = 1;

    private final Bank bank;
    private final List<Object> categories;
    /** Budgets by customer phone: category id to monthly amount. */
    private final Map<String, Map<Integer, Double>> budgets = new LinkedHashMap<>();
    /** Journal id -> category id and narration the customer tagged it with. */
    private final Map<Long, String[]> tags = new LinkedHashMap<>();

    private BudgetCalls(Bank bank, Map<String, Object> data) {
        this.bank = bank;
        this.categories = Bank.list(data, "categories");
        for (Object o : Bank.list(data, "set")) {
            Map<String, Object> b = Bank.map(o);
            budgets.computeIfAbsent(Bank.str(b, "phone"), k -> new LinkedHashMap<>())
                    .put((int) Bank.num(b, "cat"), Bank.num(b, "amt"));
        }
    }

    static void register(BankServer server, Bank bank) {
        BudgetCalls calls = new BudgetCalls(bank, Bank.map(MarketCalls.data().get("budgets")));
        String[] customer = {"msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code"};
        server.on("TRXFTCH", calls::fetchTransactions, customer);
        server.on("TRXTAG", calls::tagTransaction, customer);
        server.on("EXPENSESETBUDGET", calls::setBudget, customer);
        server.on("STATS", calls::statement, customer);
    }

    /** The customer of the request from a device they activated, with the right PIN; else the failure reply. */
    @SuppressWarnings("unchecked")
    private Object customer(Request r, boolean pin) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || !c.devices.contains(r.get("phone_id"))) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pinStatus = pin ? bank.checkPin(c, r.get("pin")) : 1;
        return pinStatus == 1 ? c : OnboardingCalls.pinFailure(pinStatus);
    }

    /** The category a narration falls in. */
    int category(String narration) {
        String text = narration.toUpperCase(Locale.ROOT);
        for (Object o : categories) {
            for (Object word : Bank.list(Bank.map(o), "words")) {
                if (text.contains(word.toString())) {
                    return (int) Bank.num(Bank.map(o), "id");
                }
            }
        }
        return GENERAL;
    }

    /** Spending {"1" id, "2" category, "3" ref, "4" amount, "5" account, "6" source, "7" narration, "8", "9" date}, budgets {"1", "2" category, "3" amount}. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> fetchTransactions(Request r) {
        Object who = customer(r, true);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        Bank.Customer c = (Bank.Customer) who;
        List<Object> spent = new ArrayList<>();
        for (Bank.Txn t : bank.statement(c.accounts, r.getInt("num_trans", Integer.MAX_VALUE))) {
            if (t.debit > 0) {
                String[] tag = tags.get(t.id);
                spent.add(Json.obj("1", t.id, "2", tag == null ? category(t.narration) : Integer.parseInt(tag[0]),
                        "3", t.reference, "4", t.debit, "5", t.account, "6", t.source,
                        "7", tag == null || tag[1].isEmpty() ? t.narration : tag[1], "8", "", "9", t.time));
            }
        }
        List<Object> set = new ArrayList<>();
        for (Map.Entry<Integer, Double> b : budgets.getOrDefault(c.phone, new LinkedHashMap<>()).entrySet()) {
            set.add(Json.obj("1", set.size() + 1, "2", b.getKey(), "3", b.getValue()));
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("statement_array", spent);
        reply.put("budgets", set);
        return reply;
    }

    /**
     * Tags one of the customer's recorded transactions (by journal id or reference) with a
     * category and narration. Tagging moves no money: the device is checked, the PIN is not.
     */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> tagTransaction(Request r) {
        Object who = customer(r, false);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        if (r.getInt("category_id", 0) <= 0) {
            return BankServer.reply(2, "Please choose a category");
        }
        String id = r.get("trx_id");
        String plain = r.key == null ? null : r.key.decryptHex(id);
        id = plain == null ? id : plain;
        for (Bank.Txn t : bank.statement(((Bank.Customer) who).accounts, Integer.MAX_VALUE)) {
            if (!id.isEmpty() && (id.equals(String.valueOf(t.id)) || id.equals(t.reference))) {
                tags.put(t.id, new String[] {r.get("category_id"), r.get("narration")});
                return BankServer.reply(1, "Transaction tagged");
            }
        }
        return BankServer.reply(2, "The transaction was not found");
    }

    /** budgets: [{cat, amt}] replaces the customer's budgets (an amount of 0 clears one). */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> setBudget(Request r) {
        Object who = customer(r, false);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        Map<Integer, Double> set = new LinkedHashMap<>();
        for (Object o : (List<Object>) Json.parse(r.get("budgets").isEmpty() ? "[]" : r.get("budgets"))) {
            Map<String, Object> b = Bank.map(o);
            if (Bank.num(b, "amt") > 0) {
                set.put((int) Bank.num(b, "cat"), Bank.num(b, "amt"));
            }
        }
        budgets.put(((Bank.Customer) who).phone, set);
        return BankServer.reply(1, "Budget saved");
    }

    /** Statement lines {"1" ref, "2" credit, "3" debit, "6" currency, "8" description, "9" date}. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> statement(Request r) {
        Object who = customer(r, true);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        Bank.Account account = ((Bank.Customer) who).account(r.get("acc_no"));
        int period = r.getInt("period", 1);
        if (account == null || period < 1 || period > 3) {
            return BankServer.reply(2, "The statement request is not valid");
        }
        List<Bank.Txn> lines = new ArrayList<>();
        for (Bank.Txn t : bank.journal()) {
            if (t.account.equals(account.number)) {
                lines.add(t);
            }
        }
        Map<String, Object> statement = new LinkedHashMap<>();
        if (!lines.isEmpty()) {
            LocalDate last = LocalDate.parse(lines.get(lines.size() - 1).time.substring(0, 10));
            String from = last.withDayOfMonth(1).minusMonths(new int[] {0, 1, 2, 5}[period]).toString();
            for (Bank.Txn t : lines) {
                if (t.time.compareTo(from) >= 0) {
                    statement.put(String.format("%06d", statement.size() + 1), Json.write(Json.obj("1",
                            t.reference.isEmpty() ? String.valueOf(t.id) : t.reference, "2", t.credit, "3", t.debit,
                            "6", account.currency, "8", t.narration, "9", t.time)));
                }
            }
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("statement", statement);
        return reply;
    }
}
