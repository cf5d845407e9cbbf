// Stand-in for the BOI toolkit's logon data of a user.
package com.baan.b3.boi1;

public interface IUserInfo {

	void setUsername(String username);

	void setPassword(String password);

	String getUsername();

	String getPassword();
}
