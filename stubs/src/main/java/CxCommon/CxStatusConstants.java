// Stand-in for the broker's status constants, written from the handlers that the BAPI handler code
// generator writes: what a handler's process() hands back to the RFC server (0 on success, as the
// RFC server module takes it).
package CxCommon;

public class CxStatusConstants {

	public static final int SUCCEED = 0, FAIL = -1, VALCHANGE = 2, APPRESPONSETIMEOUT = -3;
}
