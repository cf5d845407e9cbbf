// Stand-in for the BDE toolkit: selections and filters of requests to the ERP system.
package com.ssaglobal.bde;

import com.baan.b3.boi1.InMemoryErp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class BdeToolkit {

	private static final BdeToolkit DEFAULT = new BdeToolkit();

	public static BdeToolkit getDefaultToolkit() {
		return DEFAULT;
	}

	public IBdeSelection createBdeSelection() {
		return new IBdeSelection() {
			private final List<String> fields = new ArrayList<String>();

			public void addSelection(String attributeName) {
				fields.add(attributeName);
			}

			public List<String> getSelection() {
				return fields;
			}
		};
	}

	public IBdeFilter createBdeFilter() {
		return new Filter();
	}

	private static class Filter implements IBdeFilter {

		private IBdeFilterExpression expression;

		/** Passes a record whose field's value is less than, equal to or greater than the value, as told. */
		private IBdeFilterExpression comparison(final String field, final String value, final boolean less, final boolean equal,
				final boolean greater) {
			return new IBdeFilterExpression() {
				public boolean matches(Element record) {
					String v = InMemoryErp.field(record, field);
					if (v == null || value == null) {
						return false;
					}
					int c;
					try {
						c = Double.compare(Double.parseDouble(v.trim()), Double.parseDouble(value.trim()));
					} catch (NumberFormatException e) {
						c = v.compareTo(value);
					}
					return c < 0 ? less : c == 0 ? equal : greater;
				}
			};
		}

		public IBdeFilterExpression createComparisonEqual(String field, String value) {
			return comparison(field, value, false, true, false);
		}

		public IBdeFilterExpression createComparisonNotEqual(String field, String value) {
			return comparison(field, value, true, false, true);
		}

		public IBdeFilterExpression createComparisonGreater(String field, String value) {
			return comparison(field, value, false, false, true);
		}

		public IBdeFilterExpression createComparisonGreaterOrEqual(String field, String value) {
			return comparison(field, value, false, true, true);
		}

		public IBdeFilterExpression createComparisonLess(String field, String value) {
			return comparison(field, value, true, false, false);
		}

		public IBdeFilterExpression createComparisonLessOrEqual(String field, String value) {
			return comparison(field, value, true, true, false);
		}

		public IBdeFilterExpression createLogicalAnd(final IBdeFilterExpression left, final IBdeFilterExpression right) {
			return new IBdeFilterExpression() {
				public boolean matches(Element record) {
					return (left == null || left.matches(record)) && (right == null || right.matches(record));
				}
			};
		}

		public IBdeFilterExpression createLogicalOr(final IBdeFilterExpression left, final IBdeFilterExpression right) {
			return new IBdeFilterExpression() {
				public boolean matches(Element record) {
					return (left != null && left.matches(record)) || (right != null && right.matches(record));
				}
			};
		}

		public void setExpression(IBdeFilterExpression expression) {
			this.expression = expression;
		}

		public boolean matches(Element record) {
			return expression == null || expression.matches(record);
		}
	}
}
