/* Stand-in for the maker's request library (outside code): StringRequest with ResponseListener / ErrorListener. */
package com.seldato.common.net.request;

import com.seldato.net.request.StringRequest;

public class BaseRequest extends StringRequest {

    public BaseRequest(String url, int method, final ResponseListener listener, final ErrorListener errorListener) {
        super(url, method, new RequestCallbacks.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                errorListener.onError(error);
            }
        });
    }
}
