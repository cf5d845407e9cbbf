// Stand-in for the broker host's exception detail object.
package CxCommon;

public class CxExceptionObject {

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
