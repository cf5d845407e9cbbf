// Stand-in for the broker host's connector API exception detail: message and status.
package com.valredor.cwconnectorapi;

public class CWConnectorExceptionObject {

	private String msg;
	private int status = -1;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
