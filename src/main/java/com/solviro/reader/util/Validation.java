package com.solviro.reader.util;

import java.util.regex.Pattern;

/**
 * Input checks for the login, register and phone-binding forms. null never passes.
 */
public class Validation {

	private static boolean matches(String regex, String str) {
		return str != null && Pattern.matches(regex, str);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean mobileCheck(String str) {
		return matches("1\\d{10}", str);
	}

	/** A phone number as typed: 7 to 15 digits, an optional leading +. */
	public static boolean telCheck(String str) {
		return matches("\\+?\\d{7,15}", str);
	}

	/** 6 to 16 letters, digits or ASCII symbols, no spaces. */
	public static boolean pwdCheck(String str) {
		return matches("[\\x21-\\x7e]{6,16}", str);
	}

	public static boolean emailCheck(String str) {
		return matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	/** The code sent by mail for a password reset: 4 to 8 letters or digits. */
	public static boolean verifyForgetCheck(String str) {
		return matches("[A-Za-z0-9]{4,8}", str);
	}
}
