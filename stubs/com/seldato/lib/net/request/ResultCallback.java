/* Stand-in for the maker's request library (outside code): PostRequest's response callback. */
package com.seldato.lib.net.request;

public interface ResultCallback {
    void onResult(Object result);
}
