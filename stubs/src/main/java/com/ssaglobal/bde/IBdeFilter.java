// Stand-in for the BDE's filter of the records a request takes, and the factory of its expressions:
// a comparison takes a field name on the left and a value on the right, compared as numbers when
// both are numbers, else as text.
package com.ssaglobal.bde;

import org.w3c.dom.Element;

public interface IBdeFilter {

	IBdeFilterExpression createComparisonEqual(String field, String value);

	IBdeFilterExpression createComparisonNotEqual(String field, String value);

	IBdeFilterExpression createComparisonGreater(String field, String value);

	IBdeFilterExpression createComparisonGreaterOrEqual(String field, String value);

	IBdeFilterExpression createComparisonLess(String field, String value);

	IBdeFilterExpression createComparisonLessOrEqual(String field, String value);

	IBdeFilterExpression createLogicalAnd(IBdeFilterExpression left, IBdeFilterExpression right);

	IBdeFilterExpression createLogicalOr(IBdeFilterExpression left, IBdeFilterExpression right);

	void setExpression(IBdeFilterExpression expression);

	/** True when the record matches the expression, or no expression is set. */
	boolean matches(Element record);
}
