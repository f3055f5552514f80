package com.ug.sdk.common.utils;

import java.util.regex.Pattern;

/**
 * Format checks of what the user types in the account dialogs.
 */
public class RegulationUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // A phone number without its prefix: digits only, 6 to 15 of them.
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");

    public static boolean checkEmailRealse(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkPhoneRealse(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
