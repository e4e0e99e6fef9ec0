package bankserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: the markets calls. Forex rates (FTCHFOREX
 * Markets/fetchForex) and stock prices (FTCHSTOCKS Markets/fetchStocks) come from bank.json's
 * "markets"; a stock's price is its last close, its change that close against the one before.
 * Stock history (FTCHSTOCKHIST Markets/FetchStockHistory) lists the days newest first. The stock
 * portfolio (STCKPORTFOLIO Markets/saveStockPortfolioItem) keeps each customer's trades:
 * req_type 1 adds, 2 updates, 3 deletes, 4 lists them. Properties for sale (FTCHPROPERTIES
 * DestinationsInterface/FetchDestinations) are bank.json's, those whose name, location or
 * description hold the search words.
 *
 * Mobiloan (the customer's PIN checked first): MLS tells the loan balance (status 1 no loan, 3 a
 * loan) with the durations offered; MLRQ lends: without an authorisation code it sends one by SMS
 * (301 + svc_auth_ref), with it the amount (up to the limit, one loan at a time) is credited to
 * the account and the loan is the amount plus the duration's interest; MLRP repays the same way:
 * the account is debited and the loan lowered (never by more than it is).
 */
final class MarketCalls {

    static final int PORTFOLIO_ADD = 1, PORTFOLIO_UPDATE = 2, PORTFOLIO_DELETE = 3, PORTFOLIO_FETCH = 4;

    /** One trade of a customer's portfolio. */
    static final class Trade {
        final long id;
        String stockCode;
        long shares;
        double cost;
        String date;

        Trade(long id) {
            this.id = id;
        }
    }

    private final Bank bank;
    private final List<Object> forex;
    private final List<Object> stocks;
    private final List<Object> properties;
    private final Map<String, Object> mobiloan;
    /** Mobiloan balances by customer phone. */
    private final Map<String, Double> loans = new HashMap<>();
    private final Map<Bank.Customer, List<Trade>> portfolios = new HashMap<>();
    private long nextTradeId = 1;

    private MarketCalls(Bank bank, Map<String, Object> markets, Map<String, Object> loanData) {
        this.bank = bank;
        this.forex = Bank.list(markets, "forex");
        this.stocks = Bank.list(markets, "stocks");
        this.properties = Bank.list(markets, "properties");
        this.mobiloan = Bank.map(loanData.get("mobiloan"));
        for (Object o : Bank.list(loanData, "balances")) {
            loans.put(Bank.str(Bank.map(o), "phone"), Bank.num(Bank.map(o), "balance"));
        }
    }

    static void register(BankServer server, Bank bank) {
        Map<String, Object> data = data();
        MarketCalls calls = new MarketCalls(bank, Bank.map(data.get("markets")), Bank.map(data.get("loans")));
        server.on("FTCHFOREX", "Markets", "fetchForex", calls::fetchForex);
        server.on("FTCHSTOCKS", "Markets", "fetchStocks", calls::fetchStocks);
        server.on("FTCHSTOCKHIST", "Markets", "FetchStockHistory", calls::fetchStockHistory);
        server.on("STCKPORTFOLIO", "Markets", "saveStockPortfolioItem", calls::stockPortfolio);
        String[] customer = {"msisdn", "acc_no", "pin", "recipient_acc", "amount", "svc_auth_code"};
        server.on("MLS", calls::mobiloanStatus, customer);
        server.on("MLRQ", calls::requestMobiloan, customer);
        server.on("MLRP", calls::repayMobiloan, customer);
        server.on("FTCHPROPERTIES", "DestinationsInterface", "FetchDestinations", calls::fetchProperties);
    }

    /** bank.json's top-level entries (the markets are read from it beside the Bank's own). */
    static Map<String, Object> data() {
        try {
            return Bank.map(Json.parse(new String(Files.readAllBytes(Paths.get(BankServer.setting(
                    "BANK_SERVER_DATA", "bank.server.data", "stubs/bank-server/bank.json"))), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rates: {"1" id, "2" code, "3" name, "4" buying, "5" selling, "6" date}. */
    private Map<String, Object> fetchForex(Request r) {
        List<Object> rates = new ArrayList<>();
        for (Object o : forex) {
            Map<String, Object> f = Bank.map(o);
            rates.add(Json.obj("1", f.get("id"), "2", f.get("code"), "3", f.get("name"), "4", f.get("buy"),
                    "5", f.get("sell"), "6", f.get("date")));
        }
        return BankServer.content(1, rates);
    }

    /** Stocks: {"1" id, "2" code, "3" name, "4" price, "5" change, "6" change %, "7" date}. */
    private Map<String, Object> fetchStocks(Request r) {
        List<Object> out = new ArrayList<>();
        for (Object o : stocks) {
            out.add(quote(Bank.map(o)));
        }
        return BankServer.content(1, out);
    }

    private static Map<String, Object> quote(Map<String, Object> stock) {
        List<Object> days = Bank.list(stock, "history");
        Map<String, Object> last = Bank.map(days.get(days.size() - 1));
        double price = Bank.num(last, "close");
        double before = days.size() > 1 ? Bank.num(Bank.map(days.get(days.size() - 2)), "close") : Bank.num(last, "open");
        double change = round(price - before);
        return Json.obj("1", stock.get("id"), "2", stock.get("code"), "3", stock.get("name"), "4", price,
                "5", change, "6", round(change * 100 / before), "7", last.get("date"));
    }

    private Map<String, Object> stock(String code) {
        for (Object o : stocks) {
            if (Bank.str(Bank.map(o), "code").equals(code)) {
                return Bank.map(o);
            }
        }
        return null;
    }

    /** Days newest first: {"1" id, "2" code, "3" name, "4" open, "5" close, "6" change, "7" date}. */
    private Map<String, Object> fetchStockHistory(Request r) {
        Map<String, Object> stock = stock(r.get("stock_code"));
        if (stock == null) {
            return BankServer.reply(2, "Unknown stock " + r.get("stock_code"));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : Bank.list(stock, "history")) {
            Map<String, Object> day = Bank.map(o);
            out.add(0, Json.obj("1", stock.get("id"), "2", stock.get("code"), "3", stock.get("name"),
                    "4", day.get("open"), "5", day.get("close"),
                    "6", round(Bank.num(day, "close") - Bank.num(day, "open")), "7", day.get("date")));
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("data", out);
        return reply;
    }

    /** Adds, updates, deletes or lists the customer's trades; every reply lists them in "stocks". */
    private synchronized Map<String, Object> stockPortfolio(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(2, "You are not registered for this service");
        }
        List<Trade> trades = portfolios.computeIfAbsent(c, k -> new ArrayList<>());
        int type = r.getInt("req_type", 0);
        Trade trade = null;
        if (type == PORTFOLIO_UPDATE || type == PORTFOLIO_DELETE) {
            long id = Long.parseLong(r.get("portfolio_id"));
            for (Trade t : trades) {
                if (t.id == id) {
                    trade = t;
                }
            }
            if (trade == null) {
                return BankServer.reply(2, "No such trade in your portfolio");
            }
        }
        if (type == PORTFOLIO_ADD || type == PORTFOLIO_UPDATE) {
            if (stock(r.get("stock_code")) == null) {
                return BankServer.reply(2, "Unknown stock " + r.get("stock_code"));
            }
            if (trade == null) {
                trade = new Trade(nextTradeId++);
                trades.add(trade);
            }
            trade.stockCode = r.get("stock_code");
            trade.shares = (long) r.getDouble("num_shares", 0);
            trade.cost = r.getDouble("cost_per_share", 0);
            // kept in the server's date form, as the app's edit dialog reads it back
            trade.date = r.get("trade_date").length() == 10 ? r.get("trade_date") + " 00:00:00" : r.get("trade_date");
        } else if (type == PORTFOLIO_DELETE) {
            trades.remove(trade);
        } else if (type != PORTFOLIO_FETCH) {
            return BankServer.reply(2, "Unknown request type " + type);
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("stocks", Json.write(portfolioItems(trades)));
        return reply;
    }

    /** The trades as Utils.formulateStockPortfolioItems reads them: the stock's quote, then "8" trade id, "9" shares, "10" cost, "11" date. */
    private List<Object> portfolioItems(List<Trade> trades) {
        List<Object> out = new ArrayList<>();
        for (Trade t : trades) {
            Map<String, Object> item = quote(stock(t.stockCode));
            item.put("8", t.id);
            item.put("9", t.shares);
            item.put("10", t.cost);
            item.put("11", t.date);
            out.add(item);
        }
        return out;
    }

    /** Properties: {id, cat, name, desc, phone, email, price, link, img, loc, imgurl, cur, lat, lng}. */
    private Map<String, Object> fetchProperties(Request r) {
        String search = r.get("search").toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Object o : properties) {
            Map<String, Object> p = Bank.map(o);
            String text = (Bank.str(p, "name") + " " + Bank.str(p, "loc") + " " + Bank.str(p, "desc")).toLowerCase();
            if (text.contains(search)) {
                out.add(p);
            }
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("data", out);
        return reply;
    }

    // ---------------------------------------------------------------- Mobiloan

    /** The customer sending the request, once the PIN is right; else the failure reply. */
    private Object customer(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null || c.product != 1) {
            return BankServer.reply(501, "The number is not registered for mobile banking");
        }
        int pinStatus = bank.checkPin(c, r.get("pin"));
        return pinStatus == 1 ? c : OnboardingCalls.pinFailure(pinStatus);
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "KES %,.2f", amount);
    }

    private Map<String, Object> duration(String id) {
        for (Object o : Bank.list(mobiloan, "durations")) {
            if (Bank.str(Bank.map(o), "id").equals(id)) {
                return Bank.map(o);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> mobiloanStatus(Request r) {
        Object who = customer(r);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        double balance = loans.getOrDefault(((Bank.Customer) who).phone, 0.0);
        Map<String, Object> reply = balance > 0
                ? BankServer.reply(3, "Your Mobiloan balance is " + money(balance) + ".")
                : BankServer.reply(1, "You have no Mobiloan. You can borrow up to " + money(Bank.num(mobiloan, "limit")) + ".");
        List<Object> durations = new ArrayList<>();
        for (Object o : Bank.list(mobiloan, "durations")) {
            durations.add(Json.obj("id", Bank.map(o).get("id"), "label", Bank.map(o).get("label")));
        }
        reply.put("durations", Json.write(durations));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> requestMobiloan(Request r) {
        Object who = customer(r);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        Bank.Customer c = (Bank.Customer) who;
        Bank.Account account = c.account(r.get("acc_no"));
        double amount = r.getDouble("amount", 0);
        Map<String, Object> duration = duration(r.get("duration"));
        if (account == null || duration == null || amount <= 0) {
            return BankServer.reply(2, "The loan request is not valid");
        }
        if (loans.getOrDefault(c.phone, 0.0) > 0) {
            return BankServer.reply(2, "Please repay your Mobiloan of " + money(loans.get(c.phone)) + " first");
        }
        if (amount > Bank.num(mobiloan, "limit")) {
            return BankServer.reply(2, "You can borrow up to " + money(Bank.num(mobiloan, "limit")));
        }
        Map<String, Object> auth = authorise(r, c, "MLRQ", "complete your loan request");
        if (auth != null) {
            return auth;
        }
        double loan = round(amount * (1 + Bank.num(duration, "rate") / 100));
        loans.put(c.phone, loan);
        Bank.Txn txn = bank.post(account, amount, "MOBILOAN " + Bank.str(duration, "label").toUpperCase(), "MLRQ",
                bank.newReference("ML"));
        Map<String, Object> reply = BankServer.reply(1, "Your Mobiloan of " + money(amount) + " has been credited to "
                + account.number + ". Please repay " + money(loan) + " within " + Bank.str(duration, "label") + ".");
        reply.put("trx_id", txn.reference);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> repayMobiloan(Request r) {
        Object who = customer(r);
        if (!(who instanceof Bank.Customer)) {
            return (Map<String, Object>) who;
        }
        Bank.Customer c = (Bank.Customer) who;
        Bank.Account account = c.account(r.get("acc_no"));
        double amount = r.getDouble("amount", 0);
        double balance = loans.getOrDefault(c.phone, 0.0);
        if (account == null || amount <= 0) {
            return BankServer.reply(2, "The repayment is not valid");
        }
        if (balance <= 0) {
            return BankServer.reply(2, "You have no Mobiloan to repay");
        }
        if (amount > balance) {
            return BankServer.reply(2, "The amount is more than your Mobiloan balance of " + money(balance));
        }
        if (amount > account.balance) {
            return BankServer.reply(2, "You do not have enough money in account " + account.number);
        }
        Map<String, Object> auth = authorise(r, c, "MLRP", "complete your loan repayment");
        if (auth != null) {
            return auth;
        }
        loans.put(c.phone, round(balance - amount));
        Bank.Txn txn = bank.post(account, -amount, "MOBILOAN REPAYMENT", "MLRP", bank.newReference("ML"));
        Map<String, Object> reply = BankServer.reply(1, "You have repaid " + money(amount)
                + ". Your Mobiloan balance is " + money(loans.get(c.phone)) + ".");
        reply.put("trx_id", txn.reference);
        return reply;
    }

    /** Null once the request carries the right authorisation code; else sends one (301) or refuses a wrong one. */
    private Map<String, Object> authorise(Request r, Bank.Customer c, String svc, String purpose) {
        if (r.get("svc_auth_code").isEmpty()) {
            Bank.ServiceAuth auth = bank.requestServiceAuth(c, svc, purpose);
            Map<String, Object> reply = BankServer.reply(301, "Please enter the authorization code sent to your phone");
            reply.put("svc_auth_ref", auth.ref);
            return reply;
        }
        if (!bank.useServiceAuth(c, svc, r.get("svc_auth_ref"), r.get("svc_auth_code"))) {
            return BankServer.reply(302, "The authorization code is not valid");
        }
        return null;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
