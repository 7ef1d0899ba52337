/*
 * Checks that strings, Editable text and lists hold content, and that an email matches the
 * platform email pattern.
 */
package com.dravotra.helper;

import android.text.Editable;
import android.util.Patterns;

import java.util.List;

public class Validator {

	public static boolean isValid(String s) {
		// Blank text and the literal "null" after trimming are both treated as missing, so "  null
		// " is invalid.
		return s != null && !s.trim().equals("") && !s.trim().equals("null");
	}
	
	public static boolean isValid(Editable e) {
		if (e == null)
			return false;
		
		return isValid(e.toString());
	}
	
	public static boolean isValidEmail(String email, boolean allowBlank) {
		// Missing input returns allowBlank, so an empty optional field passes and an empty
		// required one fails.
		if (!isValid(email))
			return allowBlank;
		
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	public static boolean isValidEmail(Editable email, boolean allowBlank) {
		return isValidEmail(email.toString(), allowBlank);
	}

	public static boolean isValid(List<?> list) {
		return list != null && list.size() > 0;
	}
	
}
