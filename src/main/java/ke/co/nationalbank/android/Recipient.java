/*
 * Mutable holder for one payment or transfer recipient: a type code, a name, a number and an
 * optional code. Flags, bank, merchant, scheduling and status fields are filled in through setters
 * after construction. Type codes and default display strings are public static fields. Equality
 * and hashing depend only on recipientNumber, so two recipients with the same number but different
 * names or types match in sets and as map keys.
 */
package ke.co.nationalbank.android;

public class Recipient {
	/**
	 * The own-account and placeholder codes start at 1001, well away from the small codes 1 to 3.
	 */
	public static int RECIPIENT_TYPE_ACCOUNT_NUMBER = 1;
	public static int RECIPIENT_TYPE_USER_BILLER_ACCOUNT = 2;
	public static int RECIPIENT_TYPE_MVISA = 3;	
	public static int RECIPIENT_TYPE_OWN_ACCOUNT = 1001;
	public static int RECIPIENT_TYPE_ACCOUNT_PLACEHOLDER = 1002;
	/**
	 * Both default names hold the same text "Account".
	 */
	public static String RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER = "Account";
	public static String RECIPIENT_DEFAULT_NAME_BILL_REF = "Account";
	public static String RECIPIENT_TYPE_OWN_ACCOUNT_TITLE = "My Accounts";
	public static String RECIPIENT_TYPE_SAVED_ACCOUNT_TITLE = "My Beneficiaries";
	/**
	 * Only type, name, number and code are set by a constructor; every other field keeps its
	 * declared value or the Java default (0, false or null) until a setter runs.
	 */
	private int type;
	private String recipientName = "";
	private String recipientNumber;
	private String recipientCode;
	private int scheduledDate = 0;
	private double amount;
	/**
	 * The three recipient flags are also reset to false in both constructors, repeating these
	 * initializers.
	 */
	private boolean externalRecipientFlag = false;
	private boolean internationalRecipientFlag = false;
	private boolean sendViaMobileNumberFlag = false;
	private boolean isOwnAccFlag = false;
	private String recipientExtra1 = "";
	private String recipientExtra2 = "";
	private int transactionStatus;
	private String transactionStatusMessage;
	private long userRecipientID;
	private long userBillerAccountID;
	private long billReminderID;
	private Bank bank;
	private Merchant merchant;
	private Bank intermediaryBank;
	private String[] recipientTokens;

	/**
	 * recipientName and recipientNr must be non-null since both are trimmed; recipientCode stays
	 * null with this constructor.
	 */
	public Recipient(int type,String recipientName,String recipientNr){
		this.type = type;
		this.recipientNumber = recipientNr.trim();
		this.recipientName = recipientName.trim();
		
		//set defaults
		this.externalRecipientFlag = false;
		this.internationalRecipientFlag = false;
		this.isOwnAccFlag = false;
	}	
	
	/**
	 * All three strings must be non-null; each is trimmed before it is stored, so "  12 " is kept
	 * as "12".
	 */
	public Recipient(int type,String recipientName,String recipientNr,String recipientCode){
		this.type = type;
		this.recipientNumber = recipientNr.trim();
		this.recipientName = recipientName.trim();
		this.recipientCode = recipientCode.trim();
		
		//set defaults
		this.externalRecipientFlag = false;
		this.internationalRecipientFlag = false;
		this.isOwnAccFlag = false;
	}
	
	/**
	 * The receiver's recipientNumber must be non-null; the other object's number may be null, and
	 * then the two compare unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// Recipient.
		if (o == null || getClass() != o.getClass()) return false;
		Recipient recipient = (Recipient) o;
		return recipientNumber.equals(recipient.recipientNumber);
	}

	@Override
	public int hashCode() {
		// Null-safe and based on the number alone, matching equals; changing the number while the
		// object is in a hash set or is a map key changes its hash.
		return recipientNumber == null ? 0 : recipientNumber.hashCode();
	}
	
	public double getAmount() {
		return amount;
	}
	
	public Bank getBank(){
		return bank;
	}

	public long getBillReminderID() {
		return billReminderID;
	}

	public Bank getIntermediaryBank() {
		return intermediaryBank;
	}


	public Merchant getMerchant(){
		return merchant;
	}
	
	public String getRecipientCode() {
		return recipientCode;
	}
	
	public String getRecipientExtra1(){
		return recipientExtra1;
	}
	
	public String getRecipientExtra2(){
		return recipientExtra2;
	}
	
	public String getRecipientName(){
		return recipientName;
	}
	
	public String getRecipientNumber(){
		return recipientNumber;
	}

	/**
	 * Returns the stored array itself, so callers share it with this object.
	 */
	public String[] getRecipientTokens() {
		return recipientTokens;
	}

	public int getScheduledDate() {
		return scheduledDate;
	}

	public int getTransactionStatus() {
		return transactionStatus;
	}

	public String getTransactionStatusMessage() {
		return transactionStatusMessage;
	}

	public int getType(){
		return type;
	}

	public long getUserBillerAccountID() {
		return userBillerAccountID;
	}

	public long getUserRecipientID() {
		return userRecipientID;
	}

	public boolean isExternalRecipient(){
		return externalRecipientFlag;
	}
	
	public boolean isInternationalRecipient() {
		return internationalRecipientFlag;
	}
	
	public boolean isOwnAcc(){
		return isOwnAccFlag;
	}
	
	public boolean sendViaMobileNumber() {
		return sendViaMobileNumberFlag;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setBank(Bank bank){
		this.bank = bank;
	}
	
	public void setBillReminderID(long billReminderID) {
		this.billReminderID = billReminderID;
	}
	
	public void setIntermediaryBank(Bank intermediaryBank) {
		this.intermediaryBank = intermediaryBank;
	}

	public void setIsExternalRecipient(boolean externalRecipientFlag){
		this.externalRecipientFlag = externalRecipientFlag;
	}
	
	public void setIsInternationalRecipient(boolean internationalRecipientFlag){
		this.internationalRecipientFlag = internationalRecipientFlag;
	}
	
	public void setIsOwnAccFlag(boolean isOwnAccFlag){
		this.isOwnAccFlag = isOwnAccFlag;
	}
	
	public void setMerchant(Merchant merchant){
		this.merchant = merchant;
	}
	
	public void setRecipientExtra1(String recipientExtra1){
		this.recipientExtra1 = recipientExtra1;
	}
	
	public void setRecipientExtra2(String recipientExtra2){
		this.recipientExtra2 = recipientExtra2;
	}

	/**
	 * Unlike the constructors, the setters store name and number without trimming, so after
	 * setRecipientNumber(" 12") this recipient no longer equals one built with "12".
	 */
	public void setRecipientName(String recipientName){
		this.recipientName = recipientName;
	}	
	
	public void setRecipientNumber(String recipientNumber){
		this.recipientNumber = recipientNumber;
	}

	/**
	 * Keeps the caller's array by reference.
	 */
	public void setRecipientTokens(String[] recipientTokens) {
		this.recipientTokens = recipientTokens;
	}

	public void setScheduledDate(int scheduledDate) {
		this.scheduledDate = scheduledDate;
	}
	
	public void setSendViaMobileNumber(boolean sendViaMobileNumberFlag) {
		this.sendViaMobileNumberFlag = sendViaMobileNumberFlag;
	}

	public void setTransactionStatus(int transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public void setTransactionStatusMessage(String transactionStatusMessage) {
		this.transactionStatusMessage = transactionStatusMessage;
	}
	
	public void setUserBillerAccountID(long userBillerAccountID) {
		this.userBillerAccountID = userBillerAccountID;
	}
	
	public void setUserRecipientID(long userRecipientID) {
		this.userRecipientID = userRecipientID;
	}
}
