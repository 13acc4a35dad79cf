/*
 * matchString tries the lowercased filter at every start offset of the lowercased text. It
 * compares character by character through matchChar, which also maps a precomposed Hangul syllable
 * to its initial consonant.
 */
package kr.co.tordetor.threelinediary.common.utils;

import java.util.Locale;

/**
 * Korean-aware search matching.
 */
public class HangulUtils {
    private static final int HANGUL_FIRST = 0xAC00;
    private static final int HANGUL_LAST = 0xD7A3;
    /**
     * Unicode orders syllables by initial, then 21 vowels, then 28 finals, so each initial covers
     * 588 consecutive code points.
     */
    private static final int SYLLABLES_PER_INITIAL = 21 * 28;
    private static final char[] INITIALS = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * True when text contains filter, ignoring case. A consonant in the filter (ㄱ..ㅎ) also
     * matches a syllable starting with it, so "ㅇㄱ" matches "일기".
     */
    public static boolean matchString(String text, String filter) {
        if (text == null || filter == null) {
            return false;
        }
        final String t = text.toLowerCase(Locale.ROOT);
        final String f = filter.toLowerCase(Locale.ROOT);
        // An empty filter matches any non-null text at offset 0. A filter longer than the text
        // never enters the loop and fails.
        for (int start = 0; start + f.length() <= t.length(); start++) {
            int i = 0;
            while (i < f.length() && matchChar(t.charAt(start + i), f.charAt(i))) {
                i++;
            }
            if (i == f.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char textChar, char filterChar) {
        if (textChar == filterChar) {
            return true;
        }
        // Example: 일 is U+C77C, and (0xC77C - 0xAC00) / 588 = 11, which selects ㅇ. Matching works
        // in one direction only, so a syllable in the filter never matches a bare consonant in the
        // text.
        return textChar >= HANGUL_FIRST && textChar <= HANGUL_LAST
                && INITIALS[(textChar - HANGUL_FIRST) / SYLLABLES_PER_INITIAL] == filterChar;
    }
}
