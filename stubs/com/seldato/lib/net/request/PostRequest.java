/* Stand-in for the maker's request library (outside code): StringRequest with ResultCallback / ErrorCallback. */
package com.seldato.lib.net.request;

import com.seldato.common.net.request.RequestCallbacks;
import com.seldato.common.net.request.RequestError;
import com.seldato.net.request.StringRequest;

public class PostRequest extends StringRequest {

    public PostRequest(String url, int method, final ResultCallback callback, final ErrorCallback errorCallback) {
        super(url, method, new RequestCallbacks.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResult(response);
            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                errorCallback.onError(error);
            }
        });
    }
}
