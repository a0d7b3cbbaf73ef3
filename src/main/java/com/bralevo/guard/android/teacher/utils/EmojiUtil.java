/*
 * Classifies characters as emoji by looking them up in a set that a static block fills once from a
 * char table when the class loads; containsEmoji scans a string one UTF-16 char at a time with
 * that same lookup.
 */
package com.bralevo.guard.android.teacher.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Emoji判断工具类。
 */
public class EmojiUtil {

    private static final char[] EMOJI_SOFTBANK_TABLE = {
    };
    private static final Set<Character> EMOJI_SET = new HashSet<Character>();

    static {
        // 初始化Emoji字典。
        for (int i = 0; i < EMOJI_SOFTBANK_TABLE.length; i++) {
            EMOJI_SET.add(EMOJI_SOFTBANK_TABLE[i]);
        }
    }

    /**
     * 判断某个字符是否为Emoji表情符。
     */
    public static boolean isEmoji(char character) {
        return EMOJI_SET.contains(character);
    }

    /**
     * 判断字符串中是否有Emoji表情符。
     */
    public static boolean containsEmoji(String str) {
        // A null string throws here, and the scan stops at the first char that matches.
        for (int i = 0; i < str.length(); i++) {
            if (isEmoji(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
