package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: the customer's cards (bank.json "cards"). Net
 * worth (NETWTH: accounts and linked cards with balances), linking a card (CARDACT, CRCARDADD:
 * number, expiry and date of birth must match the bank's record), blocking it (CARDBLCK: it
 * leaves the list) and loading cash onto it (CARDLCASH, CRCARDLCASH: the account is debited and
 * the card credited; another's card is found by number). Each card is an account in the journal
 * under its number, so a card statement (CARDSTAT on a linked card) lists what was loaded; CARDSTAT
 * on an account stays the account statement's. A card the bank did not issue is loaded through
 * MasterPass: 902 with the MasterPass code (ref); the customer pays it in MasterPass, a payment
 * service not rebuilt here, so no load is ever paid: its status fetch (MSTPSSFTCHS with that code)
 * answers from this state, 901 (in progress: not completed in MasterPass), and moves no money;
 * MSTPSSFTCHS without a pending card load stays the transfers'.
 */
final class CardCalls {

    /** A card of bank.json with its balance held as an account (owner null) in the journal. */
    private static final class Card {
        final String phone;
        final String number;
        String alias;
        final String expiry;
        final String dob;
        boolean linked;
        boolean blocked;
        final Bank.Account account;

        Card(Map<String, Object> d) {
            phone = Bank.str(d, "phone");
            number = Bank.str(d, "number");
            alias = Bank.str(d, "alias");
            expiry = Bank.str(d, "expiry");
            dob = Bank.str(d, "dob");
            linked = Boolean.TRUE.equals(d.get("linked"));
            account = new Bank.Account(Json.obj("number", number, "type", Bank.str(d, "type"), "name", alias,
                    "currency", Bank.str(d, "currency"), "balance", d.get("balance")), null);
        }
    }

    /** A load onto a card of another bank, waiting for its MasterPass status fetch. */
    private static final class MasterPassLoad {
        final Bank.Customer customer;
        final String card;

        MasterPassLoad(Bank.Customer customer, String card) {
            this.customer = customer;
            this.card = card;
        }
    }

    private final Bank bank;
    private final List<Card> cards = new ArrayList<>();
    private final Map<String, MasterPassLoad> masterPass = new java.util.HashMap<>();
    /** bank.json "bills": the amount from which a service auth code is asked. */
    private final Map<String, Object> auth = BillCalls.section("bills");

    private CardCalls(Bank bank, List<Object> data) {
        this.bank = bank;
        for (Object o : data) {
            cards.add(new Card(Bank.map(o)));
        }
    }

    @SuppressWarnings("unchecked")
    static void register(BankServer server, Bank bank) {
        Object data = BillCalls.data("cards");
        CardCalls calls = new CardCalls(bank, data == null ? new ArrayList<>() : (List<Object>) data);
        String[] fields = {"msisdn", "acc_no", "pin", "recipient_acc", "amount", "card_no", "card_expiry", "svc_auth_code"};
        server.on("NETWTH", BillCalls.guard(calls::netWorth), "msisdn", "acc_no", "pin", "recipient_acc");
        server.on("CARDACT", BillCalls.guard(calls::link), fields);
        server.on("CRCARDADD", BillCalls.guard(calls::link), fields);
        server.on("CARDBLCK", BillCalls.guard(calls::block), fields);
        server.on("CARDLCASH", BillCalls.guard(calls::load), fields);
        server.on("CRCARDLCASH", BillCalls.guard(calls::load), fields);
        BankServer.Call accountStatement = server.call("CARDSTAT");
        server.on("CARDSTAT", BillCalls.guard(r -> calls.card(r.get("card_no")) == null ? accountStatement.handle(r)
                : calls.statement(r)), fields);
        BankServer.Call transferStatus = server.call("MSTPSSFTCHS");
        server.on("MSTPSSFTCHS", BillCalls.guard(r -> calls.masterPassLoad(r) == null ? transferStatus.handle(r)
                : calls.masterPassStatus(r)), fields);
    }

    private Card card(String number) {
        for (Card c : cards) {
            if (c.number.equals(number) && !c.blocked) {
                return c;
            }
        }
        return null;
    }

    /** NETWTH: acct_bal = the accounts and linked cards, encrypted for the app; statement_array = their accounts' journal lines. */
    private Map<String, Object> netWorth(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        List<Object> rows = new ArrayList<>();
        for (Bank.Account a : c.accounts) {
            rows.add(row(a, a.name));
        }
        for (Card card : cards) {
            if (card.phone.equals(c.phone) && card.linked && !card.blocked) {
                rows.add(row(card.account, card.alias));
            }
        }
        List<Object> lines = new ArrayList<>();
        for (Bank.Txn t : bank.statement(c.accounts, Integer.MAX_VALUE)) {
            lines.add(Json.obj("1", String.valueOf(t.id), "2", t.credit, "3", t.debit, "7", t.narration,
                    "8", t.source, "9", t.time));
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("statement_array", lines);
        reply.put("acct_bal", r.encryptForApp(Json.write(rows)));
        return reply;
    }

    private static Map<String, Object> row(Bank.Account a, String name) {
        String balance = String.format(java.util.Locale.US, "%.2f", a.balance);
        return Json.obj("accName", name, "accNum", a.number, "accType", a.type, "avbal", balance,
                "lgbal", balance, "accCur", a.currency);
    }

    /** CARDACT / CRCARDADD: links the customer's card when its expiry (MMYY) and date of birth match. */
    private Map<String, Object> link(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        Card card = card(r.get("card_no"));
        if (card == null || !card.phone.equals(c.phone) || !card.expiry.equals(r.get("card_expiry"))
                || !card.dob.equals(r.get("dob"))) {
            return BankServer.reply(2, "The card details do not match the bank's records");
        }
        if (card.linked) {
            return BankServer.reply(2, "The card is already linked to your profile");
        }
        card.linked = true;
        card.alias = r.get("card_alias");
        return BankServer.reply(1, "Your card " + card.alias + " has been added to your profile");
    }

    /** CARDBLCK: blocks the customer's card; it leaves the list. */
    private Map<String, Object> block(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        Card card = card(r.get("card_no"));
        if (card == null || !card.phone.equals(c.phone) || !card.linked) {
            return BankServer.reply(2, "The card " + r.get("card_no") + " is not linked to your profile");
        }
        card.blocked = true;
        return BankServer.reply(1, "Your card " + card.alias + " has been blocked");
    }

    private boolean issued(String number) {
        for (Card c : cards) {
            if (c.number.equals(number)) {
                return true;
            }
        }
        return false;
    }

    private MasterPassLoad masterPassLoad(Request r) {
        synchronized (masterPass) {
            return masterPass.get(r.get("masterpass_code"));
        }
    }

    /** MSTPSSFTCHS for a card load: nothing paid it in MasterPass, so it stays pending and unpaid. */
    private Map<String, Object> masterPassStatus(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        MasterPassLoad load = masterPassLoad(r);
        if (load.customer != c) {
            return BankServer.reply(2, "The MasterPass transaction is not yours");
        }
        Map<String, Object> reply = BankServer.reply(901, "The load of card " + load.card.substring(load.card.length() - 4)
                + " is not completed in MasterPass: nothing has been paid.");
        reply.put("trxid", r.get("masterpass_code"));
        return reply;
    }

    /**
     * CARDSTAT: the linked card's lines, one a row as the card statement reads them: "17 Dec 2026,"
     * then the narration, the signed amount and the currency.
     */
    private Map<String, Object> statement(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        Card card = card(r.get("card_no"));
        if (!card.phone.equals(c.phone) || !card.linked) {
            return BankServer.reply(2, "The card " + card.number + " is not linked to your profile");
        }
        List<Bank.Account> one = new ArrayList<>();
        one.add(card.account);
        StringBuilder lines = new StringBuilder();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy,", java.util.Locale.US);
        for (Bank.Txn t : bank.statement(one, 10)) {
            String date;
            try {
                date = day.format(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(t.time));
            } catch (java.text.ParseException e) {
                date = t.time;
            }
            lines.append(lines.length() == 0 ? "" : "|").append(date).append(' ').append(t.narration).append(' ')
                    .append(String.format(java.util.Locale.US, "%,.2f", t.credit - t.debit)).append(' ').append(card.account.currency);
        }
        return BankServer.reply(1, lines.toString());
    }

    /** CARDLCASH / CRCARDLCASH: account to card. */
    private Map<String, Object> load(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        Card card = card(r.get("card_no"));
        double amount = r.getDouble("amount", 0);
        if (card == null && !issued(r.get("card_no"))) {
            BillCalls.source(c, r, amount); // the account must be able to pay it
            String code = bank.newReference("MP");
            synchronized (masterPass) {
                masterPass.put(code, new MasterPassLoad(c, r.get("card_no")));
            }
            Map<String, Object> reply = BankServer.reply(902, "Complete the load in MasterPass");
            reply.put("trxid", code);
            reply.put("ref", r.encryptForApp(code));
            return reply;
        }
        if (card == null) {
            return BankServer.reply(2, "The card " + r.get("card_no") + " was not found or is blocked");
        }
        Bank.Account from = BillCalls.source(c, r, amount);
        BillCalls.authorise(bank, auth, c, r, amount, "load card");
        Map<String, Object> reply = BillCalls.move(bank, r, from, card.account, amount, "LOAD CARD " + card.number,
                "Card " + card.number.substring(card.number.length() - 4) + " loaded.");
        reply.put("message", reply.get("message") + " Card balance " + BillCalls.money(card.account.currency,
                card.account.balance) + ".");
        return reply;
    }
}
