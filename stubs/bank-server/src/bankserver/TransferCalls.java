package bankserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: transfers and payments. Money moves (IFT,
 * IFTMSISDN, Pesalink PLNKA2A/A2C/A2P, EFT, RTGS, MB2BB, SWIFT, M-PESA and wallets MPS/B2W/B2MTN,
 * MasterPass MSTPSSFTCHS, agent withdrawal ABW, cardless ATM withdrawal ATW, M-PESA deposit M2B, Western Union WUREC, Rwanda
 * Revenue RRA, mVisa MVISASEND/MVISASENDv2) check the customer, PIN, source account, recipient
 * and funds, ask for a service authorisation code by SMS (status 301; not for M2B, a deposit into
 * the customer's own account, nor MSTPSSFTCHS, whose request has no auth fields) and, with the code, debit
 * one account, credit the other and journal both. Also: saved recipients (FTFETCHUSERREC*,
 * FTDELUSERREC*; the mVisa payees are MvisaCalls'), Pesalink lookup, link and delink (PLNKLKP, PLNKLKPACA, PLNKREG, PLNKDLNK),
 * mVisa recipient check (MVISASENDVLDT) and the bank lists (MPESALIST, INTERNATIONALLIST,
 * INTERMEDIARY). Accounts at other banks, mobile wallets, agents, Western Union transfers and
 * tax tokens come from bank.json's "otherBanks", "wallets", "agents", "westernUnion", "rra" and
 * the saved recipients from "recipients".
 */
final class TransferCalls {

    /** The bank code the app gives this bank (Bank.BANK_CODE_KCB in the app). */
    static final String OWN_BANK_CODE = "NBK1";
    static final String YES_FLAG = "1";

    private static final String[] MOVE_FIELDS = {"msisdn", "pin", "acc_no", "recipient_acc", "amount", "svc_auth_code"};
    private static final String[] LOOKUP_FIELDS = {"msisdn", "pin", "acc_no", "recipient_acc", "amount"};

    /** An account at another bank (or a wallet, agent float ...) with its bank. */
    static final class Outside {
        final Bank.Account account;
        final Map<String, Object> bank;
        final String phone;

        Outside(Bank.Account account, Map<String, Object> bank, String phone) {
            this.account = account;
            this.bank = bank;
            this.phone = phone;
        }
    }

    private final Bank bank;
    private final List<Map<String, Object>> otherBanks = new ArrayList<>();
    private final List<Outside> outside = new ArrayList<>();
    private final List<Outside> wallets = new ArrayList<>();
    private final List<Outside> agents = new ArrayList<>();
    private final List<Map<String, Object>> recipients = new ArrayList<>();
    private final List<Map<String, Object>> westernUnion = new ArrayList<>();
    private final List<Map<String, Object>> taxes = new ArrayList<>();
    private final Bank.Account taxAccount;
    private final Bank.Account westernUnionAccount;
    private final Bank.Account atmAccount;
    private long nextRecipientId = 900;

    private TransferCalls(Bank bank, Map<String, Object> data) {
        this.bank = bank;
        for (Object o : Bank.list(data, "otherBanks")) {
            Map<String, Object> b = Bank.map(o);
            otherBanks.add(b);
            for (Object a : Bank.list(b, "accounts")) {
                Map<String, Object> acc = Bank.map(a);
                outside.add(new Outside(new Bank.Account(acc, null), b, Bank.fullNumber(Bank.str(acc, "phone"), "254")));
            }
        }
        for (Object o : Bank.list(data, "wallets")) {
            Map<String, Object> w = Bank.map(o);
            wallets.add(new Outside(new Bank.Account(w, null), w, Bank.str(w, "number")));
        }
        for (Object o : Bank.list(data, "agents")) {
            agents.add(new Outside(new Bank.Account(Bank.map(o), null), Bank.map(o), ""));
        }
        for (Object o : Bank.list(data, "recipients")) {
            recipients.add(new LinkedHashMap<>(Bank.map(o)));
        }
        for (Object o : Bank.list(data, "westernUnion")) {
            westernUnion.add(new LinkedHashMap<>(Bank.map(o)));
        }
        for (Object o : Bank.list(data, "rra")) {
            taxes.add(new LinkedHashMap<>(Bank.map(o)));
        }
        taxAccount = new Bank.Account(Json.obj("number", "RRA", "name", "RWANDA REVENUE AUTHORITY", "currency", "RWF"), null);
        westernUnionAccount = new Bank.Account(Json.obj("number", "WU", "name", "WESTERN UNION", "currency", "KES"), null);
        atmAccount = new Bank.Account(Json.obj("number", "ATM", "name", "CARDLESS ATM CASH", "currency", "KES"), null);
    }

    static void register(BankServer server, Bank bank) {
        Map<String, Object> data;
        try {
            data = Bank.map(Json.parse(new String(Files.readAllBytes(Paths.get(BankServer.setting(
                    "BANK_SERVER_DATA", "bank.server.data", "stubs/bank-server/bank.json"))), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        TransferCalls calls = new TransferCalls(bank, data);
        String[][] moves = {
                {"IFT", "transfer funds"}, {"IFTMSISDN", "transfer funds"}, {"PLNKA2A", "transfer funds to another bank"},
                {"PLNKA2C", "transfer funds to another bank"}, {"PLNKA2P", "transfer funds to another bank"},
                {"EFT", "transfer funds by EFT"}, {"RTGS", "transfer funds by RTGS"}, {"SWIFT", "transfer funds by SWIFT"},
                {"MB2BB", "transfer to bank"}, {"MPS", "transfer to MPESA"}, {"B2W", "transfer to mobile wallet"},
                {"B2MTN", "transfer to MTN mobile money"}, {"MSTPSSFTCHS", ""},
                {"ABW", "withdraw cash at agent"}, {"ATW", "make an ATM withdrawal"}, {"M2B", ""}, {"WUREC", "receive Western Union money"},
                {"RRA", "pay RRA tax"}, {"MVISASEND", "send money by Visa"}, {"MVISASENDv2", "send money by Visa"}};
        for (String[] m : moves) {
            server.on(m[0], r -> calls.move(r, m[1]), MOVE_FIELDS);
        }
        for (String svc : new String[] {"FTFETCHUSERREC", "FTFETCHUSERRECEFT", "FTFETCHUSERRECSWFT"}) {
            server.on(svc, calls::listRecipients, "msisdn", "pin", "acc_no", "recipient_acc");
        }
        for (String svc : new String[] {"FTDELUSERREC", "FTDELUSERRECEFT", "FTDELUSERRECSWFT"}) {
            server.on(svc, calls::deleteRecipient, MOVE_FIELDS);
        }
        server.on("PLNKLKP", calls::lookupPesalink, LOOKUP_FIELDS);
        server.on("PLNKLKPACA", calls::lookupPesalink, LOOKUP_FIELDS);
        server.on("MVISASENDVLDT", calls::validateMvisa, LOOKUP_FIELDS);
        server.on("PLNKREG", r -> calls.linkPesalink(r, true), MOVE_FIELDS);
        server.on("PLNKDLNK", r -> calls.linkPesalink(r, false), MOVE_FIELDS);
        server.on("MPESALIST", calls::listBanks);
        server.on("INTERNATIONALLIST", calls::listBanks);
        server.on("INTERMEDIARY", calls::listBanks);
    }

    // ---------------------------------------------------------------- money moves

    /** Where the money goes (or, for deposits and receipts, comes from). */
    private Bank.Account counterpart(Request r, Bank.Customer c) {
        String svc = r.svcCode();
        String to = r.get("recipient_acc");
        Map<String, Object> saved = savedRecipient(c, to);
        if (saved != null) {
            to = Bank.str(saved, "acc");
        }
        switch (svc) {
            case "IFT":
                return bank.findAccount(to);
            case "IFTMSISDN": {
                Bank.Customer other = bank.findCustomer(to, c.dialCode);
                return other == null || other.accounts.isEmpty() ? null : other.accounts.get(0);
            }
            case "PLNKA2P":
                for (Outside o : outside) {
                    if (o.phone.equals(Bank.fullNumber(to, c.dialCode))) {
                        return o.account;
                    }
                }
                return null;
            case "MPS": case "B2W": case "B2MTN": case "MSTPSSFTCHS": case "M2B": case "MVISASEND": case "MVISASENDv2":
                return find(wallets, Bank.fullNumber(svc.equals("M2B") ? r.get("msisdn") : to.split("\\*")[0], c.dialCode));
            case "ABW":
                return find(agents, to);
            case "WUREC":
                return westernUnionAccount;
            case "ATW":
                return atmAccount;
            case "RRA":
                return taxAccount;
            default:
                return find(outside, to);
        }
    }

    private static Bank.Account find(List<Outside> list, String number) {
        for (Outside o : list) {
            if (o.account.number.equals(number)) {
                return o.account;
            }
        }
        return null;
    }

    private Map<String, Object> move(Request r, String purpose) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null || c.product != 1) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        Bank.Account own = c.account(r.get("acc_no"));
        if (own == null) {
            return BankServer.reply(2, "The account " + r.get("acc_no") + " is not one of your accounts");
        }
        double amount = r.getDouble("amount", 0);
        if (amount <= 0) {
            return BankServer.reply(2, "Please enter a valid amount");
        }
        String svc = r.svcCode();
        Bank.Account other = counterpart(r, c);
        Map<String, Object> wu = null;
        Map<String, Object> tax = null;
        if (svc.equals("WUREC")) {
            wu = unpaid(westernUnion, "mtcn", r.get("recipient_acc"));
            if (wu == null || Math.abs(Bank.num(wu, "amount") - amount) > 0.001) {
                return BankServer.reply(2, "No Western Union transfer " + r.get("recipient_acc") + " of that amount is waiting for you");
            }
        } else if (svc.equals("RRA")) {
            tax = unpaid(taxes, "token", r.get("recipient_acc"));
            if (tax == null || Math.abs(Bank.num(tax, "amount") - amount) > 0.001) {
                return BankServer.reply(2, "The RRA reference " + r.get("recipient_acc") + " has no unpaid amount of that value");
            }
        }
        if (other == null || other == own) {
            return BankServer.reply(2, "The recipient " + r.get("recipient_acc") + " could not be found");
        }
        boolean incoming = svc.equals("M2B") || svc.equals("WUREC");
        Bank.Account from = incoming ? other : own;
        Bank.Account to = incoming ? own : other;
        if (from != westernUnionAccount && from.balance < amount) {
            return BankServer.reply(2, incoming ? "The M-PESA balance is not enough for this deposit"
                    : "You have insufficient funds in account " + own.number);
        }
        if (!purpose.isEmpty()) {
            Map<String, Object> auth = serviceAuth(r, c, purpose);
            if (auth != null) {
                return auth;
            }
        }
        String ref = bank.newReference(svc);
        bank.post(from, -amount, svc + " TO " + to.number + " " + to.name, svc, ref);
        bank.post(to, amount, svc + " FROM " + from.number + " " + from.name, svc, ref);
        if (wu != null) {
            wu.put("paid", true);
        }
        if (tax != null) {
            tax.put("paid", true);
        }
        if (YES_FLAG.equals(r.get("save_acc")) && savedRecipient(c, r.get("recipient_acc")) == null) {
            saveRecipient(c, svc, r, other);
        }
        String otherName = other.owner != null ? other.owner.name : other.name;
        Map<String, Object> reply = BankServer.reply(1, String.format("%s %s %.2f %s %s. Ref %s. Your %s balance is %s %.2f",
                incoming ? "Received" : "Sent", own.currency, amount, incoming ? "from" : "to", otherName, ref,
                own.number, own.currency, own.balance));
        reply.put("trxid", ref);
        reply.put("ref", ref);
        reply.put("cust_name", otherName);
        return reply;
    }

    /** 301 with a new reference (and the SMS) when no code came; null when the code is right. */
    private Map<String, Object> serviceAuth(Request r, Bank.Customer c, String purpose) {
        String ref = r.get("svc_auth_ref");
        if (ref.isEmpty()) {
            Bank.ServiceAuth auth = bank.requestServiceAuth(c, r.svcCode(), purpose);
            Map<String, Object> reply = BankServer.reply(301, "An authorization code has been sent to you by SMS");
            reply.put("svc_auth_ref", auth.ref);
            return reply;
        }
        if (!bank.useServiceAuth(c, r.svcCode(), ref, r.get("svc_auth_code"))) {
            return BankServer.reply(302, "The authorization code is not valid");
        }
        return null;
    }

    private static Map<String, Object> unpaid(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (Bank.str(m, key).equals(value) && !Boolean.TRUE.equals(m.get("paid"))) {
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- saved recipients

    private synchronized Map<String, Object> savedRecipient(Bank.Customer c, String id) {
        for (Map<String, Object> m : recipients) {
            if (Bank.str(m, "owner").equals(c.phone) && Bank.str(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private synchronized void saveRecipient(Bank.Customer c, String svc, Request r, Bank.Account other) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("owner", c.phone);
        m.put("id", nextRecipientId++);
        m.put("type", svc);
        m.put("name", other.name);
        m.put("acc", r.get("recipient_acc"));
        for (Outside o : outside) {
            if (o.account == other) {
                m.put("bankCode", Bank.str(o.bank, "code"));
                m.put("bankName", Bank.str(o.bank, "name"));
            }
        }
        recipients.add(m);
    }

    /** The list the app shows: name "TYPE*name*bankCode*bankName****account" (IFT: "IFT*name"). */
    private synchronized Map<String, Object> listRecipients(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        String svc = r.svcCode();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : recipients) {
            String type = Bank.str(m, "type");
            boolean fits = svc.endsWith("SWFT") ? type.equals("SWIFT")
                    : svc.endsWith("MVISA") ? type.startsWith("MVISA")
                    : svc.endsWith("EFT") ? type.startsWith("PLNK") || type.equals("EFT") || type.equals("RTGS") || type.equals("MB2BB")
                    : !type.equals("SWIFT") && !type.startsWith("MVISA");
            if (!fits || !Bank.str(m, "owner").equals(c.phone)) {
                continue;
            }
            String name = type + "*" + Bank.str(m, "name");
            if (m.containsKey("bankCode")) {
                name += "*" + Bank.str(m, "bankCode") + "*" + Bank.str(m, "bankName") + "*****" + Bank.str(m, "acc");
            }
            list.add(Json.obj("id", m.get("id"), "name", type.startsWith("MVISA") ? Bank.str(m, "name") : name, "acc", Bank.str(m, "acc")));
        }
        Map<String, Object> reply = BankServer.reply(1, c.pesalinkRegistered ? "1" : "0");
        reply.put("userrec", list);
        return reply;
    }

    private synchronized Map<String, Object> deleteRecipient(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        for (Iterator<Map<String, Object>> it = recipients.iterator(); it.hasNext();) {
            Map<String, Object> m = it.next();
            if (Bank.str(m, "owner").equals(c.phone) && Bank.str(m, "id").equals(r.get("recipient_acc"))) {
                it.remove();
                return BankServer.reply(1, Bank.str(m, "name") + " was removed from your recipients");
            }
        }
        return BankServer.reply(2, "No such saved recipient");
    }

    // ---------------------------------------------------------------- Pesalink, mVisa, bank lists

    /** PLNKLKPACA: an account at the chosen bank; PLNKLKP: the banks a phone is linked to. */
    private Map<String, Object> lookupPesalink(Request r) {
        String to = r.get("recipient_acc");
        List<Object> found = new ArrayList<>();
        if (r.svcCode().equals("PLNKLKPACA")) {
            for (Outside o : outside) {
                if (o.account.number.equals(to) && Bank.str(o.bank, "code").equals(r.get("bank_code"))) {
                    found.add(Json.obj("FT_TP_BENFINAME", o.account.name, "KBA_BENFI_ACCT", o.account.number));
                }
            }
        } else {
            String phone = Bank.fullNumber(to, "254");
            StringBuilder banks = new StringBuilder();
            String name = "";
            for (Outside o : outside) {
                if (o.phone.equals(phone) && Boolean.TRUE.equals(o.bank.get("pesalink"))) {
                    banks.append(banks.length() == 0 ? "" : "^").append(Bank.str(o.bank, "code")).append(":")
                            .append(Bank.str(o.bank, "name"));
                    name = o.account.name;
                }
            }
            if (banks.length() > 0) {
                found.add(Json.obj("FT_TP_BENFINAME", name, "KBA_BENFI_MOBILE", phone, "KBA_SELECTED_BANKS_LIST", banks.toString()));
            }
        }
        if (found.isEmpty()) {
            return BankServer.reply(2, "The recipient " + to + " could not be found on Pesalink");
        }
        Map<String, Object> reply = BankServer.reply(1, "Recipient found");
        reply.put("mvisarec", found);
        return reply;
    }

    private Map<String, Object> validateMvisa(Request r) {
        Bank.Account w = find(wallets, Bank.fullNumber(r.get("recipient_acc"), "254"));
        if (w == null) {
            return BankServer.reply(103, "The number " + r.get("recipient_acc") + " is not linked to a Visa account");
        }
        Map<String, Object> reply = BankServer.reply(1, "Recipient found");
        reply.put("mvisarec", List.of(Json.obj("ISSUER_NAME", "M-PESA", "BENFI_NAME", w.name,
                "BENFI_ALIAS_ID", w.number, "BENFI_ALIAS_NAME", w.name, "BENFI_VISA_ID", w.number)));
        return reply;
    }

    private Map<String, Object> linkPesalink(Request r, boolean link) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null || c.product != 1) {
            return BankServer.reply(501, "The number " + r.get("msisdn") + " is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        if (pinStatus != 1) {
            return OnboardingCalls.pinFailure(pinStatus);
        }
        c.pesalinkRegistered = link;
        return BankServer.reply(1, link ? "Your number " + c.phone + " is now linked on Pesalink"
                : "Your number " + c.phone + " has been delinked from Pesalink");
    }

    /** Banks of a country (MPESALIST: Kenya's, with this bank first) matching the query. */
    private Map<String, Object> listBanks(Request r) {
        String country = r.get("country_code").isEmpty() ? "KE" : r.get("country_code");
        String query = r.get("query").toUpperCase();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : otherBanks) {
            boolean domestic = Bank.str(b, "countryCode").equals("KE");
            boolean wanted = r.svcCode().equals("MPESALIST") ? domestic
                    : !domestic && Bank.str(b, "countryCode").equalsIgnoreCase(country);
            if (wanted && Bank.str(b, "name").contains(query)) {
                list.add(Json.obj("bank", Bank.str(b, "name"), "bankcode", Bank.str(b, "code"), "code", Bank.str(b, "paybill"),
                        "country", Bank.str(b, "country"), "countrycode", Bank.str(b, "countryCode"), "relation", (long) Bank.num(b, "relation")));
            }
        }
        Map<String, Object> reply = BankServer.reply(list.isEmpty() ? 2 : 1, list.isEmpty() ? "No banks found" : "Banks found");
        reply.put("bcodes", list);
        return reply;
    }
}
