// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content the app shows: terms (DISCV Terms/FetchTerms, FetchTermsTz) and the home screen's
 * initial data (INIT). The encode* methods give the text forms the app's Utils parsers read
 * (billers, user bill accounts, offers, deals): JSON arrays of objects keyed "1", "2", ...
 */
final class ContentCalls {

    /** Statement lines on the home screen. */
    static final int HOME_STATEMENT_LINES = 5;

    private final Bank bank;

    private ContentCalls(Bank bank) {
        this.bank = bank;
    }

    static void register(BankServer server, Bank bank) {
        ContentCalls calls = new ContentCalls(bank);
        server.on("DISCV", "Terms", "FetchTerms", r -> calls.fetchTerms(r, "terms"));
        server.on("DISCV", "Terms", "FetchTermsTz", r -> calls.fetchTerms(r, "termsTz"));
        server.on("INIT", calls::loadInitialAppData);
    }

    /** The terms of the product asked for (bank.json content.terms / termsTz, by product number). */
    private Map<String, Object> fetchTerms(Request r, String set) {
        Map<String, Object> terms = Bank.map(bank.content(set));
        Object text = terms.get(r.get("product"));
        if (text == null) {
            Map<String, Object> reply = BankServer.content(2, Json.obj());
            reply.put("MESSAGE", "No terms for product " + r.get("product"));
            return reply;
        }
        return BankServer.content(1, Json.obj("terms", text));
    }

    /**
     * The home screen's data. message = configs ^^ about ^^ channel codes ^^ the user's bill
     * accounts ^^ billers ^^ the user's top services. Personal parts (bill accounts, top services,
     * statement lines, Pesalink flag) only for a customer who activated the device sending phone_id.
     * A customer whose app sends its top services (send_top 0) has them stored.
     */
    private Map<String, Object> loadInitialAppData(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c != null && !c.devices.contains(r.get("phone_id"))) {
            c = null;
        }
        if (c != null && "0".equals(r.get("send_top")) && !r.get("top_services").isEmpty()) {
            c.topServices = r.get("top_services");
        }
        List<Object> billers = bank.contentList("billers");
        String message = String.join("^^",
                Json.write(bank.content("appConfigs")),
                String.valueOf(bank.content("about")),
                String.valueOf(bank.content("channelCodes")),
                c == null ? "" : encodeBillAccounts(c, billers),
                encodeBillers(billers),
                c == null ? "NBK" : c.topServices);

        Map<String, Object> reply = BankServer.reply(1, message);
        reply.put("status_desc", "Success");
        reply.put("psk", c != null && c.pesalinkRegistered ? "1" : "0");
        reply.put("offers", encodeOffers(bank.contentList("offers")));
        reply.put("offers_header", String.valueOf(bank.content("offersHeader")));
        reply.put("deals", encodeDeals(bank.contentList("deals")));
        List<Object> statement = new ArrayList<>();
        if (c != null) {
            for (Bank.Txn t : bank.statement(c.accounts, HOME_STATEMENT_LINES)) {
                statement.add(statementLine(t));
            }
        }
        reply.put("statement_array", statement);
        markets(reply, r.get("my_stocks"));
        return reply;
    }

    /**
     * The markets cards' data from bank.json's "markets" (when it has them): "forex" rates
     * {"1" id, "2" code, "3" name, "4" buying, "5" selling, "6" date} and "stocks" quotes
     * {"1" id, "2" code, "3" name, "4" price, "5" change, "6" change %, "7" date} from each stock's
     * daily history (oldest first, last day = today's price); only the stocks the user picked
     * ("my_stocks", codes joined by commas) when there are any.
     */
    private static void markets(Map<String, Object> reply, String myStocks) {
        Map<String, Object> markets;
        try {
            markets = Bank.map(Bank.map(Json.parse(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                    BankServer.setting("BANK_SERVER_DATA", "bank.server.data", "stubs/bank-server/bank.json"))),
                    java.nio.charset.StandardCharsets.UTF_8))).get("markets"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (markets == null) {
            return;
        }
        List<Object> forex = new ArrayList<>();
        for (Object o : Bank.list(markets, "forex")) {
            Map<String, Object> f = Bank.map(o);
            forex.add(Json.obj("1", f.get("id"), "2", f.get("code"), "3", f.get("name"), "4", f.get("buy"),
                    "5", f.get("sell"), "6", f.get("date")));
        }
        List<Object> stocks = new ArrayList<>();
        for (Object o : Bank.list(markets, "stocks")) {
            Map<String, Object> s = Bank.map(o);
            if (myStocks != null && !myStocks.isEmpty() && !java.util.Arrays.asList(myStocks.split(",")).contains(s.get("code"))) {
                continue;
            }
            List<Object> days = Bank.list(s, "history");
            Map<String, Object> last = Bank.map(days.get(days.size() - 1));
            double price = Bank.num(last, "close");
            double before = days.size() > 1 ? Bank.num(Bank.map(days.get(days.size() - 2)), "close") : Bank.num(last, "open");
            double change = Math.round((price - before) * 100) / 100.0;
            stocks.add(Json.obj("1", s.get("id"), "2", s.get("code"), "3", s.get("name"), "4", price, "5", change,
                    "6", Math.round(change * 10000 / before) / 100.0, "7", last.get("date")));
        }
        reply.put("forex", forex);
        reply.put("stocks", stocks);
    }

    /** One statement line as the app reads them: "1" id, "2" debit, "3" credit, "7" narration, "8" source, "9" date. */
    static Map<String, Object> statementLine(Bank.Txn t) {
        return Json.obj("1", String.valueOf(t.id), "2", t.debit, "3", t.credit, "7", t.narration,
                "8", t.source, "9", t.time);
    }

    // ---------------------------------------------------------------- encodings read by Utils

    /** Billers: {"1" id, "2" code, "3" name, "4" image, "5" summary, "6" account label, "7" category, "8" entry type, "9" charge, "10" presentment}. */
    static String encodeBillers(List<Object> billers) {
        List<Object> out = new ArrayList<>();
        for (Object o : billers) {
            out.add(biller(Bank.map(o)));
        }
        return Json.write(out);
    }

    private static Map<String, Object> biller(Map<String, Object> b) {
        return Json.obj("1", b.get("id"), "2", b.get("code"), "3", b.get("name"), "4", b.get("image"),
                "5", b.get("summary"), "6", b.get("accountLabel"), "7", b.get("category"),
                "8", b.get("entryType"), "9", b.get("charge"), "10", b.get("presentment"));
    }

    /** The user's bill accounts: {"1" id, "2" account, "3" name, "4" scheduled day, "5" amount due, "6" biller (as above)}. */
    static String encodeBillAccounts(Bank.Customer c, List<Object> billers) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : c.billAccounts) {
            for (Object o : billers) {
                Map<String, Object> b = Bank.map(o);
                if (Bank.str(b, "code").equals(Bank.str(a, "biller"))) {
                    out.add(Json.obj("1", a.get("id"), "2", a.get("account"), "3", a.get("name"),
                            "4", a.get("day"), "5", a.get("due"), "6", biller(b)));
                }
            }
        }
        return Json.write(out);
    }

    /** Offers: {"1" id, "2" title, "3" summary, "4" image, "5" link, "6" hashtag, "7" phone, "8" email, "9" read-more label}. */
    static String encodeOffers(List<Object> offers) {
        List<Object> out = new ArrayList<>();
        for (Object o : offers) {
            Map<String, Object> f = Bank.map(o);
            out.add(Json.obj("1", f.get("id"), "2", f.get("title"), "3", f.get("summary"), "4", f.get("image"),
                    "5", f.get("link"), "6", f.get("hashTag"), "7", f.get("phone"), "8", f.get("email"),
                    "9", f.get("readMore")));
        }
        return Json.write(out);
    }

    /** Deals: {"1" type, "2" title, "3" description, "4" summary, "5" [images], "6" link, "7" price, "8" discount, "9" phone}. */
    static String encodeDeals(List<Object> deals) {
        List<Object> out = new ArrayList<>();
        for (Object o : deals) {
            Map<String, Object> d = Bank.map(o);
            out.add(Json.obj("1", d.get("type"), "2", d.get("title"), "3", d.get("description"), "4", d.get("summary"),
                    "5", d.get("images"), "6", d.get("link"), "7", d.get("price"), "8", d.get("discount"),
                    "9", d.get("phone")));
        }
        return Json.write(out);
    }
}
