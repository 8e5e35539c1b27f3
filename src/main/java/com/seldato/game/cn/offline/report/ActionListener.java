/*
 * Declares callbacks for a start event and a boolean state change.
 */
package com.seldato.game.cn.offline.report;

public interface ActionListener {
    void onStart();

    void onStateChanged(boolean state);
}
