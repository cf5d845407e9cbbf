package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCException extends   Exception {
    private JDBCExceptionObject msg;
    public String errorMessage;

    
    /**
	 *		Constructs a <code>JDBCException</code> with an informative
	 *      message about what caused the exception.
	 *
	 * @param	msg the exception object to convey.
     */
    public JDBCException(JDBCExceptionObject msg) {
		this.msg = msg;
    }
    
    
    public JDBCException() {

		// The message is empty, so getMessage returns "".
		this.msg = new JDBCExceptionObject("",0,0,"");
    }

    /**
     * Constructor that accepts the exception message.
     * @param   errorMessage      error message text related to exception
     */
    public JDBCException(String errorMessage) {

        // The text is held in the exception object, not in errorMessage.
        this.msg = new JDBCExceptionObject("",0,0,errorMessage);
    }
    
    
    /**
	 *		return the exception message.
	 *
	 * @return   String that contains the exception message.
     */
    public String  getMessage(){
       // msg must be non-null, because getMessage dereferences it. Throwable's own message is
       // never set, so toString reports the text only through this override.
       return msg.getMsg();
    }
  
  
    /**
	 *		return the exception object.
	 *
	 * @return   JDBCExceptionObject that contains the exception message.
     */    
    public JDBCExceptionObject  getExceptionObject(){
       return msg;
    }
}
