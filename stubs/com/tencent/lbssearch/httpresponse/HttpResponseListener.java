package com.tencent.lbssearch.httpresponse;

/**
 * Stand-in for Tencent's search answer listener.
 */
public interface HttpResponseListener {
    void onSuccess(int statusCode, Object response);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
