/* Stand-in for the maker's request library (outside code): BaseRequest's error listener. */
package com.seldato.common.net.request;

import com.seldato.net.request.RequestEvent;

public interface ErrorListener {
    void onError(RequestEvent error);
}
