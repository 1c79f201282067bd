package com.zentaro.maginonSmartLED.tool;

/**
 * Colour to text conversion.
 */
public class Util {

	/**
	 * "#RRGGBB" of the colour's red, green and blue (alpha is dropped), which Color.parseColor
	 * reads back as the opaque colour.
	 */
	public static String toHexEncoding(int color) {
		// The mask drops alpha and %06X pads with zeros. For example, 0xFF00FF80 gives "#00FF80".
		return String.format("#%06X", color & 0xFFFFFF);
	}
}
