/* Stand-in for the maker's request library (outside code): runs each request on a background thread. */
package com.seldato.common.net.request;

import com.seldato.net.request.StringRequest;

public class RequestDispatcher {

    public static void add(StringRequest request) {
        new Thread(request, "request").start();
    }
}
