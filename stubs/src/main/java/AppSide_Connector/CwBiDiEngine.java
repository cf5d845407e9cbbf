// Stand-in for the broker host's bidirectional-text transformation engine.
package AppSide_Connector;

import java.text.Bidi;

/**
 * Transforms text between BiDi formats such as "ILYNN": the first letter says implicit (logical)
 * or visual order, the second the orientation (L or R). A null format is the default, "ILYNN".
 */
public class CwBiDiEngine {

	private static final String DEFAULT_FORMAT = "ILYNN";

	public static String BiDiStringTransformation(String text, String fromFormat, String toFormat) {
		String from = fromFormat == null ? DEFAULT_FORMAT : fromFormat;
		String to = toFormat == null ? DEFAULT_FORMAT : toFormat;
		if (text == null || text.length() == 0 || from.length() < 2 || to.length() < 2
				|| Character.toUpperCase(from.charAt(0)) == Character.toUpperCase(to.charAt(0))) {
			return text;
		}
		// Reordering between logical and visual order is its own inverse for the runs it moves.
		boolean rtl = Character.toUpperCase((from.charAt(0) == 'I' ? from : to).charAt(1)) == 'R';
		Bidi bidi = new Bidi(text, rtl ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
		if (bidi.isLeftToRight()) {
			return text;
		}
		Object[] runs = new Object[bidi.getRunCount()];
		byte[] levels = new byte[runs.length];
		for (int i = 0; i < runs.length; i++) {
			String run = text.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
			levels[i] = (byte) bidi.getRunLevel(i);
			runs[i] = levels[i] % 2 == 1 ? new StringBuilder(run).reverse().toString() : run;
		}
		Bidi.reorderVisually(levels, 0, runs, 0, runs.length);
		StringBuilder out = new StringBuilder();
		for (Object run : runs) {
			out.append(run);
		}
		return out.toString();
	}
}
