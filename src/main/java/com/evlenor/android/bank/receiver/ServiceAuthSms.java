/*
 * Pairs an authorization code with the broadcast action chosen for it, as built by the parsers in
 * SMSReceiverUtils. An empty action string means no keyword category matched the message.
 */
package com.evlenor.android.bank.receiver;

public class ServiceAuthSms {
	private String serviceAuthCode;
	private String serviceAuthIntentAction;



	public ServiceAuthSms(final String serviceAuthCode,
						  final String serviceAuthIntentAction) {
		super();
		this.serviceAuthCode = serviceAuthCode;
		this.serviceAuthIntentAction = serviceAuthIntentAction;
	}



	public String getServiceAuthCode() {
		return serviceAuthCode;
	}


	public String getServiceAuthIntentAction() {
		return serviceAuthIntentAction;
	}

	public void setServiceAuthCode(final String serviceAuthCode) {
		this.serviceAuthCode = serviceAuthCode;
	}

	public void setServiceAuthIntentAction(final String serviceIntentServiceAction) {
		this.serviceAuthIntentAction = serviceIntentServiceAction;
	}
}
