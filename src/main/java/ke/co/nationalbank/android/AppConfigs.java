/*
 * Holds app-wide settings such as contact and social links, invite text, update flags, phone
 * prefixes, savings periods and redemption rates, each with a default and reached through getters
 * and setters. Most setters store their argument unchanged, while setAppVersion trims it and the
 * three rate setters parse decimal text. Nothing here validates values or ties one field to
 * another, so whoever fills the object decides what each field holds.
 */
package ke.co.nationalbank.android;

public class AppConfigs {
	
	private String inviteMessage = "Enjoy banking services right from where your are!";
	/**
	 * Starts as the logo constant of NbkProductsFragment until setInviteImageUrl replaces it.
	 */
	private String inviteImageUrl = NbkProductsFragment.APP_LOGO;	
	private String websiteUrl ="";
	private String emailAddress="";
	private String phoneNumber="";
	private String facebookPage = "";
	private String twitterHandle = "";
	private String googlePlusPage = "";
	private String linkedInUrl = "";
	/**
	 * The only String field with no initializer, so getAreas returns null until setAreas is
	 * called.
	 */
	private String areas;
	private String forexEmail = "";
	private String forexPhoneNumber = "";
	
	/**
	 * Stored as an int; only the value 1 counts as a forced update, as forceUpdateApp shows.
	 */
	private int forceUpdate;
	private int latestVersion;
	
	/**
	 * Used until setAppVersion stores another value. It is kept as text, unlike the int
	 * latestVersion.
	 */
	private String appVersion = "1.0.1";
	private String airtelPrefixes = "";
	private String yuPrefixes = "";
	private String targetSavingsPeriods = "";
	private String fixedSavingsPeriods = "";
	private int agentCodeLength = 4;

	private String mkTeaserMessage="";


	/**
	 * The three rates start at 0.0 and change only through their string setters, which parse the
	 * text.
	 */
	private double redeemAirtimeRate;
	private double redeemPayBillRate;
	private double redeemCashRate;
	private String redeemAirtimeOptions = "";
	
	//SOCIAL MEDIA URLS
	public static final String FACEBOOK_URL = "https://www.facebook.com/";
	public static final String TWITTER_URL = "https://twitter.com/";
	
	
	//CUSTOM SETTINGS
	public static final int PIN_MIN_LENGTH = 4;
	
	
	
	public void setInviteMessage(String inviteMessage) {
		this.inviteMessage = inviteMessage;
	}
	
	public void setInviteImageUrl(String inviteImageUrl) {
		this.inviteImageUrl = inviteImageUrl;
	}

	public void setTwitterHandle(String twitterHandle) {
		this.twitterHandle = twitterHandle;
	}

	public void setFacebookPage(String facebookPage) {
		this.facebookPage = facebookPage;
	}

	public void setLinkedInUrl(String linkedInUrl) {
		this.linkedInUrl = linkedInUrl;
	}

	public void setGooglePlusPage(String googlePlusPage) {
		this.googlePlusPage = googlePlusPage;
	}
	
	public void setWebsiteUrl(String websiteUrl){		
		this.websiteUrl = websiteUrl;
	}
	
	
	public void setEmailAddress(String  emailAddress){		
		this.emailAddress = emailAddress;
	}
	
	public void setPhoneNumber(String phoneNumber){		
		this.phoneNumber = phoneNumber;
	}

	public void setAreas(String areas) {
		this.areas = areas;
	}

	public void setForceUpdateApp(int forceUpdate) {
		this.forceUpdate = forceUpdate;		
	}

	/**
	 * True only for 1; 0, 2 or any other value means no forced update.
	 */
	public boolean forceUpdateApp() {
		return forceUpdate == 1;
	}
	
	public void setLatestVersion(int latestVersion){		
		this.latestVersion = latestVersion;
	}
	
	/**
	 * Trims surrounding spaces, so " 1.2.0 " is stored as "1.2.0". A null argument throws
	 * NullPointerException from trim.
	 */
	public void setAppVersion(String appVersion){		
		
		this.appVersion = appVersion.trim();
		
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}


	public String getInviteMessage() {
		return inviteMessage;
	}

	public String getInviteImageUrl() {
		return inviteImageUrl;
	}

	public String getTwitterHandle() {
		return twitterHandle;
	}

	public String getFacebookPage() {
		return facebookPage;
	}

	public String getLinkedInUrl() {
		return linkedInUrl;
	}

	public String getGooglePlusPage() {
		return googlePlusPage;
	}

	public String getAreas() {
		return areas;
	}

	public int getLatestVersion() {
		return latestVersion;
	}

	public String getAppVersion() {		
		return appVersion;
	}

	public String getAirtelPrefixes() {
		return airtelPrefixes;
	}

	public String getYuPrefixes() {
		return yuPrefixes;
	}

	/**
	 * Stores the prefixes as one string; no splitting or checking happens here.
	 */
	public void setAirtelPrefixes(String airtelPrefixes) {
		this.airtelPrefixes = airtelPrefixes;
	}

	public void setYuPrefixes(String yuPrefixes) {
		this.yuPrefixes = yuPrefixes;
	}

	public String getTargetSavingsPeriods() {
		return targetSavingsPeriods;
	}

	public void setTargetSavingsPeriods(String targetSavingsPeriods) {
		this.targetSavingsPeriods = targetSavingsPeriods;
	}

	public String getFixedSavingsPeriods() {
		return fixedSavingsPeriods;
	}

	public void setFixedSavingsPeriods(String fixedSavingsPeriods) {
		this.fixedSavingsPeriods = fixedSavingsPeriods;
	}

	public int getAgentCodeLength() {
		return agentCodeLength;
	}

	public void setAgentCodeLength(int agentCodeLength) {
		this.agentCodeLength = agentCodeLength;
	}

	public String getMkTeaserMessage() {
		return mkTeaserMessage;
	}

	public void setMkTeaserMessage(String mkTeaserMessage) {
		this.mkTeaserMessage = mkTeaserMessage;
	}

	public double getRedeemAirtimeRate() {
		return redeemAirtimeRate;
	}

	/**
	 * An empty string leaves the previous rate, which is 0.0 if never set, and "2.5" stores 2.5.
	 * Text that is not a number throws NumberFormatException, and null throws
	 * NullPointerException.
	 */
	public void setRedeemAirtimeRate(String redeemAirtimeRate) {

		if (!redeemAirtimeRate.equals(""))
			this.redeemAirtimeRate = Double.parseDouble(redeemAirtimeRate);
	}

	public double getRedeemPayBillRate() {
		return redeemPayBillRate;
	}

	/**
	 * Follows the same parsing rules as setRedeemAirtimeRate.
	 */
	public void setRedeemPayBillRate(String redeemPayBillRate) {

		if (!redeemPayBillRate.equals(""))
			this.redeemPayBillRate = Double.parseDouble(redeemPayBillRate);
	}

	
	public String getRedeemAirtimeOptions() {
		return redeemAirtimeOptions;
	}

	public void setRedeemAirtimeOptions(String redeemAirtimeOptions) {
		this.redeemAirtimeOptions = redeemAirtimeOptions;
	}
	
	public double getRedeemCashRate() {
		return redeemCashRate;
	}

	/**
	 * Like the other rate setters, it ignores empty input, and any other text must parse as a
	 * double.
	 */
	public void setRedeemCashRate(String redeemCashRate) {

		if (!redeemCashRate.equals(""))
			this.redeemCashRate = Double.parseDouble(redeemCashRate);
	}

	public String getForexEmail() {
		return forexEmail;
	}

	public void setForexEmail(String forexEmail) {
		this.forexEmail = forexEmail;
	}

	public String getForexPhoneNumber() {
		return forexPhoneNumber;
	}

	public void setForexPhoneNumber(String forexPhoneNumber) {
		this.forexPhoneNumber = forexPhoneNumber;
	}
}
