package util;

import java.util.regex.Pattern;

/**
 * Format checks of the registration form.
 */
public final class ValidationUtils {

    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final Pattern AADHAR = Pattern.compile("[2-9][0-9]{11}");

    private ValidationUtils() {
    }

    /** Five letters, four digits and a letter, e.g. ABCDE1234F. */
    public static boolean isValidPan(String pan) {
        return PAN.matcher(pan.toUpperCase()).matches();
    }

    /** Twelve digits, not starting with 0 or 1. */
    public static boolean isValidAadhar(String aadhar) {
        return AADHAR.matcher(aadhar).matches();
    }
}
