// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bank's in-memory state, loaded from bank.json: customers and their accounts, the
 * transaction journal, the keys issued to devices and customers, pending activation and service
 * authorisation codes, the SMS outbox, and the content the app shows (terms, configs, billers,
 * offers, deals ...). All methods are synchronized: the server thread and the tests share it.
 */
public final class Bank {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Sender id of the bank's SMS; the app's receivers only read messages from it. */
    public static final String SMS_SENDER = "NBK";

    /** Wrong PINs in a row after which the profile is blocked (status 504). */
    public static final int MAX_PIN_ATTEMPTS = 3;

    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_BLOCKED = "blocked";
    /** On a one-time PIN sent at registration: must change it (status 505). */
    public static final String STATUS_ONE_TIME_PIN = "otp";

    public static final class Account {
        public final String number;
        public final String type;
        public final String name;
        public final String currency;
        public double balance;
        public final Customer owner;

        Account(Map<String, Object> data, Customer owner) {
            this.number = str(data, "number");
            this.type = str(data, "type");
            this.name = str(data, "name");
            this.currency = str(data, "currency");
            this.balance = num(data, "balance");
            this.owner = owner;
        }
    }

    public static final class Customer {
        public final String phone;
        public final String dialCode;
        public String pin;
        public final String name;
        public final String email;
        public final String idNumber;
        public final String dob;
        public final String gender;
        /** 1 = mobile banking (Mobi), 2 = mobile wallet only (MK). */
        public int product;
        public String status;
        public int wrongPins;
        public boolean pesalinkRegistered;
        /** "code,extras#count^..." as the app keeps them; "NBK" = none. */
        public String topServices;
        public final List<Account> accounts = new ArrayList<>();
        /** Saved bill accounts: maps with id, biller, account, name, day, due. */
        public final List<Map<String, Object>> billAccounts = new ArrayList<>();
        /** Installation ids of the devices this customer activated. */
        public final Set<String> devices = new LinkedHashSet<>();
        public Crypto.Key userKey;

        Customer(Map<String, Object> data) {
            this.phone = str(data, "phone");
            this.dialCode = str(data, "dialCode");
            this.pin = str(data, "pin");
            this.name = str(data, "name");
            this.email = str(data, "email");
            this.idNumber = str(data, "idNumber");
            this.dob = str(data, "dob");
            this.gender = str(data, "gender");
            this.product = (int) num(data, "product");
            this.status = str(data, "status");
            this.pesalinkRegistered = Boolean.TRUE.equals(data.get("pesalink"));
            this.topServices = data.containsKey("topServices") ? str(data, "topServices") : "NBK";
            for (Object a : list(data, "accounts")) {
                accounts.add(new Account(map(a), this));
            }
            for (Object b : list(data, "billAccounts")) {
                billAccounts.add(map(b));
            }
        }

        public Account account(String number) {
            for (Account a : accounts) {
                if (a.number.equals(number)) {
                    return a;
                }
            }
            return null;
        }
    }

    /** One journal line: a debit or credit on one account. */
    public static final class Txn {
        public final long id;
        public final String time;
        public final String account;
        public final double debit;
        public final double credit;
        public final double balanceAfter;
        public final String narration;
        /** The service code that made it (IFT, BPS ...) or "OPENING" for history from bank.json. */
        public final String source;
        public final String reference;

        Txn(long id, String time, String account, double debit, double credit, double balanceAfter,
                String narration, String source, String reference) {
            this.id = id;
            this.time = time;
            this.account = account;
            this.debit = debit;
            this.credit = credit;
            this.balanceAfter = balanceAfter;
            this.narration = narration;
            this.source = source;
            this.reference = reference;
        }
    }

    public static final class Sms {
        public final String to;
        public final String sender;
        public final String body;
        public final String time;

        Sms(String to, String sender, String body, String time) {
            this.to = to;
            this.sender = sender;
            this.body = body;
            this.time = time;
        }

        @Override
        public String toString() {
            return sender + " -> " + to + ": " + body;
        }
    }

    /** A service authorisation the bank sent by SMS: the app returns ref and code. */
    public static final class ServiceAuth {
        public final String ref;
        public final String code;
        public final String svcCode;
        public final Customer customer;
        public boolean used;

        ServiceAuth(String ref, String code, String svcCode, Customer customer) {
            this.ref = ref;
            this.code = code;
            this.svcCode = svcCode;
            this.customer = customer;
        }
    }

    /** An activation code sent to a customer for one device. */
    public static final class Activation {
        public final Customer customer;
        public final String deviceId;
        public final String code;

        Activation(Customer customer, String deviceId, String code) {
            this.customer = customer;
            this.deviceId = deviceId;
            this.code = code;
        }
    }

    private final List<Customer> customers = new ArrayList<>();
    private final List<Txn> journal = new ArrayList<>();
    private final List<Sms> outbox = new ArrayList<>();
    private final List<Crypto.Key> appKeys = new ArrayList<>();
    private final List<Crypto.Key> guestKeys = new ArrayList<>();
    private final List<Activation> activations = new ArrayList<>();
    private final List<ServiceAuth> serviceAuths = new ArrayList<>();
    private final Map<String, Object> content;
    private final Map<String, Object> data;
    private long nextId = 1000;

    @SuppressWarnings("unchecked")
    Bank(Map<String, Object> data) {
        for (Object c : list(data, "customers")) {
            customers.add(new Customer(map(c)));
        }
        // The history in bank.json ends at each account's current balance: balances after each
        // line are worked back from it.
        List<Map<String, Object>> history = new ArrayList<>();
        for (Object t : list(data, "transactions")) {
            history.add(map(t));
        }
        history.sort((x, y) -> str(x, "date").compareTo(str(y, "date")));
        Map<String, Double> running = new HashMap<>();
        double[] after = new double[history.size()];
        for (int i = history.size() - 1; i >= 0; i--) {
            String number = str(history.get(i), "account");
            Account account = findAccount(number);
            double balance = running.getOrDefault(number, account == null ? 0 : account.balance);
            after[i] = balance;
            running.put(number, balance - num(history.get(i), "amount"));
        }
        for (int i = 0; i < history.size(); i++) {
            Map<String, Object> line = history.get(i);
            double amount = num(line, "amount");
            journal.add(new Txn(nextId++, str(line, "date"), str(line, "account"), amount < 0 ? -amount : 0,
                    amount > 0 ? amount : 0, after[i], str(line, "narration"), "OPENING", ""));
        }
        content = (Map<String, Object>) data.get("content");
        this.data = data;
    }

    public static Bank load(Path file) throws IOException {
        return new Bank(map(Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))));
    }

    // ---------------------------------------------------------------- customers and accounts

    public synchronized List<Customer> customers() {
        return new ArrayList<>(customers);
    }

    /** The customer with this number, given in any of the app's forms (07.., 7.., 2547..; a full 257.. as is when no dial code is sent). */
    public synchronized Customer findCustomer(String msisdn, String dialCode) {
        String phone = fullNumber(msisdn, dialCode);
        String given = msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
        for (Customer c : customers) {
            if (c.phone.equals(phone) || c.phone.equals(given)) {
                return c;
            }
        }
        return null;
    }

    public static String fullNumber(String msisdn, String dialCode) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
        String code = dialCode == null || dialCode.isEmpty() ? "254" : dialCode.replace("+", "");
        if (digits.isEmpty() || digits.startsWith(code) && digits.length() > code.length() + 6) {
            return digits;
        }
        return code + (digits.startsWith("0") ? digits.substring(1) : digits);
    }

    public synchronized Account findAccount(String number) {
        for (Customer c : customers) {
            Account a = c.account(number);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /** Checks the PIN, counting wrong ones: 1 ok, 502 blocked, 503 wrong, 504 wrong and now blocked. */
    public synchronized int checkPin(Customer c, String pin) {
        if (STATUS_BLOCKED.equals(c.status)) {
            return 502;
        }
        if (c.pin.equals(pin)) {
            c.wrongPins = 0;
            return 1;
        }
        c.wrongPins++;
        if (c.wrongPins >= MAX_PIN_ATTEMPTS) {
            c.status = STATUS_BLOCKED;
            return 504;
        }
        return 503;
    }

    // ---------------------------------------------------------------- journal

    /** Debits (amount < 0) or credits (amount > 0) an account and journals it. */
    public synchronized Txn post(Account account, double amount, String narration, String source, String reference) {
        account.balance = Math.round((account.balance + amount) * 100) / 100.0;
        Txn txn = new Txn(nextId++, LocalDateTime.now().format(TIME), account.number,
                amount < 0 ? -amount : 0, amount > 0 ? amount : 0, account.balance, narration, source, reference);
        journal.add(txn);
        return txn;
    }

    public synchronized List<Txn> journal() {
        return new ArrayList<>(journal);
    }

    /** The latest count lines of these accounts, oldest first. */
    public synchronized List<Txn> statement(List<Account> accounts, int count) {
        List<Txn> lines = new ArrayList<>();
        for (Txn t : journal) {
            for (Account a : accounts) {
                if (a.number.equals(t.account)) {
                    lines.add(t);
                }
            }
        }
        Collections.sort(lines, (x, y) -> x.time.equals(y.time) ? Long.compare(x.id, y.id) : x.time.compareTo(y.time));
        return lines.subList(Math.max(0, lines.size() - count), lines.size());
    }

    public synchronized String newReference(String prefix) {
        return prefix + (nextId++) + Crypto.randomDigits(3);
    }

    // ---------------------------------------------------------------- keys

    /** Issues a new app key to a device (identified as far as the request allows, by IMSI). */
    public synchronized Crypto.Key issueAppKey(String imsi) {
        Crypto.Key key = Crypto.newKey("app", imsi);
        appKeys.add(key);
        return key;
    }

    /** The customer's user key (made on first use), or a new guest key when there is no customer. */
    public synchronized Crypto.Key userKey(Customer c) {
        if (c == null) {
            Crypto.Key key = Crypto.newKey("user", "");
            guestKeys.add(key);
            return key;
        }
        if (c.userKey == null) {
            c.userKey = Crypto.newKey("user", c.phone);
        }
        return c.userKey;
    }

    /** Every key a request may have been encrypted with: app keys newest first, then user keys. */
    public synchronized List<Crypto.Key> keys() {
        List<Crypto.Key> keys = new ArrayList<>(appKeys);
        Collections.reverse(keys);
        for (Customer c : customers) {
            if (c.userKey != null) {
                keys.add(c.userKey);
            }
        }
        keys.addAll(guestKeys);
        return keys;
    }

    // ---------------------------------------------------------------- SMS, activation, service auth

    public synchronized Sms sendSms(String to, String body) {
        Sms sms = new Sms(to, SMS_SENDER, body, LocalDateTime.now().format(TIME));
        outbox.add(sms);
        return sms;
    }

    /** The SMS sent since the last call, oldest first; the outbox is emptied. */
    public synchronized List<Sms> takeOutbox() {
        List<Sms> taken = new ArrayList<>(outbox);
        outbox.clear();
        return taken;
    }

    public synchronized List<Sms> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Sends an activation code for this device (replacing any earlier one for the customer). */
    public synchronized Activation startActivation(Customer c, String deviceId) {
        activations.removeIf(a -> a.customer == c);
        Activation activation = new Activation(c, deviceId, Crypto.randomDigits(6));
        activations.add(activation);
        sendSms(c.phone, "NatMobile App activation reference: " + activation.code
                + ". Enter it in the app to finish activating it on your phone.");
        return activation;
    }

    /** Completes the activation when the code matches the one sent for this device. */
    public synchronized boolean completeActivation(Customer c, String deviceId, String code) {
        for (Activation a : activations) {
            if (a.customer == c && a.deviceId.equals(deviceId) && a.code.equals(code)) {
                activations.remove(a);
                c.devices.add(deviceId);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a service authorisation code by SMS for a transaction; purpose names the service in
     * the words the app's SMS parser looks for (e.g. "transfer funds", "change your pin").
     */
    public synchronized ServiceAuth requestServiceAuth(Customer c, String svcCode, String purpose) {
        ServiceAuth auth = new ServiceAuth(newReference("SA"), Crypto.randomDigits(6), svcCode, c);
        serviceAuths.add(auth);
        sendSms(c.phone, "Authorization code to " + purpose + " is " + auth.code);
        return auth;
    }

    /** True once for the ref and code of an unused authorisation of this customer and service. */
    public synchronized boolean useServiceAuth(Customer c, String svcCode, String ref, String code) {
        for (ServiceAuth auth : serviceAuths) {
            if (auth.ref.equals(ref) && auth.customer == c && auth.svcCode.equals(svcCode)
                    && !auth.used && auth.code.equals(code)) {
                auth.used = true;
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- content

    /** A content entry of bank.json ("terms", "appConfigs", "billers", "offers" ...). */
    public synchronized Object content(String name) {
        return content.get(name);
    }

    /** A top-level entry of bank.json ("news", "locations" ...). */
    public synchronized Object data(String name) {
        return data.get(name);
    }

    /** A list entry of bank.json's content (empty when absent). */
    public synchronized List<Object> contentList(String name) {
        return list(content, name);
    }

    // ---------------------------------------------------------------- helpers for bank.json maps

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o == null ? Collections.emptyList() : (List<Object>) o;
    }

    static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof Long || o instanceof Double) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return o == null ? "" : o.toString();
    }

    static double num(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        return o == null || o.toString().isEmpty() ? 0 : Double.parseDouble(o.toString());
    }
}
