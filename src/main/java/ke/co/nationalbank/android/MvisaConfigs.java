/*
 * Holds one mutable static setting: a dashboard transaction count of 10.
 */
package ke.co.nationalbank.android;

public class MvisaConfigs {
	public static int DASHBOARD_NUM_TRANSACTIONS = 10;

}
