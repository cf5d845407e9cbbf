package com.valredor.oda.i2oda.util;

import com.valredor.connectors.i2.utils.i2AdapterUtility;

/**
 * Helpers of the i2 ODA: the stack trace text of its traces, as the i2 connector writes it.
 */
public class OdaUtil {

	public static String getStackTrace(Throwable e) {
		return i2AdapterUtility.getStackTrace(e);
	}
}
