/* Stand-in for the maker's request library (outside code): PostRequest's error callback. */
package com.seldato.lib.net.request;

import com.seldato.net.request.RequestEvent;

public interface ErrorCallback {
    void onError(RequestEvent event);
}
