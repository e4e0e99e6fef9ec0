/*
 * Declares one constant, APP_TRACKER, with no fields or methods.
 */
package ke.co.nationalbank.android;

public enum TrackerName {
	APP_TRACKER,
}
