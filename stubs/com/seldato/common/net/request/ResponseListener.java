/* Stand-in for the maker's request library (outside code): BaseRequest's and FormRequest's response listener. */
package com.seldato.common.net.request;

public interface ResponseListener {
    void onResponse(Object response);
}
