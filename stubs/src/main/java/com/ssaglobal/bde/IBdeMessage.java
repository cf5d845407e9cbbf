// Stand-in for the BDE's message from the ERP system: code, type, text, source, and the optional
// index, corrective action and detail messages.
package com.ssaglobal.bde;

public interface IBdeMessage {

	String getMessageCode();

	String getMessageType();

	String getMessageText();

	String getMessageSource();

	boolean hasMessageIndex();

	String getMessageIndex();

	boolean hasMessageCorrectiveAction();

	String getMessageCorrectiveAction();

	boolean hasMessageDetails();

	IBdeMessageList getMessageDetails();
}
