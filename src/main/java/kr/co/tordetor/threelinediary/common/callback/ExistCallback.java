/*
 * Reports a failed existence check as a false result after the default logging.
 */
package kr.co.tordetor.threelinediary.common.callback;

public abstract class ExistCallback extends SingleItemCallback<Boolean> {
    @Override
    public void onException(Exception e) {
        super.onException(e);
        getItem(false);
    }
}
