/*
 * Validates input strings against fixed regular expressions, with each method compiling its
 * pattern on every call and requiring the whole string to match. Most methods store their Pattern,
 * Matcher and result in shared static fields, which each call overwrites, while matchesHomeTel,
 * matchesUsername and matchesPhone keep them local.
 */
package com.bralevo.guard.android.teacher.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherUtil {

    private static Pattern pattern = null;
    private static Matcher matcher = null;
    private static boolean isMatch = false;

    private static final String HOME_TEL_NUM = "";
    private static final String USER_NAME = "";
    private static final String POS_ID = "";
    private static final String STAGING = "";
    /**
     * Matches a positive integer with no leading zero: 120 matches, while 0 and 012 do not.
     */
    private static final String ADJUST_MONEY = "[1-9][0-9]*";
    private static final String SHORT_NUM = "";
    /**
     * Matches one or more ASCII digits; matches() already tests the whole input, so the anchors
     * change nothing.
     */
    private static final String NUM = "^[0-9]+$";
    private static final String BUSINESS_LICENSE = "^[0-9]+$";
    private static final String IDENTITY_CARD_NO_15 = "";
    private static final String IDENTITY_CARD_NO_18 = "";
    private static final String OFFICER_CERTIFICATE = "";

    public static boolean matchesHomeTel(String inputStr) {
        Pattern pStr = Pattern.compile(HOME_TEL_NUM);
        // A null inputStr throws NullPointerException from matcher.
        Matcher mStr = pStr.matcher(inputStr);
        return mStr.matches();
    }

    public static boolean matchesUsername(String inputStr) {
        Pattern pStr = Pattern.compile(USER_NAME);
        Matcher mStr = pStr.matcher(inputStr);
        return mStr.matches();
    }

    public static boolean matchesIDCardF(String inputStr) {
        pattern = Pattern.compile(IDENTITY_CARD_NO_15);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesIDCardE(String inputStr) {
        pattern = Pattern.compile(IDENTITY_CARD_NO_18);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesDrivingLicense(String inputStr) {
        // Returns true if either ID card pattern matches; the second pattern is tried only when
        // the first fails.
        return matchesIDCardF(inputStr) || matchesIDCardE(inputStr);
    }

    public static boolean matchesOfficerCertifi(String inputStr) {
        pattern = Pattern.compile(OFFICER_CERTIFICATE);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    /**
     * Applies the same digits-only rule as matchesNum, since the two patterns are identical.
     */
    public static boolean matchesBusinessLicense(String inputStr) {
        pattern = Pattern.compile(BUSINESS_LICENSE);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesStaging(String inputStr) {
        pattern = Pattern.compile(STAGING);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesPOS(String inputStr) {
        pattern = Pattern.compile(POS_ID);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesAdjust(String inputStr) {
        // An empty string fails, because the pattern needs at least one digit.
        pattern = Pattern.compile(ADJUST_MONEY);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesShortNum(String inputStr) {
        pattern = Pattern.compile(SHORT_NUM);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }

    public static boolean matchesNum(String inputStr) {
        pattern = Pattern.compile(NUM);
        matcher = pattern.matcher(inputStr);
        isMatch = matcher.matches();
        return isMatch;
    }
    public static boolean matchesPhone(String str) {
        // Requires eleven digits: 1, then 3 to 9, then nine more. For example, 13912345678
        // matches, while 12912345678 and a 10-digit string do not.
        Pattern pattern = Pattern.compile("^1[3-9](\\d{9})$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

}
