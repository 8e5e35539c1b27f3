/* Stand-in for the maker's request library (outside code): the listeners of StringRequest. */
package com.seldato.common.net.request;

public class RequestCallbacks {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
