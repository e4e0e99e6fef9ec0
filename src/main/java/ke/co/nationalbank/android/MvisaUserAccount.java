package ke.co.nationalbank.android;

/**
 * One of the user's accounts as the mVisa primary-account picker lists it; primaryAccount marks
 * the one mVisa payments are taken from.
 */
public class MvisaUserAccount {

    private String name;
    private String number;
    private boolean primaryAccount;

    public MvisaUserAccount(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isPrimaryAccount() {
        return primaryAccount;
    }

    public void setPrimaryAccount(boolean primaryAccount) {
        this.primaryAccount = primaryAccount;
    }
}
