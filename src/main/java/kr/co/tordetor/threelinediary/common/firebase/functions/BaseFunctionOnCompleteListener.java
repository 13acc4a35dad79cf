/*
 * Sends the result of a finished Firebase callable function to one of two hooks. A successful
 * task's data goes to processResultData. A failed task's exception goes to onException, as does
 * any exception thrown while processing the data.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

public abstract class BaseFunctionOnCompleteListener implements OnCompleteListener<HttpsCallableResult> {

    protected static final String KEY_RESULT = "result";
    protected static final String KEY_VALUE = "value";

    /**
     * Subclasses treat this value of the "result" field as success and report any other code
     * through onException.
     */
    protected static final int RESULT_CODE_SUCCESS = 20000;
    protected static final int RESULT_CODE_ERROR = 50000;

    @Override
    public void onComplete(Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            try {
                processResultData(task.getResult().getData());
            } catch (Exception e) {
                onException(e);
            }
        } else {
            onException(task.getException());
        }
    }

    protected abstract void processResultData(Object data);

    public abstract void onException(Exception e);
}
