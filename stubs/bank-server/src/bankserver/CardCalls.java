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
 * under its number, so a card statement lists what was loaded. CARDSTAT is another call group's.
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

    private final Bank bank;
    private final List<Card> cards = new ArrayList<>();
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
            rows.add(row(a));
        }
        for (Card card : cards) {
            if (card.phone.equals(c.phone) && card.linked && !card.blocked) {
                rows.add(row(card.account));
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

    private static Map<String, Object> row(Bank.Account a) {
        String balance = String.format(java.util.Locale.US, "%.2f", a.balance);
        return Json.obj("accName", a.name, "accNum", a.number, "accType", a.type, "avbal", balance,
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

    /** CARDLCASH / CRCARDLCASH: account to card. */
    private Map<String, Object> load(Request r) {
        Bank.Customer c = BillCalls.payer(bank, r);
        Card card = card(r.get("card_no"));
        if (card == null) {
            return BankServer.reply(2, "The card " + r.get("card_no") + " was not found or is blocked");
        }
        double amount = r.getDouble("amount", 0);
        Bank.Account from = BillCalls.source(c, r, amount);
        BillCalls.authorise(bank, auth, c, r, amount, "load card");
        Map<String, Object> reply = BillCalls.move(bank, r, from, card.account, amount, "LOAD CARD " + card.number,
                "Card " + card.number.substring(card.number.length() - 4) + " loaded.");
        reply.put("message", reply.get("message") + " Card balance " + BillCalls.money(card.account.currency,
                card.account.balance) + ".");
        return reply;
    }
}
