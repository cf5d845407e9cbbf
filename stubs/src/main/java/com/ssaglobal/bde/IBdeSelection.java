// Stand-in for the BDE's selection: the fields of a record that a request returns.
package com.ssaglobal.bde;

import java.util.List;

public interface IBdeSelection {

	void addSelection(String attributeName);

	List<String> getSelection();
}
