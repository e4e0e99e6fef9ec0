package bankserver;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Part of the stand-in for the bank's server: registration of a bank customer on the mobile
 * wallet from the Mobiloan screen (MKREG: recorded as pending; the bank completes it later). The
 * wallets are AccountCalls' (bank.json's "mkWallets"); wallet loans (MKLRS, MKLPS) are HomeCalls'.
 */
final class MkLoanCalls {

    private final Bank bank;
    /** AccountCalls' wallet lookup: the request's wallet, or the failure reply. */
    private final BiFunction<Request, Boolean, Object> wallet;
    /** Numbers whose wallet registration is pending. */
    final Set<String> pending = new LinkedHashSet<>();

    private MkLoanCalls(Bank bank, BiFunction<Request, Boolean, Object> wallet) {
        this.bank = bank;
        this.wallet = wallet;
    }

    static void register(BankServer server, Bank bank, BiFunction<Request, Boolean, Object> wallet) {
        MkLoanCalls calls = new MkLoanCalls(bank, wallet);
        server.on("MKREG", calls::registerOnMk, "msisdn", "pin", "act_code");
    }

    /** MKREG: a bank customer without a wallet asks for one; the bank completes it later. */
    private synchronized Map<String, Object> registerOnMk(Request r) {
        Bank.Customer c = bank.findCustomer(r.get("msisdn"), r.get("dial_code"));
        if (c == null) {
            return BankServer.reply(501, "The number is not registered for mobile banking");
        }
        if (wallet.apply(r, false) instanceof AccountCalls.Wallet || !pending.add(c.phone)) {
            return BankServer.reply(2, "The number is already registered on the mobile wallet");
        }
        return BankServer.reply(1, "Your registration has been received and will be completed shortly");
    }
}
