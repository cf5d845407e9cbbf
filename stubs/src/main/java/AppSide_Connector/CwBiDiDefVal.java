// Stand-in for the broker host's BiDi transformation of default values.
package AppSide_Connector;

public class CwBiDiDefVal {

	public String BiDiDefValTransformation(String text, String fromFormat, String toFormat) {
		return CwBiDiEngine.BiDiStringTransformation(text, fromFormat, toFormat);
	}
}
