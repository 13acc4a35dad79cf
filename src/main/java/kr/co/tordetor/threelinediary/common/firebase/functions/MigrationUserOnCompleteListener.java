/*
 * Decodes the migrationUser function's reply and passes either a parsed MigrationUserResult or an
 * exception to a SingleItemCallback.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.functions.vo.MigrationUserResult;

public class MigrationUserOnCompleteListener extends BaseFunctionOnCompleteListener {

    private final SingleItemCallback<MigrationUserResult> mCallback;

    public MigrationUserOnCompleteListener(SingleItemCallback<MigrationUserResult> callback) {
        super();
        this.mCallback = callback;
    }

    @Override
    protected void processResultData(Object data) {
        // Gson turns the returned data into a JSON tree so fields can be read by key. A reply that
        // is not an object throws, and the base class routes that to onException.
        JsonObject jsonObject = new Gson().toJsonTree(data).getAsJsonObject();
        if (RESULT_CODE_SUCCESS == jsonObject.get(KEY_RESULT).getAsInt()) {
            this.mCallback.getItem(MigrationUserResult.parse(jsonObject.getAsJsonObject(KEY_VALUE)));
        } else {
            // For a non-success code, the exception message joins the code with the "value" field
            // read as a string.
            this.onException(new Exception("function returns result code: " + jsonObject.get(KEY_RESULT).getAsInt() + " - " + jsonObject.get(KEY_VALUE).getAsString()));
        }
    }

    @Override
    public void onException(Exception e) {
        mCallback.onException(e);
    }
}
