package bankserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: the mVisa calls. Merchants, agents and the
 * customers' mVisa profiles (number, primary account, phone alias, payees) come from bank.json's
 * "mvisa" entry. Recipient check (MVISA*VLDT), merchant payment and agent cash out (MVISAPAY*,
 * MVISACASHOUT*, with a service authorisation code above "authAbove"), dashboard and profile
 * (MVISADASHB, MVISAPES; the profile also in the activation's PESv2 reply), opt-in (MVISAOPTIN),
 * phone alias (MVISASETUPALIAS, MVISADISABLEALIAS), primary account (MVISACHGACC) and the payees,
 * one list for the dashboard, the payee screens and the recipients' mVisa page (MVISAADDPAYEE,
 * MVISAFETCHPAYEE, FTFETCHUSERRECMVISA, MVISADELPAYEE; send and its check are TransferCalls', a
 * send to a saved payee going to the payee's number).
 * Statuses as MvisaPayMerchantFragment, MvisaFragment and MvisaOptionsActivity read them.
 */
final class MvisaCalls {

    /** A merchant or agent: its settlement account is credited with what is paid to it. */
    static final class Merchant {
        final String id;
        final String name;
        final boolean agent;
        final String issuer;
        final String country;
        final Bank.Account account;

        Merchant(Map<String, Object> m) {
            id = Bank.str(m, "id");
            name = Bank.str(m, "name");
            agent = "agent".equals(Bank.str(m, "kind"));
            issuer = Bank.str(m, "issuer");
            country = Bank.str(m, "country");
            account = new Bank.Account(Json.obj("number", "MV" + id, "type", "MERCHANT", "name", name,
                    "currency", "KES", "balance", 0.0), null);
        }
    }

    /** A customer's mVisa registration. */
    static final class Profile {
        final Bank.Customer customer;
        final String number;
        String primary;
        boolean alias;
        final List<Map<String, Object>> payees = new ArrayList<>();

        Profile(Bank.Customer customer, String number, String primary) {
            this.customer = customer;
            this.number = number;
            this.primary = primary;
        }
    }

    /** The status of a customer who has not opted in (User.USER_STATUS_NOT_ACTIVATED_ON_MVISA). */
    static final int NOT_REGISTERED = 801;

    private final Bank bank;
    private final double authAbove;
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private long nextPayee = 100;

    private MvisaCalls(Bank bank, Map<String, Object> data) {
        this.bank = bank;
        this.authAbove = Bank.num(data, "authAbove");
        for (Object o : Bank.list(data, "merchants")) {
            Merchant m = new Merchant(Bank.map(o));
            merchants.put(m.id, m);
        }
        for (Object o : Bank.list(data, "profiles")) {
            Map<String, Object> p = Bank.map(o);
            Bank.Customer c = bank.findCustomer(Bank.str(p, "phone"), "");
            Profile profile = new Profile(c, Bank.str(p, "number"), Bank.str(p, "primary"));
            profile.alias = Boolean.TRUE.equals(p.get("alias"));
            for (Object payee : Bank.list(p, "payees")) {
                profile.payees.add(new LinkedHashMap<>(Bank.map(payee)));
            }
            profiles.put(c.phone, profile);
        }
    }

    static void register(BankServer server, Bank bank) {
        MvisaCalls calls = new MvisaCalls(bank, Bank.map(readData().get("mvisa")));
        String[] customer = {"msisdn", "acc_no", "pin", "recipient_acc"};
        String[] priced = {"msisdn", "acc_no", "pin", "recipient_acc", "amount"};
        String[] transaction = {"msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code"};
        String[] device = {"msisdn", "pin", "recipient_acc"};
        server.on("MVISAPAYVLDT", r -> calls.validate(r, false), priced);
        server.on("MVISACASHOUTVLDT", r -> calls.validate(r, true), priced);
        for (String svc : new String[] {"MVISAPAYv2", "MVISAPAY", "MVISAPAYBILL"}) {
            server.on(svc, r -> calls.pay(r, false), transaction);
        }
        for (String svc : new String[] {"MVISACASHOUTv2", "MVISACASHOUT"}) {
            server.on(svc, r -> calls.pay(r, true), transaction);
        }
        BankServer.Call profileFetch = server.call("PESv2");
        server.on("PESv2", r -> calls.withProfile(r, profileFetch.handle(r)), "msisdn", "pin", "act_code");
        server.on("MVISADASHB", calls::dashboard, customer);
        server.on("MVISAPES", calls::dashboard, customer);
        server.on("MVISAOPTIN", calls::optIn, device);
        server.on("MVISASETUPALIAS", r -> calls.alias(r, true), device);
        server.on("MVISADISABLEALIAS", r -> calls.alias(r, false), device);
        server.on("MVISACHGACC", calls::changePrimaryAccount, transaction);
        server.on("MVISAADDPAYEE", calls::addPayee, transaction);
        server.on("MVISAFETCHPAYEE", calls::fetchPayees, transaction);
        server.on("FTFETCHUSERRECMVISA", calls::fetchPayees, "msisdn", "pin", "acc_no", "recipient_acc");
        server.on("MVISADELPAYEE", calls::deletePayee, transaction);
        for (String svc : new String[] {"MVISASEND", "MVISASENDv2"}) {
            BankServer.Call send = server.call(svc);
            server.on(svc, r -> send.handle(calls.toPayee(r)), "msisdn", "pin", "acc_no", "recipient_acc", "amount",
                    "svc_auth_code");
        }
    }

    private static Map<String, Object> readData() {
        try {
            String path = BankServer.setting("BANK_SERVER_DATA", "bank.server.data", "stubs/bank-server/bank.json");
            return Bank.map(Json.parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Profile profile(Bank.Customer c) {
        synchronized (bank) {
            return c == null ? null : profiles.get(c.phone);
        }
    }

    /** The profile whose phone is this alias, when the alias is linked. */
    private Profile aliasOwner(String phone) {
        Bank.Customer c = bank.findCustomer(phone, "");
        Profile p = profile(c);
        return p != null && p.alias ? p : null;
    }

    private static boolean looksLikePhone(String id) {
        return id.matches("0?7[0-9]{8}|2547[0-9]{8}");
    }

    // ---------------------------------------------------------------- recipient check

    /**
     * The merchant or agent behind a typed ID: 1 with its details (one key per object, as the app
     * reads them), 103 for a phone number not linked as a Visa alias, 2 for an unknown ID.
     */
    private Map<String, Object> validate(Request r, boolean agent) {
        if (bank.findCustomer(r.get("msisdn"), "") == null) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        String id = r.get("recipient_acc");
        Merchant m = merchants.get(id);
        if (m != null && m.agent == agent) {
            Map<String, Object> reply = BankServer.reply(1, "Valid " + (agent ? "agent" : "merchant"));
            List<Object> rec = new ArrayList<>();
            rec.add(Json.obj("BENFI_VISA_ID", m.id));
            rec.add(Json.obj("BENFI_NAME", m.name));
            rec.add(Json.obj("ISSUER_NAME", m.issuer));
            rec.add(Json.obj("VISA_MER_COUNTRY_CODE", m.country));
            rec.add(Json.obj(agent ? "VISA_AGENT_ID" : "VISA_MERCHANT_ID", m.id));
            reply.put("mvisarec", rec);
            return reply;
        }
        if (!agent && looksLikePhone(id)) {
            Profile owner = aliasOwner(id);
            if (owner == null) {
                return BankServer.reply(103, "The number " + id + " is not linked to a Visa account. Ask the payee"
                        + " for their mVisa merchant ID.");
            }
            Map<String, Object> reply = BankServer.reply(1, "Valid Visa alias");
            List<Object> rec = new ArrayList<>();
            rec.add(Json.obj("BENFI_VISA_ID", owner.number));
            rec.add(Json.obj("BENFI_NAME", owner.customer.name));
            rec.add(Json.obj("ISSUER_NAME", "NATIONAL BANK"));
            reply.put("mvisarec", rec);
            return reply;
        }
        return BankServer.reply(2, "The " + (agent ? "agent" : "merchant") + " ID " + id + " is not valid");
    }

    // ---------------------------------------------------------------- payment and cash out

    /**
     * Pays a merchant (or withdraws at an agent) from the customer's mVisa primary account. The
     * recipient is a merchant/agent ID, a linked phone alias or a 16-digit mVisa number. Above
     * authAbove the first request gets 301 and an SMS code; the repeat carries ref and code.
     */
    private Map<String, Object> pay(Request r, boolean cashOut) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        Profile profile = profile(c);
        if (profile == null) {
            return BankServer.reply(2, "You are not registered for mVisa. Please register first.");
        }
        String id = r.get("recipient_acc");
        Merchant m = merchants.get(id);
        Bank.Account to = null;
        String name = null;
        if (m != null && m.agent == cashOut) {
            to = m.account;
            name = m.name;
        } else if (!cashOut) {
            Profile payee = looksLikePhone(id) ? aliasOwner(id) : byNumber(id);
            if (payee != null) {
                to = bank.findAccount(payee.primary);
                name = payee.customer.name;
            }
        }
        if (to == null) {
            return BankServer.reply(2, "The " + (cashOut ? "agent" : "merchant") + " ID " + id + " is not valid");
        }
        double amount = r.getDouble("amount", 0);
        Bank.Account from = bank.findAccount(profile.primary);
        if (amount <= 0) {
            return BankServer.reply(2, "Please enter a valid amount");
        }
        if (from == null || from.balance < amount) {
            return BankServer.reply(2, "You have insufficient funds in account " + profile.primary);
        }
        String svc = r.svcCode();
        if (amount > authAbove) {
            if (r.get("svc_auth_ref").isEmpty()) {
                Bank.ServiceAuth auth = bank.requestServiceAuth(c, svc, cashOut ? "Visa cash out" : "make a Visa payment");
                Map<String, Object> reply = BankServer.reply(301, "An authorization code has been sent to you by SMS");
                reply.put("svc_auth_ref", auth.ref);
                return reply;
            }
            if (!bank.useServiceAuth(c, svc, r.get("svc_auth_ref"), r.get("svc_auth_code"))) {
                return BankServer.reply(2, "The authorization code is not valid");
            }
        }
        String ref = bank.newReference("MV");
        String what = (cashOut ? "MVISA CASH OUT " : "MVISA PAY ") + name + " " + id;
        bank.post(from, -amount, what, svc, ref);
        bank.post(to, amount, what + " FROM " + c.phone, svc, ref);
        Map<String, Object> reply = BankServer.reply(1, (cashOut ? "Cash withdrawal of KES " : "Payment of KES ")
                + String.format("%,.2f", amount) + (cashOut ? " at " : " to ") + name + " (" + id + ") done. Ref " + ref);
        reply.put("trxid", ref);
        return reply;
    }

    private Profile byNumber(String number) {
        synchronized (bank) {
            for (Profile p : profiles.values()) {
                if (p.number.equals(number)) {
                    return p;
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- dashboard and profile

    /** The mVisa profile, the latest mVisa lines of the customer's accounts, and the payees. */
    private Map<String, Object> dashboard(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        Profile profile = profile(c);
        if (profile == null) {
            return BankServer.reply(NOT_REGISTERED, "You are not registered for mVisa");
        }
        List<Object> lines = new ArrayList<>();
        List<Bank.Txn> mine = new ArrayList<>();
        for (Bank.Txn t : bank.statement(c.accounts, Integer.MAX_VALUE)) {
            if (t.source.startsWith("MVISA")) {
                mine.add(t);
            }
        }
        int count = r.getInt("num_trans", 5);
        for (Bank.Txn t : mine.subList(Math.max(0, mine.size() - count), mine.size())) {
            double amount = t.debit > 0 ? t.debit : t.credit;
            lines.add(Json.obj("1", t.id, "2", 10, "3", t.source, "4", amount, "5", t.account,
                    "6", t.reference, "7", t.narration, "8", t.debit > 0 ? "DR" : "CR", "9", t.time));
        }
        List<Object> payees = new ArrayList<>();
        synchronized (bank) {
            for (Map<String, Object> p : profile.payees) {
                payees.add(Json.obj("id", p.get("id"), "name", p.get("name"), "acc", p.get("acc")));
            }
        }
        Map<String, Object> reply = BankServer.reply(1, "mVisa dashboard");
        reply.put("mvisaprofile", Json.obj("mvisanumber", profile.number, "mvisaprimaryacc", profile.primary,
                "mvisalinkedphone", profile.alias ? c.phone : ""));
        reply.put("statement_array", lines);
        reply.put("userrec", payees);
        return reply;
    }

    /**
     * PESv2 (the profile fetch at activation) of a registered customer also carries the mVisa
     * profile, encrypted for the app, as the options screen reads it back from PS_MVISA_PROFILE.
     */
    private Map<String, Object> withProfile(Request r, Map<String, Object> reply) {
        Profile p = profile(bank.findCustomer(r.get("msisdn"), r.get("dial_code")));
        if (p != null && Integer.valueOf(1).equals(reply.get("status"))) {
            reply.put("mvisaprofile", r.encryptForApp(Json.write(Json.obj("mvisanumber", p.number,
                    "mvisaprimaryacc", p.primary, "mvisalinkedphone", p.alias ? p.customer.phone : ""))));
        }
        return reply;
    }

    // ---------------------------------------------------------------- registration and options

    /**
     * Registers the customer for mVisa (req_type 2 also links the phone as a Visa alias); the
     * reply gives the new mVisa number, which the app keeps in its stored profile.
     */
    private Map<String, Object> optIn(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || c.accounts.isEmpty()) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        if (profile(c) != null) {
            return BankServer.reply(2, "You are already registered for mVisa");
        }
        Profile p = new Profile(c, "476136" + c.phone.substring(c.phone.length() - 9) + "0", c.accounts.get(0).number);
        p.alias = "2".equals(r.get("req_type"));
        synchronized (bank) {
            profiles.put(c.phone, p);
        }
        Map<String, Object> reply = BankServer.reply(1, "You have registered for mVisa. Your mVisa number is "
                + p.number + (p.alias ? " and your phone number is linked to it." : "."));
        reply.put("mvisanumber", p.number);
        return reply;
    }

    /** Links or unlinks the phone as the Visa alias of the given mVisa number. */
    private Map<String, Object> alias(Request r, boolean link) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        Profile p = profile(c);
        if (p == null) {
            return BankServer.reply(2, "You are not registered for mVisa");
        }
        if (!p.number.equals(r.get("recipient_acc"))) {
            return BankServer.reply(2, "The mVisa number " + r.get("recipient_acc") + " is not yours");
        }
        synchronized (bank) {
            p.alias = link;
        }
        return BankServer.reply(1, link ? "Your phone number " + c.phone + " is now linked to your Visa account"
                : "Your phone number " + c.phone + " is no longer linked to your Visa account");
    }

    private Map<String, Object> changePrimaryAccount(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null) {
            return BankServer.reply(404, "We could not verify your app. Please activate the app again.");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        Profile p = profile(c);
        if (p == null) {
            return BankServer.reply(2, "You are not registered for mVisa");
        }
        String account = r.get("recipient_acc");
        if (c.account(account) == null) {
            return BankServer.reply(2, "The account " + account + " is not yours");
        }
        synchronized (bank) {
            p.primary = account;
        }
        return BankServer.reply(1, "Your mVisa primary account is now " + account);
    }

    // ---------------------------------------------------------------- payees (the app sends no PIN)

    private Map<String, Object> addPayee(Request r) {
        Profile p = profile(bank.findCustomer(r.get("msisdn"), ""));
        if (p == null) {
            return BankServer.reply(2, "You are not registered for mVisa");
        }
        if (byNumber(r.get("recipient_acc")) == null && merchants.get(r.get("recipient_acc")) == null) {
            return BankServer.reply(2, "The mVisa number " + r.get("recipient_acc") + " is not valid");
        }
        synchronized (bank) {
            p.payees.add(Json.obj("id", nextPayee++, "name", r.get("recipient_name"), "acc", r.get("recipient_acc")));
        }
        return BankServer.reply(1, r.get("recipient_name") + " added to your payees");
    }

    private Map<String, Object> fetchPayees(Request r) {
        Profile p = profile(bank.findCustomer(r.get("msisdn"), ""));
        if (p == null) {
            return BankServer.reply(2, "You are not registered for mVisa");
        }
        Map<String, Object> reply = BankServer.reply(1, "Payees");
        synchronized (bank) {
            reply.put("userrec", new ArrayList<Object>(p.payees));
        }
        return reply;
    }

    /** A send to a saved payee names the payee's id: the send goes to the payee's number. */
    private Request toPayee(Request r) {
        Profile p = profile(bank.findCustomer(r.get("msisdn"), ""));
        if (p != null) {
            synchronized (bank) {
                for (Map<String, Object> m : p.payees) {
                    if (Bank.str(m, "id").equals(r.get("recipient_acc"))) {
                        r.fields.put("recipient_acc", Bank.str(m, "acc"));
                    }
                }
            }
        }
        return r;
    }

    /** MVISADELPAYEE: recipient_acc is the payee's id. */
    private Map<String, Object> deletePayee(Request r) {
        Profile p = profile(bank.findCustomer(r.get("msisdn"), ""));
        if (p == null) {
            return BankServer.reply(2, "You are not registered for mVisa");
        }
        synchronized (bank) {
            for (java.util.Iterator<Map<String, Object>> it = p.payees.iterator(); it.hasNext();) {
                Map<String, Object> m = it.next();
                if (Bank.str(m, "id").equals(r.get("recipient_acc"))) {
                    it.remove();
                    return BankServer.reply(1, Bank.str(m, "name") + " was removed from your payees");
                }
            }
        }
        return BankServer.reply(2, "No such payee");
    }
}
