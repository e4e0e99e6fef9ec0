package bankserver;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Part of the stand-in for the bank's server: registration of a bank customer on the mobile
 * wallet from the Mobiloan screen (MKREG: recorded as pending; the bank completes it later), and
 * the wallet's services: loan (MKLRS, credited to the wallet within its credit limit), repayment
 * (MKLPS, from the wallet with amount_src 1 or from M-PESA), deposit from M-PESA (MKM2B) and
 * withdrawal to M-PESA (MKB2M). The wallets are AccountCalls' (bank.json's "mkWallets"); their
 * money moves through the journal.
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
        for (String svc : new String[] {"MKLRS", "MKLPS", "MKM2B", "MKB2M"}) {
            server.on(svc, calls::service, "msisdn", "pin", "amount");
        }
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

    /** MKLRS, MKLPS, MKM2B, MKB2M on the request's wallet, after the PIN check. */
    private synchronized Map<String, Object> service(Request r) {
        Object o = wallet.apply(r, true);
        if (!(o instanceof AccountCalls.Wallet)) {
            return Bank.map(o);
        }
        AccountCalls.Wallet w = (AccountCalls.Wallet) o;
        double amount = r.getDouble("amount", 0);
        if (amount <= 0) {
            return BankServer.reply(2, "Enter an amount");
        }
        double owed = 0;
        for (Map<String, Object> l : w.loans) {
            owed += Bank.num(l, "balance");
        }
        String code = r.svcCode();
        String ref = bank.newReference(code);
        switch (code) {
            case "MKLRS":
                if (owed + amount > w.creditLimit) {
                    return BankServer.reply(2, "Your loan limit is KES " + AccountCalls.money(w.creditLimit - owed));
                }
                w.loans.add(Json.obj("open", LocalDate.now().toString(), "maturity",
                        LocalDate.now().plusMonths(Math.max(1, r.getInt("duration", 1))).toString(), "balance", amount));
                bank.post(w.account, amount, "WALLET LOAN", code, ref);
                return BankServer.reply(1, "Your loan of KES " + AccountCalls.money(amount)
                        + " has been credited to your wallet. Loan balance KES " + AccountCalls.money(owed + amount));
            case "MKLPS":
                if (amount > owed) {
                    return BankServer.reply(2, "You owe KES " + AccountCalls.money(owed));
                }
                boolean fromWallet = r.getInt("amount_src", 2) == 1;
                if (fromWallet && amount > w.account.balance) {
                    return BankServer.reply(3, "Your wallet balance is not enough for this request");
                }
                double left = amount;
                for (Iterator<Map<String, Object>> it = w.loans.iterator(); it.hasNext() && left > 0; ) {
                    Map<String, Object> l = it.next();
                    double paid = Math.min(left, Bank.num(l, "balance"));
                    left -= paid;
                    l.put("balance", Bank.num(l, "balance") - paid);
                    if (Bank.num(l, "balance") <= 0) {
                        it.remove();
                    }
                }
                if (fromWallet) {
                    bank.post(w.account, -amount, "WALLET LOAN REPAYMENT", code, ref);
                }
                return BankServer.reply(1, "You have repaid KES " + AccountCalls.money(amount)
                        + ". Loan balance KES " + AccountCalls.money(owed - amount));
            case "MKM2B":
                bank.post(w.account, amount, "FROM M-PESA", code, ref);
                return BankServer.reply(1, "KES " + AccountCalls.money(amount) + " deposited. Wallet balance KES "
                        + AccountCalls.money(w.account.balance));
            default:
                if (amount > w.account.balance) {
                    return BankServer.reply(2, "Insufficient funds. Wallet balance KES " + AccountCalls.money(w.account.balance));
                }
                bank.post(w.account, -amount, "TO M-PESA", code, ref);
                return BankServer.reply(1, "KES " + AccountCalls.money(amount) + " sent to M-PESA. Wallet balance KES "
                        + AccountCalls.money(w.account.balance));
        }
    }
}
