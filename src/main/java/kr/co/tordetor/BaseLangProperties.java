/*
 * Exposes one shared, fixed-size list of supported locales that other code reads.
 */
package kr.co.tordetor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BaseLangProperties {

    /* 앱에서 지원하는 locale:
       한국어
       영어
       */
    public static final List<Locale> supportedLocaleList =
            Arrays.asList(Locale.KOREAN, Locale.ENGLISH);
}
