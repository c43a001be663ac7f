/*
 * Converts text between case styles. format switches on CaseType to Java's upper or lower case or
 * to one of three helpers. It returns an empty string for null or empty input, and for
 * NO_FORMATTING it returns the text unchanged.
 */
package com.meltario.freeway.android.common;

import android.text.TextUtils;

import java.util.Locale;

public class TextFormatter {

	public static enum CaseType {
		NO_FORMATTING, UPPER_CASE, LOWER_CASE, TOGGLE_CASE, INITAL_CAPS_CASE, TITLE_CASE
	}

	public static String format(String text, CaseType type) {
		String formattedText = "";
		if (!TextUtils.isEmpty(text)) {
			switch (type) {
			case LOWER_CASE:
				// Locale.US keeps results the same on devices whose locale has different case
				// rules, such as Turkish dotted and dotless i.
				formattedText = text.toLowerCase(Locale.US);
				break;
			case UPPER_CASE:
				formattedText = text.toUpperCase(Locale.US);
				break;
			case TITLE_CASE:
				formattedText = toTitleCase(text);
				break;
			case TOGGLE_CASE:
				formattedText = toggleCase(text);
				break;
			case INITAL_CAPS_CASE:
				formattedText = toInitialCaps(text);
				break;
			default:
				formattedText = text;
				break;
			}

		}
		return formattedText;
	}

	/** title case */
	public static String toTitleCase(String str) {
		if (str.length() == 0) {
			return "";
		}
		// The first character is always capitalized, and later ones are lowercased unless they
		// follow a sentence-ending mark. For example, "hi. THERE" becomes "Hi. There".
		String result = "" + Character.toUpperCase(str.charAt(0));
		char[] delimiters = { '.', '?', '!' };

		boolean prevDelim = false;
		for (int indCh = 1; indCh < str.length(); indCh++) {
			char ch = str.charAt(indCh);
			// After a delimiter, capitalize the next non-space character
			if (prevDelim) {
				// if the space, we stay with the flag
				if (ch == ' ') {
					result += ch;
				} else {
					result += Character.toUpperCase(ch);
					prevDelim = false;
				}
			} else {
				// If prev is not delim
				result += Character.toLowerCase(ch);
			}
			// The delimiter test runs after the character is appended, so the flag affects only
			// what follows it; "a?b" becomes "A?B".
			for (int indD = 0; indD < delimiters.length; indD++) {
				if (ch == delimiters[indD]) {
					prevDelim = true;
					break;
				}
			}
		}
		return result;
	}

	/** toggle case */
	public static String toggleCase(String str) {
		// Each character is flipped on its own, so "aBc" becomes "AbC". Characters without case
		// pass through unchanged.
		String result = "";
		for (int indCh = 0; indCh < str.length(); indCh++) {
			char ch = str.charAt(indCh);
			if (Character.isUpperCase(ch)) {
				result += Character.toLowerCase(ch);
			} else {
				result += Character.toUpperCase(ch);
			}
		}
		return result;
	}

	/** make initial caps */
	public static String toInitialCaps(String str) {
		if (str.length() == 0) {
			return "";
		}
		String result = "" + Character.toUpperCase(str.charAt(0));
		for (int indCh = 1; indCh < str.length(); indCh++) {
			char ch = str.charAt(indCh);
			char lastChar = str.charAt(indCh - 1);
			// Only a plain space starts a new word, so "up-to-date list" becomes "Up-to-date
			// List"; tabs and newlines do not capitalize the next character.
			if (lastChar == ' ') {
				result += Character.toUpperCase(ch);
			} else {
				result += Character.toLowerCase(ch);
			}
		}
		return result;
	}
}
