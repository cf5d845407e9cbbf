// Stand-in for the broker host's definition version; the repository keeps one version of each.
package CxCommon;

public class CxVersion {

	public static final CxVersion LATESTVERSION = new CxVersion();

	public String toString() {
		return "latest";
	}
}
