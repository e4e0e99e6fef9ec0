package ke.co.nationalbank.android;

/**
 * One of the user's most used services. The params are the stored key: comma-separated fields,
 * 0 the service code, 1 the recipient account, 2 to 8 the extras (see
 * UserUtils.fetchUserTopServices); count is how often it was used. Title and image are filled in
 * by the screen that shows it.
 */
public class TopService {

	private String serviceParams;
	private long count;
	private String serviceCode;
	private String recipientAcc = "";
	private String extra = "";
	private String extra2 = "";
	private String extra3 = "";
	private String extra4 = "";
	private String extra5 = "";
	private String extra6 = "";
	private String extra7 = "";
	private String title;
	private int image;

	public TopService(String serviceParams, long count) {
		this.serviceParams = serviceParams;
		this.count = count;
		// A bare service code is its own first field.
		this.serviceCode = serviceParams.split(",")[0];
	}

	public String getServiceParams() {
		return serviceParams;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getRecipientAcc() {
		return recipientAcc;
	}

	public void setRecipientAcc(String recipientAcc) {
		this.recipientAcc = recipientAcc;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getExtra3() {
		return extra3;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	public String getExtra4() {
		return extra4;
	}

	public void setExtra4(String extra4) {
		this.extra4 = extra4;
	}

	public String getExtra5() {
		return extra5;
	}

	public void setExtra5(String extra5) {
		this.extra5 = extra5;
	}

	public String getExtra6() {
		return extra6;
	}

	public void setExtra6(String extra6) {
		this.extra6 = extra6;
	}

	public String getExtra7() {
		return extra7;
	}

	public void setExtra7(String extra7) {
		this.extra7 = extra7;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
