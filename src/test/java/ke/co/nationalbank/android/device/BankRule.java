package ke.co.nationalbank.android.device;

import org.junit.rules.ExternalResource;

import bankserver.BankServer;
import directions.DirectionsServer;

/**
 * Runs the bank server stand-in for a test and points the app at it (the live URL setting that
 * the native Secrets stand-in returns), and the stand-in for Google's Directions API with it
 * (maps.directions.url).
 */
public class BankRule extends ExternalResource {

    private BankServer server;
    private DirectionsServer directions;

    @Override
    protected void before() {
        // each test is a fresh app process: the home screen's static offers and deals start empty
        ke.co.nationalbank.android.HomeFragment.offers.clear();
        ke.co.nationalbank.android.HomeFragment.deals.clear();
        // and its FileProvider reads its roots (this run's app folders) afresh
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        server = BankServer.start(0);
        System.setProperty("bank.live.url", server.url());
        directions = DirectionsServer.start(0);
        System.setProperty("maps.directions.url", directions.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("bank.live.url");
        directions.stop();
        System.clearProperty("maps.directions.url");
    }

    public BankServer server() {
        return server;
    }

    public DirectionsServer directions() {
        return directions;
    }
}
