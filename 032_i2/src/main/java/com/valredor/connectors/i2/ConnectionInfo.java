package com.valredor.connectors.i2;

/**
 * Stores information necessary to connect to a server and obtin an
 * authenticated session.
 * 
 * Provides simple bean type access to itsinformation.
 * 
 */

public class ConnectionInfo {

    public static final String COPYRIGHT = "(C) Copyright Example Vendor Ltd. 2003.";

    //Connection Info
    private String username = "";

    private String password = "";

    private String instance = "";
	/**
	 * This will contain the connection ID of the CISPersistentConnection if
	 * one is being used
	 */
    private String connectionId = "";
	
	/**
	 * This will indicate whether the CISPersistentConnection should be using
	 * auto-acknowledge mode
	 */
	private boolean autoAcknowledge = true;
    /**
     * constructs ConnInfo with all defaults
     */
    public ConnectionInfo() {
        super();
    }

    /**
     * constructor ConnInfo
     * @param username String
     * @param password String
     * @param instance String
     * @param connectionId String
     */
    public ConnectionInfo(
        String username,
        String password,
        String instance,
        String connectionId) {
        super();

        // Goes through the setters, so a null argument leaves that field's empty-string default in
        // place.
        setUsername(username);
        setPassword(password);
        setInstance(instance);
        setConnectionId(connectionId);

    }

    /**
     * returns the instance
     * @return the instance
     */
    public String getInstance() {
        return instance;
    }

    /**
     * returns the password
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * returns the username
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * sets the instance value and rejects null values
     * @param instance String
     */
    public void setInstance(String instance) {
        if (instance != null)
            this.instance = instance;
    }

    /**
     * sets the password and rejects null values
     * @param password String
     */
    public void setPassword(String password) {
        if (password != null)
            this.password = password;
    }

    /**
     * sets the username and rejects null values
     * @param username String
     */
    public void setUsername(String username) {
        if (username != null)
            this.username = username;
    }

    /**
     * create a string representation of itself
     * @return string representation of itself
     */
    public String toString() {
        // Joins the fields with colons and includes the password. For example, user "u", password
        // "p", instance "i" and no connection id give "u:p:i:". getSafeString leaves the password
        // out.
        StringBuffer result = new StringBuffer();

        result.append(username).append(":");
        result.append(password).append(":");
        result.append(instance).append(":");
        result.append(connectionId);

        return result.toString();
    }
    
    /**
	 * Get the connectionId.
	 * 
	 * @return the connectionId.
	 */
	public String getConnectionId() {
		return connectionId;
	}

	/**
	 * Set the connectionId.
	 * 
	 * @param connectionId the connectionId.
	 */
	public void setConnectionId(String connectionId) {
		// A null keeps the previous id. An empty string is stored and means no id, because
		// allocateConnection sets an id on the spec only when it is non-empty.
		if (connectionId != null) {
			this.connectionId = connectionId;
		}
	}

	/**
	 * Returns a string containing all connection information including unsafe
	 * data such as passwords.
	 * 
	 * Intended to be used for diagnostics, and therefore the output is carefully
	 * controlled.
	 * 
	 * @return Connection information String.
	 */
	public String dump() {
		// Unlike getSafeString, this writes the password in plain text.
		StringBuffer result = new StringBuffer();

		result.append(" Username: ").append(username).append("\t");
		result.append("Password: ").append(password).append("\t");
		result.append("Instance Id: ").append(instance).append("\t");
		result.append("Connection Id: ").append(connectionId);

		return result.toString();
	}
	
    /**
     * Returns a string containing all connection information excluding unsafe
     * data such as passwords.
     * 
     * Intended to be used for diagnostics, and therefore the output is carefully
     * controlled.
     * 
     * @return Connection information String.
     */
    public String getSafeString() {
        // Same layout as dump, with the Password field left out. allocateConnection writes this
        // string into its trace.
        StringBuffer result = new StringBuffer();

        result.append(" Username: ").append(username).append("\t");
        result.append("Instance Id: ").append(instance).append("\t");
        result.append("Connection Id: ").append(connectionId);
 
        return result.toString();
    }
	/**
	 * Get the autoAcknowledge.
	 * 
	 * @return the autoAcknowledge.
	 */
	public boolean isAutoAcknowledge() {
		// Defaults to true. Neither constructor changes it, so only setAutoAcknowledge can turn it
		// off.
		return autoAcknowledge;
	}

	/**
	 * Set the autoAcknowledge.
	 * 
	 * @param autoAcknowledge the autoAcknowledge.
	 */
	public void setAutoAcknowledge(boolean autoAcknowledge) {
		this.autoAcknowledge = autoAcknowledge;
	}
}
