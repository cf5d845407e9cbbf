// Stand-in for the BOI toolkit's session of a user; the backend checks the logon on each request.
package com.baan.b3.boi1;

public interface IUserSession {

	IUserInfo getUserInfo();
}
