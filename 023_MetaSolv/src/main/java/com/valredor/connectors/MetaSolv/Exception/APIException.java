package com.valredor.connectors.MetaSolv.Exception;

/**
 * This class is for all API exceptions.
 */

public class APIException extends AbstractException {

	public APIException(int err_code, String err_msg) {
		// The numeric code is passed as text as the first message parameter.
		super(600000, err_code + "", err_msg);
	}
}
