package ke.co.nationalbank.android.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ke.co.nationalbank.android.device.Session;

import bankserver.BankServer;
import directions.DirectionsServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app as a phone would (README): the launcher activity on the simulated device, then
 * the user actions of the file named by -Dstart.actions, one a line:
 * click ID, link ID (taps the link in a text), type ID TEXT, back, wait MS, shot NAME, sms FROM
 * TEXT (an SMS arrives), sms (the SMS the bank server stand-in has sent arrive), scan TEXT (the
 * camera reads a code), item ID N (tap row N of a list), tap TEXT (tap the view showing TEXT, as a
 * finger would), choose ID N (select item N of a spinner), refresh ID (pull a SwipeRefreshLayout),
 * push KEY=VALUE|KEY=VALUE... (a push message arrives with that data), tap-notification [ID] (the
 * user taps the notification showing, id 1 by default). Prints each screen it lands on, each toast
 * and each screen of another app that the app opens, and saves a PNG of each screen under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** "KEY=value|KEY=value ..." as the data of a push message. */
    static java.util.Map<String, String> pushData(String text) {
        java.util.Map<String, String> data = new java.util.LinkedHashMap<>();
        for (String pair : text.split("\\|")) {
            int eq = pair.indexOf('=');
            data.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return data;
    }

    @Test
    public void start() throws Exception {
        BankServer bank = BankServer.start(0);
        System.setProperty("bank.live.url", bank.url());
        System.out.println("bank server stand-in: " + bank.url());
        DirectionsServer directions = DirectionsServer.start(0);
        System.setProperty("maps.directions.url", directions.url());
        System.out.println("directions stand-in: " + directions.url());
        File screens = new File("target/screens");
        File[] old = screens.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Device device = new Device(screens);
        ke.co.nationalbank.android.device.PhoneContacts.install();
        device.launch();
        String file = System.getProperty("start.actions", "");
        List<String> actions = file.isEmpty()
                ? Collections.<String>emptyList()
                : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
        for (String line : actions) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split(" ", 3);
            switch (w[0]) {
                case "click": device.click(w[1]); break;
                case "link": device.link(w[1]); break;
                case "menu": device.menu(w[1]); break;
                case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "back": device.back(); break;
                case "item": device.item(w[1], Integer.parseInt(w[2])); break;
                case "tap": device.tap(line.substring(4).trim()); break;
                case "choose": device.choose(w[1], Integer.parseInt(w[2])); break;
                case "refresh": device.refresh(w[1]); break;
                case "scan": device.scan(line.substring(5).trim()); break;
                case "sms":
                    if (w.length > 2) {
                        device.sms(w[1], w[2]);
                    } else {
                        Session.deliverSms(device, bank);
                    }
                    break;
                case "push": device.push(pushData(line.substring(5))); break;
                case "tap-notification": device.tapNotification(w.length > 1 ? Integer.parseInt(w[1]) : 1); break;
                case "wait": Thread.sleep(Long.parseLong(w[1])); device.settle(); break;
                case "shot": device.shot(w[1]); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
            if (device.current() == null) {
                return;
            }
        }
    }
}
