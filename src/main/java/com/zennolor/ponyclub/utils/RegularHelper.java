package com.zennolor.ponyclub.utils;

import java.util.regex.Pattern;

public class RegularHelper {
    /**
     * Chinese mobile numbers: 1, then 3 to 9, then nine digits.
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The SMS login code: six digits.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{6}$");

    public static boolean verifyMobileNumber(String mobileNumber) {
        return MOBILE_NUMBER.matcher(mobileNumber).matches();
    }

    public static boolean verifyCode(String code) {
        return VERIFY_CODE.matcher(code).matches();
    }
}
