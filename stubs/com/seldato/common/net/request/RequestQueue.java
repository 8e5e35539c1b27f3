/* Stand-in for the maker's request library (outside code): the same queue as RequestDispatcher. */
package com.seldato.common.net.request;

public class RequestQueue extends RequestDispatcher {
}
