package bankserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: airtime (ATS, ATO, LRAIRT), bill payments and the
 * M-PESA payments made through the bill screen (BPSFETCH amount due, BPS, MB2BPB, MB2BPT,
 * MB2BBAF, MB2ABW, LRBP, MPB2BVALIDATE), the user's saved bill accounts (Users/FetchUserBillers,
 * UpdateUserBillerAccount, DeleteUserBillerAccount), schools (SchoolApi/*, LKARO) and points
 * redeemed for cash (LRCSH). Data: bank.json "bills" (presentment accounts, M-PESA numbers,
 * schools, student accounts, the amount from which a service auth code is asked); the points
 * are the loyalty members' ("loyalty" "points") and the M-PESA agents the bank's ("agents").
 * Payments debit the customer's account (or points) and credit the payee's collection account.
 */
final class BillCalls {

    /** A refusal: the reply to send instead of going on. */
    static final class Refused extends RuntimeException {
        final Map<String, Object> reply;

        Refused(Map<String, Object> reply) {
            super(String.valueOf(reply.get("message")), null, false, false);
            this.reply = reply;
        }

        Refused(int status, String message) {
            this(BankServer.reply(status, message));
        }
    }

    private final Bank bank;
    private final Map<String, Object> data;
    /** Collection accounts of billers, M-PESA numbers, mobile operators and schools, by name. */
    private final Map<String, Bank.Account> payees = new HashMap<>();
    /** The loyalty members' points (bank.json loyalty.points, also read by ContentMoreCalls' LPBAL). */
    private final Map<String, Object> points;
    private final List<Map<String, Object>> students = new ArrayList<>();
    private long nextBillAccountId = 100;

    private BillCalls(Bank bank, Map<String, Object> data) {
        this.bank = bank;
        this.data = data;
        this.points = Bank.map(Bank.map(bank.data("loyalty")).get("points"));
        for (Object s : Bank.list(data, "studentAccounts")) {
            students.add(new LinkedHashMap<>(Bank.map(s)));
        }
    }

    static void register(BankServer server, Bank bank) {
        BillCalls calls = new BillCalls(bank, section("bills"));
        for (String code : new String[] {"ATS", "ATO", "LRAIRT"}) {
            server.on(code, guard(calls::airtime), "msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code");
        }
        server.on("LRCSH", guard(calls::redeemCash), "msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code");
        server.on("BPSFETCH", guard(calls::amountDue), "msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code");
        for (String code : new String[] {"BPS", "LRBP", "MB2BPB", "MB2BPT", "MB2BBAF", "MB2ABW"}) {
            server.on(code, guard(calls::payBill), "msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code");
        }
        server.on("MPB2BVALIDATE", guard(calls::validateMpesa), "msisdn", "acc_no", "pin", "recipient_acc", "amount");
        server.on("BPSFETCHBILLERS", "Users", "FetchUserBillers", guard(calls::userBillers));
        server.on("BPSSAVEUBA", "Users", "UpdateUserBillerAccount", guard(calls::updateBillAccount));
        server.on("BPSDELUBA", "Users", "DeleteUserBillerAccount", guard(calls::deleteBillAccount));
        server.on("SCHOOLS", "SchoolApi", "FetchUserSchools", guard(calls::userSchools));
        server.on("SCHOOLS", "SchoolApi", "SearchSchools", guard(calls::searchSchools));
        server.on("SCHOOLS", "SchoolApi", "DeleteUserStudentAccount", guard(calls::deleteStudent));
        server.on("LKARO", guard(calls::payFees), "msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code");
    }

    static BankServer.Call guard(BankServer.Call call) {
        return r -> {
            try {
                return call.handle(r);
            } catch (Refused e) {
                return e.reply;
            }
        };
    }

    /** A top-level section of the bank's data file (empty when absent). */
    static Map<String, Object> section(String name) {
        Object o = data(name);
        return o == null ? new HashMap<>() : Bank.map(o);
    }

    /** A top-level entry of the bank's data file (null when absent). */
    static Object data(String name) {
        try {
            String file = BankServer.setting("BANK_SERVER_DATA", "bank.server.data", "stubs/bank-server/bank.json");
            return Bank.map(Json.parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))).get(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- checks shared with CardCalls

    /** The customer of an activated device (404: activate again). */
    static Bank.Customer customer(Bank bank, Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || !c.devices.contains(r.get("phone_id"))) {
            throw new Refused(404, "We could not verify your profile on this phone. Please activate the app again.");
        }
        return c;
    }

    /** The customer, with the PIN checked. */
    static Bank.Customer payer(Bank bank, Request r) {
        Bank.Customer c = customer(bank, r);
        int status = bank.checkPin(c, r.get("pin"));
        if (status != 1) {
            throw new Refused(OnboardingCalls.pinFailure(status));
        }
        return c;
    }

    /** The customer's account to debit (acc_no) with the funds for amount. */
    static Bank.Account source(Bank.Customer c, Request r, double amount) {
        if (amount <= 0) {
            throw new Refused(2, "Enter a valid amount");
        }
        Bank.Account from = c.account(r.get("acc_no"));
        if (from == null) {
            throw new Refused(2, "The account " + r.get("acc_no") + " is not yours");
        }
        if (from.balance < amount) {
            throw new Refused(2, "Insufficient funds in account " + from.number + " to pay "
                    + money(from.currency, amount) + ". Available balance " + money(from.currency, from.balance) + ".");
        }
        return from;
    }

    /**
     * From the amount in the data's "authFrom" on, a service auth code sent by SMS: the first
     * request gets 301 and the code; the repeat must bring ref and code.
     */
    static void authorise(Bank bank, Map<String, Object> data, Bank.Customer c, Request r, double amount, String purpose) {
        double from = data.containsKey("authFrom") ? Bank.num(data, "authFrom") : Double.MAX_VALUE;
        if (amount < from) {
            return;
        }
        if (r.get("svc_auth_ref").isEmpty()) {
            Bank.ServiceAuth auth = bank.requestServiceAuth(c, r.svcCode(), purpose);
            Map<String, Object> reply = BankServer.reply(301, "Enter the authorization code sent to you by SMS");
            reply.put("svc_auth_ref", auth.ref);
            throw new Refused(reply);
        }
        if (!bank.useServiceAuth(c, r.svcCode(), r.get("svc_auth_ref"), r.get("svc_auth_code"))) {
            throw new Refused(2, "The authorization code is not valid");
        }
    }

    /** Moves the money and gives the success reply (trxid, ref) that says where it went. */
    static Map<String, Object> move(Bank bank, Request r, Bank.Account from, Bank.Account to, double amount,
            String narration, String what) {
        String ref = bank.newReference("NB");
        Bank.Txn debit = bank.post(from, -amount, narration, r.svcCode(), ref);
        bank.post(to, amount, narration + " FROM " + from.number, r.svcCode(), ref);
        Map<String, Object> reply = BankServer.reply(1, what + " Paid " + money(from.currency, amount) + " from account "
                + from.number + ". New balance " + money(from.currency, from.balance) + ". Ref " + ref + ".");
        reply.put("trxid", String.valueOf(debit.id));
        reply.put("ref", ref);
        return reply;
    }

    static String money(String currency, double amount) {
        return (currency == null || currency.isEmpty() ? "KES" : currency) + " " + String.format(Locale.US, "%,.2f", amount);
    }

    /** The collection account of a payee (made on first use). */
    private Bank.Account payee(String kind, String code, String name) {
        return payees.computeIfAbsent(kind + ":" + code, k -> new Bank.Account(Json.obj("number", kind + code,
                "type", "COLLECTION", "name", name, "currency", "KES", "balance", 0), null));
    }

    /** Takes points for a redemption worth amount (data "pointValue" KES a point). */
    private Map<String, Object> redeem(Bank.Customer c, Request r, double amount, Bank.Account to, String narration,
            String purpose) {
        double value = data.containsKey("pointValue") ? Bank.num(data, "pointValue") : 1;
        double needed = Math.ceil(amount / value);
        double held = points.containsKey(c.phone) ? Bank.num(points, c.phone) : 0;
        if (amount <= 0 || held < needed) {
            throw new Refused(2, "You have " + (long) held + " points; " + (long) needed + " are needed");
        }
        authorise(bank, data, c, r, amount, purpose);
        points.put(c.phone, held - needed);
        String ref = bank.newReference("LR");
        Bank.Txn credit = bank.post(to, amount, narration + " (" + (long) needed + " POINTS)", r.svcCode(), ref);
        Map<String, Object> reply = BankServer.reply(1, narration + ". Redeemed " + (long) needed + " points worth "
                + money("KES", amount) + ". Points left " + (long) (held - needed) + ". Ref " + ref + ".");
        reply.put("trxid", String.valueOf(credit.id));
        reply.put("ref", ref);
        return reply;
    }

    // ---------------------------------------------------------------- airtime

    private Map<String, Object> airtime(Request r) {
        Bank.Customer c = payer(bank, r);
        double amount = r.getDouble("amount", 0);
        String number = r.get("recipient_acc");
        Bank.Account operator = payee("AIRTIME-", r.get("extra"), r.get("extra"));
        String what = "Airtime " + money("KES", amount) + " for " + number + ".";
        if (r.svcCode().equals("LRAIRT")) {
            return redeem(c, r, amount, operator, "AIRTIME " + number, "redeem points for airtime");
        }
        Bank.Account from = source(c, r, amount);
        authorise(bank, data, c, r, amount, "buy airtime top-up");
        return move(bank, r, from, operator, amount, "AIRTIME " + r.get("extra") + " " + number, what);
    }

    private Map<String, Object> redeemCash(Request r) {
        Bank.Customer c = payer(bank, r);
        Bank.Account to = c.account(r.get("acc_no"));
        if (to == null) {
            throw new Refused(2, "The account " + r.get("acc_no") + " is not yours");
        }
        return redeem(c, r, r.getDouble("amount", 0), to, "POINTS REDEEMED TO " + to.number, "redeem points for cash");
    }

    // ---------------------------------------------------------------- bills

    private Map<String, Object> biller(String code) {
        for (Object o : bank.contentList("billers")) {
            if (Bank.str(Bank.map(o), "code").equals(code)) {
                return Bank.map(o);
            }
        }
        return null;
    }

    /** The bill account with its amount due: the customer's saved one, else the biller's records. */
    private Map<String, Object> billAccount(Bank.Customer c, String biller, String account) {
        for (Map<String, Object> a : c.billAccounts) {
            if (Bank.str(a, "biller").equals(biller) && Bank.str(a, "account").equals(account)) {
                return a;
            }
        }
        for (Object o : Bank.list(data, "accounts")) {
            Map<String, Object> a = Bank.map(o);
            if (Bank.str(a, "biller").equals(biller) && Bank.str(a, "account").equals(account)) {
                return a;
            }
        }
        return null;
    }

    /** BPSFETCH: the amount due on a bill account (message). Sent without the PIN. */
    private Map<String, Object> amountDue(Request r) {
        Bank.Customer c = customer(bank, r);
        String code = r.get("merchant_code");
        if (biller(code) == null) {
            return BankServer.reply(2, "Unknown biller " + code);
        }
        Map<String, Object> a = billAccount(c, code, r.get("recipient_acc"));
        if (a == null) {
            return BankServer.reply(2, "Account " + r.get("recipient_acc") + " was not found at " + code);
        }
        Map<String, Object> reply = BankServer.reply(1, Bank.str(a, "due"));
        reply.put("status_desc", "Amount due");
        return reply;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> mpesa(String type, String number) {
        List<Object> numbers = type.equals("agent") ? (List<Object>) bank.data("agents") : Bank.list(data, "mpesa");
        for (Object o : numbers) {
            Map<String, Object> m = Bank.map(o);
            if ((type.equals("agent") || Bank.str(m, "type").equals(type)) && Bank.str(m, "number").equals(number)) {
                return m;
            }
        }
        throw new Refused(2, "M-PESA " + type + " " + number + " was not found");
    }

    private Map<String, Object> payBill(Request r) {
        Bank.Customer c = payer(bank, r);
        double amount = r.getDouble("amount", 0);
        String code = r.svcCode();
        String account = r.get("recipient_acc");
        String merchant = r.get("merchant_code");
        if (code.startsWith("MB2")) {
            String type = code.equals("MB2BPB") ? "paybill" : code.equals("MB2BPT") ? "till" : "agent";
            Map<String, Object> m = mpesa(type, code.equals("MB2BPB") ? merchant : account);
            Bank.Account to = payee("MPESA-", Bank.str(m, "number"), Bank.str(m, "name"));
            String purpose = code.equals("MB2BPB") ? "M-PESA Pay Bill" : code.equals("MB2BPT") ? "M-PESA buy goods"
                    : code.equals("MB2BBAF") ? "M-PESA float" : "M-PESA withdrawal";
            Bank.Account from = source(c, r, amount);
            authorise(bank, data, c, r, amount, "pay merchant " + purpose);
            return move(bank, r, from, to, amount, purpose.toUpperCase(Locale.US) + " " + Bank.str(m, "number") + " " + account,
                    purpose + " to " + Bank.str(m, "name") + " (" + Bank.str(m, "number") + ").");
        }
        Map<String, Object> b = biller(merchant);
        if (b == null) {
            throw new Refused(2, "Unknown biller " + merchant);
        }
        Map<String, Object> bill = billAccount(c, merchant, account);
        if (bill == null && Bank.num(b, "presentment") == 1) {
            throw new Refused(2, "Account " + account + " was not found at " + Bank.str(b, "name"));
        }
        Bank.Account to = payee("BILLER-", merchant, Bank.str(b, "name"));
        Map<String, Object> reply;
        if (code.equals("LRBP")) {
            reply = redeem(c, r, amount, to, Bank.str(b, "name") + " " + account, "redeem points for bill");
        } else {
            Bank.Account from = source(c, r, amount);
            authorise(bank, data, c, r, amount, "pay merchant " + Bank.str(b, "name"));
            reply = move(bank, r, from, to, amount, Bank.str(b, "name") + " " + account,
                    "Bill " + Bank.str(b, "name") + " account " + account + ".");
        }
        if (bill != null && bill.containsKey("due")) {
            bill.put("due", Math.max(0, Bank.num(bill, "due") - amount));
        }
        if (Configs_YES.equals(r.get("save_acc")) && !c.billAccounts.contains(bill)) {
            c.billAccounts.add(Json.obj("id", nextBillAccountId++, "biller", merchant, "account", account,
                    "name", r.get("recipient_name"), "day", 0, "due", 0));
        }
        return reply;
    }

    /** The app's Configs.YES_FLAG. */
    private static final String Configs_YES = "1";

    /** MPB2BVALIDATE: the agent behind a number, as "number*type*name". */
    private Map<String, Object> validateMpesa(Request r) {
        customer(bank, r);
        Map<String, Object> m = mpesa("agent", r.get("recipient_acc"));
        return BankServer.reply(1, Bank.str(m, "number") + "*agent*" + Bank.str(m, "name"));
    }

    private Map<String, Object> userBillers(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        List<Object> billers = bank.contentList("billers");
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("billrs", ContentCalls.encodeBillers(billers));
        if (c == null) {
            reply.put("userbills", "");
            return reply;
        }
        // req_type 2: the accounts whose reminder day is today; 3: those with an amount due too.
        int type = r.getInt("req_type", 1);
        List<Map<String, Object>> saved = new ArrayList<>(c.billAccounts);
        if (type == 2 || type == 3) {
            int today = java.time.LocalDate.now().getDayOfMonth();
            c.billAccounts.removeIf(a -> Bank.num(a, "day") != today || type == 3 && Bank.num(a, "due") <= 0);
        }
        reply.put("userbills", ContentCalls.encodeBillAccounts(c, billers));
        // The bill reminder push (NewsNotificationService) reads the same accounts as STATUS and
        // DATA {"1": [{"1" biller {"1" code, "2" name, "3" image}, "2" account, "3" name, "5" due}]}.
        List<Object> reminders = new ArrayList<>();
        for (Map<String, Object> a : c.billAccounts) {
            for (Object o : billers) {
                Map<String, Object> b = Bank.map(o);
                if (Bank.str(b, "code").equals(Bank.str(a, "biller"))) {
                    reminders.add(Json.obj("1", Json.obj("1", b.get("code"), "2", b.get("name"), "3", b.get("image")),
                            "2", a.get("account"), "3", a.get("name"), "5", a.get("due")));
                }
            }
        }
        reply.put("STATUS", 1);
        reply.put("DATA", Json.write(Json.obj("1", reminders)));
        c.billAccounts.clear();
        c.billAccounts.addAll(saved);
        return reply;
    }

    private Map<String, Object> savedBill(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c != null) {
            for (Map<String, Object> a : c.billAccounts) {
                if (Bank.str(a, "id").equals(r.get("uba_id"))) {
                    return a;
                }
            }
        }
        throw new Refused(2, "Bill account " + r.get("uba_id") + " was not found");
    }

    private Map<String, Object> updateBillAccount(Request r) {
        Map<String, Object> a = savedBill(r);
        a.put("account", r.get("recipient_acc"));
        a.put("name", r.get("recipient_name"));
        a.put("day", (long) r.getInt("scheduled_date", 0));
        return BankServer.reply(1, "Bill account updated");
    }

    private Map<String, Object> deleteBillAccount(Request r) {
        Map<String, Object> a = savedBill(r);
        bank.findCustomer(r.get("msisdn"), r.get("dial_code")).billAccounts.remove(a);
        return BankServer.reply(1, "Bill account removed");
    }

    // ---------------------------------------------------------------- schools

    private Map<String, Object> school(Object o) {
        Map<String, Object> s = Bank.map(o);
        return Json.obj("id", s.get("id"), "name", s.get("name"), "acc", s.get("acc"), "logo", s.get("logo"),
                "schacclabel", s.get("label"), "msisdn", s.get("msisdn"));
    }

    private Map<String, Object> schoolById(String id) {
        for (Object o : Bank.list(data, "schools")) {
            if (Bank.str(Bank.map(o), "id").equals(id)) {
                return Bank.map(o);
            }
        }
        return null;
    }

    private Map<String, Object> userSchools(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        List<Object> saved = new ArrayList<>();
        for (Map<String, Object> st : students) {
            Map<String, Object> s = c == null ? null : schoolById(Bank.str(st, "school"));
            if (s != null && Bank.str(st, "phone").equals(c.phone)) {
                Map<String, Object> row = school(s);
                row.put("sendalert", 0);
                row.put("regno", st.get("regno"));
                row.put("studentname", st.get("studentname"));
                saved.add(row);
            }
        }
        List<Object> all = new ArrayList<>();
        for (Object o : Bank.list(data, "schools")) {
            all.add(school(o));
        }
        Map<String, Object> reply = BankServer.reply(1, saved.isEmpty() ? "" : Json.write(saved));
        reply.put("schools", Json.write(all));
        return reply;
    }

    private Map<String, Object> searchSchools(Request r) {
        String q = r.get("search").toLowerCase(Locale.US);
        List<Object> found = new ArrayList<>();
        for (Object o : Bank.list(data, "schools")) {
            if (Bank.str(Bank.map(o), "name").toLowerCase(Locale.US).contains(q)) {
                found.add(school(o));
            }
        }
        if (found.isEmpty()) {
            return BankServer.reply(2, "No school matches \"" + r.get("search") + "\"");
        }
        Map<String, Object> reply = BankServer.reply(1, found.size() + " schools found");
        reply.put("schools", Json.write(found));
        return reply;
    }

    private Map<String, Object> deleteStudent(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        boolean removed = c != null && students.removeIf(
                st -> Bank.str(st, "phone").equals(c.phone) && Bank.str(st, "regno").equals(r.get("reg_no")));
        return removed ? BankServer.reply(1, "Student account removed")
                : BankServer.reply(2, "Student " + r.get("reg_no") + " was not found");
    }

    /** LKARO: recipient_acc = "regNo^studentName"; the school by school_id. */
    private Map<String, Object> payFees(Request r) {
        Bank.Customer c = payer(bank, r);
        Map<String, Object> s = schoolById(r.get("school_id"));
        if (s == null) {
            throw new Refused(2, "Unknown school " + r.get("school_id"));
        }
        String[] student = r.get("recipient_acc").split("\\^", 2);
        double amount = r.getDouble("amount", 0);
        Bank.Account from = source(c, r, amount);
        authorise(bank, data, c, r, amount, "pay school fees");
        Bank.Account to = payee("SCHOOL-", Bank.str(s, "acc"), Bank.str(s, "name"));
        Map<String, Object> reply = move(bank, r, from, to, amount, "FEES " + Bank.str(s, "name") + " " + student[0],
                "School fees to " + Bank.str(s, "name") + " for " + student[0]
                        + (student.length > 1 ? " " + student[1] : "") + ".");
        if (Configs_YES.equals(r.get("save_acc"))) {
            students.removeIf(st -> Bank.str(st, "phone").equals(c.phone) && Bank.str(st, "regno").equals(student[0]));
            students.add(Json.obj("phone", c.phone, "school", s.get("id"), "regno", student[0],
                    "studentname", student.length > 1 ? student[1] : ""));
        }
        return reply;
    }
}
