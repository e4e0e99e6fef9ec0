package ke.co.nationalbank.android;

/**
 * One way to spend loyalty points, from the app configs ("key*label"): the key is the amount it
 * buys, the label is what the user is shown.
 */
public class RedeemOption {

	private String key;
	private String label;

	public RedeemOption(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
