/*
 * Checked exception whose message is the given text after "no item: ".
 */
package kr.co.tordetor.threelinediary.common.callback.exception;

public class NoItemException extends Exception {

    public NoItemException(String message) {
        super("no item: "+message);
    }
}
