/* Stand-in for the maker's request library (outside code): StringRequest with ResponseListener / RequestErrorListener. */
package com.seldato.common.net.request;

import com.seldato.net.request.StringRequest;

public class FormRequest extends StringRequest {

    public FormRequest(String url, int method, final ResponseListener listener,
            final RequestErrorListener errorListener) {
        super(url, method, new RequestCallbacks.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                errorListener.onErrorResponse(error);
            }
        });
    }
}
