/*
 * Unchecked exception that carries only a message, so methods can throw it without declaring it.
 */
package com.valredor.oda.sapoda.borgen.exceptions;

public class CwBogenArrayIndexOutOfBoundsException extends RuntimeException{
    	public static final String copyrights ="Licensed Material - Property of Examplesoft "
    		+"Examplesoft(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
    		+"(C) Copyright Examplesoft Corp. 1997, 2002 - All Rights Reserved. "
    		+"US Government Users Restricted Rights - Use, duplication or "
    		+"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
		/**
		 * The message is passed unchanged to RuntimeException.
		 */
		public CwBogenArrayIndexOutOfBoundsException(String msg){
			super(msg);
		}
}
