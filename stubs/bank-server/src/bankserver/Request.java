// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request the app posted, with its form fields as sent and as decoded (MCrypt fields turned
 * back into text), the key they were encrypted with, and the reply the server gave.
 */
public final class Request {

    public final String time;
    public final String path;
    /** The form fields as posted. */
    public final Map<String, String> raw;
    /** The same fields with the encrypted ones decoded. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** The key the encrypted fields were made with (null when there were none). */
    public Crypto.Key key;
    /** The reply sent back. */
    public Map<String, Object> reply = Collections.emptyMap();

    Request(String time, String path, Map<String, String> raw) {
        this.time = time;
        this.path = path;
        this.raw = Collections.unmodifiableMap(raw);
        this.fields.putAll(raw);
    }

    public String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value.trim();
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double getDouble(String name, double fallback) {
        try {
            return Double.parseDouble(get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String svcCode() {
        return get("svc_code");
    }

    /** svc_code, plus handler/task for the content calls: the key calls are registered under. */
    public String route() {
        return get("handler").isEmpty() ? svcCode() : svcCode() + "/" + get("handler") + "/" + get("task");
    }

    /** Text encrypted for the app with the same key the request used (e.g. the accounts list). */
    public String encryptForApp(String text) {
        return key.encryptHex(text);
    }

    @Override
    public String toString() {
        return route() + " " + fields + " -> " + Json.write(reply);
    }
}
