// Stand-in for the broker host's data conversions of maps.
package CxCommon.Dtp;

public class DtpDataConversion {

	public static int toPrimitiveInt(String value) {
		return Integer.parseInt(value.trim());
	}

	/** "true" or "false", in any case; anything else cannot be converted. */
	public static boolean toPrimitiveBoolean(String value) {
		if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
			throw new IllegalArgumentException("Not a boolean: " + value);
		}
		return Boolean.parseBoolean(value);
	}
}
