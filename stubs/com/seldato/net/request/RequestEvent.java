/* Stand-in for the maker's request library (outside code): the failure a request reports. */
package com.seldato.net.request;

public class RequestEvent extends Exception {

    public RequestEvent(Throwable cause) {
        super(cause);
    }
}
