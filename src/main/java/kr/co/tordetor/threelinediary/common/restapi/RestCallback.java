package kr.co.tordetor.threelinediary.common.restapi;

/**
 * Result of a RestManager request, delivered on the main thread.
 */
public abstract class RestCallback {
    /**
     * @param result the response body
     */
    public abstract void onSuccess(String result);

    public abstract void onFailure(Exception e);
}
