/*
 * Checked exception for bad arguments whose message starts with "Invalid params." and can go on to
 * list the given values.
 */
package kr.co.tordetor.threelinediary.common.callback.exception;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

public class InvalidParamsException extends Exception {

    public InvalidParamsException() {
        super("Invalid params.");
    }

    public InvalidParamsException(String... params) {
        super("Invalid params. " + DiaryUtils.joinStrings(", ", false, params));
    }
}
