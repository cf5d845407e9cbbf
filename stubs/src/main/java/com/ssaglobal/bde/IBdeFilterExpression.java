// Stand-in for the BDE's filter expression: a comparison of a record's field with a value, or two
// expressions joined by and/or.
package com.ssaglobal.bde;

import org.w3c.dom.Element;

public interface IBdeFilterExpression {

	boolean matches(Element record);
}
