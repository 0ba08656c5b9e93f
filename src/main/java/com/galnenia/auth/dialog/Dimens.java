/*
 * Base text sizes in layout units for toScaledPx, lowered by LocalizedStrings for ru and fr.
 */
package com.galnenia.auth.dialog;

public class Dimens {
	static int buttonTextSize = 10;
	static int secondaryTextSize = 8;
}
