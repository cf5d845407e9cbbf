package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class represents a lost connection to the API.
 */
public class APIConnectionLostException extends AbstractException {
	public APIConnectionLostException(){
		// The no-parameter base constructor also logs the message immediately.
		super(600020);
	}	
	
	
}
