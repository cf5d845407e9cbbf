// Stand-in for the BDE's list of messages (the details of a message).
package com.ssaglobal.bde;

public interface IBdeMessageList {

	IBdeMessageIterator getMessages();
}
