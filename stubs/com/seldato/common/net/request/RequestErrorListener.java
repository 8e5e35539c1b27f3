/* Stand-in for the maker's request library (outside code): FormRequest's error listener. */
package com.seldato.common.net.request;

import com.seldato.net.request.RequestEvent;

public interface RequestErrorListener {
    void onErrorResponse(RequestEvent event);
}
