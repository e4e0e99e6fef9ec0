package ke.co.nationalbank.android.device;

import org.junit.rules.ExternalResource;

import bankserver.BankServer;

/**
 * Runs the bank server stand-in for a test and points the app at it (the live URL setting that
 * the native Secrets stand-in returns).
 */
public class BankRule extends ExternalResource {

    private BankServer server;

    @Override
    protected void before() {
        server = BankServer.start(0);
        System.setProperty("bank.live.url", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("bank.live.url");
    }

    public BankServer server() {
        return server;
    }
}
