/*
 * Callback that receives the text of an incoming SMS.
 */
package com.evlenor.android.bank.receiver;

public interface IncomingSMSListener {
	 public void onSmsReceived(String sms);
}
