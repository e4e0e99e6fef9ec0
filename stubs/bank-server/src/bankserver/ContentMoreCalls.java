package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the bank's server: the content the app reads besides terms and the
 * home screen's data. News (FTCHNEWS NewsInterface/fetchHeadlines, fetchNews), social feeds
 * (SOCMED nat_social/index), offers and products (FTCHOFFERS Products/FetchOffers, INVST
 * Products/FetchProducts, biasharaSmart, ApplyNowProducts), registrations (DISCV
 * Registrations/registerCustomer: for mobile banking, interest in a product, a loan application), tariffs and tutorials (DISCV Tariffs/fetchTariff,
 * Tutorials/fetchTutorial), loyalty (LPBAL, LOFFERS, LENR), branches, ATMs and agents (FTCHBANKLOC
 * BankLocations/fetchBankLocations, fetchNearbyLocations) and secure messages to the bank (INBX).
 * Data: bank.json's top-level news, productOffers, recommended, products, biasharaSmart, applyNow,
 * tariffs, tutorials, loyalty, locations and social.
 */
final class ContentMoreCalls {

    /** Location types as the app's BankLocation numbers them. */
    static final int TYPE_ALL = 0;
    static final int TYPE_SEARCH = 4;
    static final int TYPE_NEAREST = 5;
    /** Locations in a nearest-locations reply. */
    static final int NEAREST_COUNT = 3;

    /** News categories that are not a section: search, one article, all news, the weekly story. */
    static final int CATEGORY_SEARCH = 101;
    static final int CATEGORY_ARTICLE = 102;
    static final int CATEGORY_ALL = 500005;
    static final int CATEGORY_WEEKLY = 700007;

    private final Bank bank;
    /** Loyalty members by phone: bank.json loyalty.points, shared with the redemptions of BillCalls. */
    private final Map<String, Object> points;
    /** Messages the bank received (INBX): the sender's phone, account and text. */
    final List<Map<String, Object>> messages = new ArrayList<>();
    /** Registrations received (registerCustomer). */
    final List<Map<String, Object>> registrations = new ArrayList<>();

    private ContentMoreCalls(Bank bank) {
        this.bank = bank;
        points = Bank.map(Bank.map(bank.data("loyalty")).get("points"));
    }

    static void register(BankServer server, Bank bank) {
        ContentMoreCalls calls = new ContentMoreCalls(bank);
        server.on("FTCHNEWS", "NewsInterface", "fetchHeadlines", calls::fetchHeadlines);
        server.on("FTCHNEWS", "NewsInterface", "fetchNews", calls::fetchNews);
        server.on("SOCMED", "nat_social", "index", calls::fetchSocialEvents);
        server.on("FTCHOFFERS", "Products", "FetchOffers", calls::fetchOffers);
        server.on("INVST", "Products", "FetchProducts", calls::fetchProducts);
        server.on("INVST", "Products", "biasharaSmart", calls::fetchBiasharaSmart);
        server.on("INVST", "Products", "ApplyNowProducts", calls::fetchApplyNowProducts);
        server.on("DISCV", "Registrations", "registerCustomer", calls::registerCustomer);
        server.on("DISCV", "Tariffs", "fetchTariff", calls::fetchTariffs);
        server.on("DISCV", "Tutorials", "fetchTutorial", calls::fetchTutorial);
        server.on("LPBAL", calls::loyaltyProfile, "msisdn", "pin");
        server.on("LENR", calls::loyaltyEnroll, "msisdn", "pin", "recipient_acc");
        server.on("LOFFERS", calls::loyaltyOffers);
        server.on("FTCHBANKLOC", "BankLocations", "fetchBankLocations", calls::fetchBankLocations);
        server.on("FTCHBANKLOC", "BankLocations", "fetchNearbyLocations", calls::fetchNearbyLocations);
        server.on("INBX", calls::securedMessage, "msisdn", "pin", "acc_no", "recipient_acc");
    }

    @SuppressWarnings("unchecked")
    private List<Object> data(String name) {
        Object o = bank.data(name);
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    // ---------------------------------------------------------------- news

    /** Headlines of a section (all sections for the all-news category), newest first: STATUS, NEWS. */
    private Map<String, Object> fetchHeadlines(Request r) {
        int category = r.getInt("category_id", 0);
        List<Object> out = new ArrayList<>();
        for (Object o : data("news")) {
            Map<String, Object> n = Bank.map(o);
            int c = (int) Bank.num(n, "category");
            if (c == category || category == CATEGORY_ALL && c != CATEGORY_WEEKLY) {
                out.add(headline(n));
            }
        }
        Map<String, Object> reply = BankServer.content(1, null);
        reply.remove("DATA");
        reply.put("NEWS", Json.write(out));
        return reply;
    }

    /** Headline keys as read from NEWS: 1 id, 2 category, 3 section, 4 title, 5 summary, 6 body, 7 date, 8 image, 9 link, 10 video (FullEventActivity shows a play button when set). */
    private static Map<String, Object> headline(Map<String, Object> n) {
        return Json.obj("1", n.get("id"), "2", n.get("category"), "3", sectionName((int) Bank.num(n, "category")),
                "4", n.get("title"), "5", n.get("summary"), "6", n.get("description"), "7", n.get("date"),
                "8", n.get("image"), "9", n.get("link"), "10", n.get("video"));
    }

    /**
     * Stories of a category, a search (category 101, words in search) or one article (category
     * 102, its id in search): STATUS, DATA (2 when none). Story keys as FullEventActivity reads
     * them: 1 id, 2 category, 3 section, 4 title, 5 body, 6 date, 7 summary, 8 image, 9 link, 10 video (FullEventActivity shows a play button when set).
     */
    private Map<String, Object> fetchNews(Request r) {
        int category = r.getInt("category_id", 0);
        String search = r.get("search").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object o : data("news")) {
            Map<String, Object> n = Bank.map(o);
            boolean match;
            if (category == CATEGORY_SEARCH) {
                match = !search.isEmpty() && (Bank.str(n, "title") + " " + Bank.str(n, "summary"))
                        .toLowerCase(Locale.ROOT).contains(search);
            } else if (category == CATEGORY_ARTICLE) {
                match = Bank.str(n, "id").equals(search);
            } else {
                match = (int) Bank.num(n, "category") == category;
            }
            if (match) {
                out.add(Json.obj("1", n.get("id"), "2", n.get("category"),
                        "3", sectionName((int) Bank.num(n, "category")), "4", n.get("title"),
                        "5", n.get("description"), "6", n.get("date"), "7", n.get("summary"), "8", n.get("image"),
                        "9", n.get("link"), "10", n.get("video")));
            }
        }
        return BankServer.content(out.isEmpty() ? 2 : 1, out);
    }

    private static String sectionName(int category) {
        switch (category) {
            case 1: return "News";
            case 2: return "Business";
            case 3: return "Lifestyle";
            case 4: return "Sports";
            case 5: return "World";
            case CATEGORY_WEEKLY: return "Weekly";
            default: return "News";
        }
    }

    /** Posts of a feed (201 Facebook, 202 Twitter) as SocialEventsFragment hands the keys to Event: 1 id, 2 category, 3 name, 4 title, 5 summary, 6 text, 7 date, 8 image, 9 link, 10 extra. */
    private Map<String, Object> fetchSocialEvents(Request r) {
        int category = r.getInt("category_id", 0);
        List<Object> out = new ArrayList<>();
        for (Object o : data("social")) {
            Map<String, Object> s = Bank.map(o);
            if ((int) Bank.num(s, "category") == category) {
                out.add(Json.obj("1", s.get("id"), "2", s.get("category"), "3", s.get("name"), "4", s.get("details"),
                        "5", s.get("details"), "6", s.get("details"), "7", s.get("date"), "8", s.get("image"),
                        "9", s.get("link"), "10", s.get("extra")));
            }
        }
        return BankServer.content(out.isEmpty() ? 2 : 1, out);
    }

    // ---------------------------------------------------------------- offers and products

    /**
     * Two forms. With req_type (OffersActivity): the promotions as the app's Utils.formulateOffers
     * reads them in data (a string), narrowed by the deals filters in search. With dob/gender (products home):
     * data = product offers {1 id, 2 slogan, 3 name, 4 image, 5 description, 6 benefits} and
     * recommended products.
     */
    private Map<String, Object> fetchOffers(Request r) {
        if (!r.get("req_type").isEmpty()) {
            // search: the deals filters "category*vendor*priceFrom*priceTo" (0 / -1 unset)
            String[] filter = (r.get("search").isEmpty() ? "0*0*-1*-1" : r.get("search")).split("\\*");
            List<Object> offers = new ArrayList<>();
            for (Object o : bank.contentList("offers")) {
                Map<String, Object> f = Bank.map(o);
                if (("0".equals(filter[0]) || Bank.str(f, "category").equals(filter[0]))
                        && (filter.length < 2 || "0".equals(filter[1]) || Bank.str(f, "vendor").equals(filter[1]))) {
                    offers.add(f);
                }
            }
            Map<String, Object> reply = BankServer.reply(offers.isEmpty() ? 2 : 1,
                    offers.isEmpty() ? "There are no offers at the moment" : "Success");
            reply.put("data", ContentCalls.encodeOffers(offers));
            return reply;
        }
        List<Object> data = new ArrayList<>();
        for (Object o : data("productOffers")) {
            Map<String, Object> p = Bank.map(o);
            data.add(Json.obj("1", p.get("id"), "2", p.get("slogan"), "3", p.get("name"), "4", p.get("image"),
                    "5", p.get("description"), "6", p.get("benefits")));
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("data", data);
        reply.put("recommended", data("recommended"));
        return reply;
    }

    /** Products of a category: 1 id, 2 title, 3 summary, 4 tag, 5 image, 6 link, 7 items {1 id, 2 title, 3 link}. */
    private Map<String, Object> fetchProducts(Request r) {
        int category = r.getInt("category_id", 0);
        List<Object> out = new ArrayList<>();
        for (Object o : data("products")) {
            Map<String, Object> p = Bank.map(o);
            if ((int) Bank.num(p, "category") == category) {
                List<Object> items = new ArrayList<>();
                for (Object i : Bank.list(p, "items")) {
                    Map<String, Object> item = Bank.map(i);
                    items.add(Json.obj("1", item.get("id"), "2", item.get("title"), "3", item.get("link")));
                }
                out.add(Json.obj("1", p.get("id"), "2", p.get("title"), "3", p.get("summary"), "4", p.get("tag"),
                        "5", p.get("image"), "6", p.get("link"), "7", items));
            }
        }
        return BankServer.content(out.isEmpty() ? 2 : 1, out);
    }

    private Map<String, Object> fetchBiasharaSmart(Request r) {
        List<Object> out = new ArrayList<>();
        for (Object o : data("biasharaSmart")) {
            Map<String, Object> p = Bank.map(o);
            out.add(Json.obj("1", p.get("id"), "2", p.get("name"), "3", p.get("image"), "4", p.get("link"),
                    "5", p.get("loan"), "6", p.get("account"), "7", p.get("website"), "8", p.get("bundles"),
                    "9", p.get("device"), "10", p.get("extra")));
        }
        return BankServer.content(1, out);
    }

    /** 1 id, 2 title, 3 product code, 4 whether the form asks an amount. */
    private Map<String, Object> fetchApplyNowProducts(Request r) {
        List<Object> out = new ArrayList<>();
        for (Object o : data("applyNow")) {
            Map<String, Object> p = Bank.map(o);
            out.add(Json.obj("1", p.get("id"), "2", p.get("title"), "3", p.get("code"), "4", p.get("showOnForm")));
        }
        return BankServer.content(1, out);
    }

    /**
     * Records a registration; needs a phone number and a name. reg_type as the app's Configs: 1 for
     * mobile banking (refused for a number already registered for it), 2 interest in a product
     * (id_no = the product), 3 a loan application. STATUS, STATUS_MESSAGE.
     */
    private Map<String, Object> registerCustomer(Request r) {
        Map<String, Object> reply;
        if (r.get("msisdn").isEmpty() || r.get("names").isEmpty()) {
            reply = BankServer.content(2, "");
            reply.put("STATUS_MESSAGE", "Please give your name and phone number");
            return reply;
        }
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "254");
        if (r.getInt("reg_type", 0) == 1 && c != null && c.product == 1) {
            reply = BankServer.content(2, "");
            reply.put("STATUS_MESSAGE", "The number " + r.get("msisdn") + " is already registered for mobile banking");
            return reply;
        }
        synchronized (this) {
            registrations.add(Json.obj("type", r.get("reg_type"), "phone", r.get("msisdn"), "names", r.get("names"),
                    "email", r.get("email"), "product", r.get("id_no"), "narration", r.get("narration")));
        }
        reply = BankServer.content(1, "");
        reply.put("STATUS_MESSAGE", "Thank you " + r.get("names") + ". The bank will contact you shortly.");
        return reply;
    }

    // ---------------------------------------------------------------- tariffs and tutorials

    /** Charges of a tariff type, or of every type whose service names the search words. */
    private Map<String, Object> fetchTariffs(Request r) {
        int type = r.getInt("type_id", 0);
        String search = r.get("search").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object o : data("tariffs")) {
            Map<String, Object> t = Bank.map(o);
            boolean match = search.isEmpty() ? (int) Bank.num(t, "type") == type
                    : Bank.str(t, "service").toLowerCase(Locale.ROOT).contains(search);
            if (match) {
                out.add(Json.obj("service", t.get("service"), "charge", t.get("charge")));
            }
        }
        Map<String, Object> reply = BankServer.content(out.isEmpty() ? 2 : 1, out);
        reply.put("STATUS_MESSAGE", out.isEmpty() ? "No charges found" : "Success");
        return reply;
    }

    /** The page of a tutorial type (DATA = its URL). */
    private Map<String, Object> fetchTutorial(Request r) {
        Object url = Bank.map(bank.data("tutorials")).get(r.get("type_id"));
        Map<String, Object> reply = BankServer.content(url == null ? 2 : 1, url == null ? "" : url);
        reply.put("STATUS_MESSAGE", url == null ? "This tutorial is not available yet" : "Success");
        return reply;
    }

    // ---------------------------------------------------------------- loyalty

    /** Points of a member after the PIN check: status_desc "points*redeemed" (empty when not enrolled). */
    private Map<String, Object> loyaltyProfile(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(501, "The number is not registered for mobile banking");
        }
        int pin = bank.checkPin(c, r.get("pin"));
        if (pin != 1) {
            return OnboardingCalls.pinFailure(pin);
        }
        Double balance;
        synchronized (this) {
            balance = points.containsKey(c.phone) ? Bank.num(points, c.phone) : null;
        }
        if (balance == null) {
            // not a member: status 1 without "points*redeemed", which the app shows as the enroll link
            Map<String, Object> reply = BankServer.reply(1, "You are not enrolled on Simba Points");
            reply.put("status_desc", "");
            return reply;
        }
        Map<String, Object> redeemed = Bank.map(Bank.map(bank.data("loyalty")).get("redeemed"));
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("status_desc", Math.round(balance) + "*" + Math.round(Bank.num(redeemed, c.phone)));
        return reply;
    }

    /** Enrols an active customer after the PIN check (0 points); a member is told so (status 2). */
    private Map<String, Object> loyaltyEnroll(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(501, "The number is not registered for mobile banking");
        }
        int pin = bank.checkPin(c, r.get("pin"));
        if (pin != 1) {
            return OnboardingCalls.pinFailure(pin);
        }
        synchronized (this) {
            if (points.containsKey(c.phone)) {
                return BankServer.reply(2, "You are already enrolled on Simba Points");
            }
            points.put(c.phone, 0.0);
        }
        return BankServer.reply(1, "You have been enrolled on Simba Points");
    }

    /** Rewards: offers {1 id, 2 name, 3 short, 4 long, 5 image, 6 link, 7 end date, 8 points}. */
    private Map<String, Object> loyaltyOffers(Request r) {
        List<Object> out = new ArrayList<>();
        for (Object o : Bank.list(Bank.map(bank.data("loyalty")), "offers")) {
            Map<String, Object> f = Bank.map(o);
            out.add(Json.obj("1", f.get("id"), "2", f.get("name"), "3", f.get("short"), "4", f.get("long"),
                    "5", f.get("image"), "6", f.get("link"), "7", f.get("endDate"), "8", f.get("points")));
        }
        Map<String, Object> reply = BankServer.reply(1, "Success");
        reply.put("offers", out);
        return reply;
    }

    // ---------------------------------------------------------------- locations

    /** Locations of a type (0 all), or whose name or place has the search words (type 4): status, data. */
    private Map<String, Object> fetchBankLocations(Request r) {
        int type = r.getInt("type", TYPE_ALL);
        String search = r.get("search").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : byDistance(r)) {
            boolean match = type == TYPE_SEARCH
                    ? (Bank.str(l, "name") + " " + Bank.str(l, "location")).toLowerCase(Locale.ROOT).contains(search)
                    : type == TYPE_ALL || (int) Bank.num(l, "type") == type;
            if (match) {
                out.add(location(l));
            }
        }
        return locations(out);
    }

    /** The nearest locations to lat/lng, nearest first. */
    private Map<String, Object> fetchNearbyLocations(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : byDistance(r)) {
            if (out.size() < NEAREST_COUNT) {
                out.add(location(l));
            }
        }
        return locations(out);
    }

    private List<Map<String, Object>> byDistance(Request r) {
        double lat = r.getDouble("lat", 0);
        double lng = r.getDouble("lng", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object o : data("locations")) {
            all.add(Bank.map(o));
        }
        all.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return all;
    }

    private static double distance(Map<String, Object> l, double lat, double lng) {
        double dLat = Bank.num(l, "lat") - lat;
        double dLng = (Bank.num(l, "lng") - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    /** 1 id, 2 type, 3 name, 4 location, 5 lat, 6 lng, 7 phone, 8 e-mail, 9 physical address. */
    private static Map<String, Object> location(Map<String, Object> l) {
        return Json.obj("1", l.get("id"), "2", l.get("type"), "3", l.get("name"), "4", l.get("location"),
                "5", l.get("lat"), "6", l.get("lng"), "7", l.get("phone"), "8", l.get("email"), "9", l.get("address"));
    }

    private static Map<String, Object> locations(List<Object> out) {
        Map<String, Object> reply = BankServer.reply(out.isEmpty() ? 2 : 1,
                out.isEmpty() ? "No bank locations found" : "Success");
        reply.put("data", out);
        return reply;
    }

    // ---------------------------------------------------------------- secure messages

    /** A message to the bank from an activated customer, after the PIN check: status 1, message/status_desc. */
    private Map<String, Object> securedMessage(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), "");
        if (c == null || !c.devices.contains(r.get("phone_id"))) {
            return BankServer.reply(501, "This phone is not activated for mobile banking");
        }
        int pin = bank.checkPin(c, r.get("pin"));
        if (pin != 1) {
            return OnboardingCalls.pinFailure(pin);
        }
        if (r.get("message").isEmpty()) {
            return BankServer.reply(2, "Please type your message");
        }
        synchronized (this) {
            messages.add(Json.obj("phone", c.phone, "account", r.get("acc_no"), "message", r.get("message"),
                    "time", r.time));
        }
        return BankServer.reply(1, "Your message has been sent. The bank will reply shortly.");
    }
}
