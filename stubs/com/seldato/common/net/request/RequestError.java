/* Stand-in for the maker's request library (outside code): a transport error or HTTP error status. */
package com.seldato.common.net.request;

import com.seldato.net.request.RequestEvent;

public class RequestError extends RequestEvent {

    public RequestError(Throwable cause) {
        super(cause);
    }
}
