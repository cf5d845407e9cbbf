/*
 * Checked exception carrying a message; as a subclass of IOException, existing IOException
 * handlers and throws clauses also cover it.
 */
package com.valredor.oda.sapoda.borgen.exceptions;

import java.io.IOException;

public class CwBogenIOException extends IOException{
		public static final String copyrights ="Licensed Material - Property of Examplesoft "
			+"Examplesoft(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
			+"(C) Copyright Examplesoft Corp. 1997, 2002 - All Rights Reserved. "
			+"US Government Users Restricted Rights - Use, duplication or "
			+"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
		/**
		 * The message is passed unchanged to IOException.
		 */
		public CwBogenIOException(String msg){
			super(msg);
		}
}
