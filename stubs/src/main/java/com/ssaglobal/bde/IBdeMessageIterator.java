// Stand-in for the BDE's iterator over messages.
package com.ssaglobal.bde;

public interface IBdeMessageIterator {

	boolean hasMoreElements();

	IBdeMessage nextElement();
}
