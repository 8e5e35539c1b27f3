/* Stand-in for the maker's log helper (outside code), over android.util.Log. */
package com.seldato.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e("Logger", msg);
    }
}
