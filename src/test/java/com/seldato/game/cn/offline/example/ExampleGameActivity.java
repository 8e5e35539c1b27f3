/*
 * Shows the order in which a game uses the SDK. It registers the init, login, prop-grant and
 * logout listeners, then calls onCreate with the session key and logs in. The login callback buys
 * an item, and each granted order is acknowledged in turn. onDestroy logs out before shutting the
 * SDK down. Every result is only printed, so ExampleHost reads the run from standard output and
 * from the server's records.
 */
package com.seldato.game.cn.offline.example;

import android.app.Activity;
import android.os.Bundle;

import com.seldato.game.cn.offline.helper.FGOnlineHelper;
import com.seldato.game.cn.offline.helper.FGOnlineInitSdkListener;
import com.seldato.game.cn.offline.helper.FGOnlineLoginListener;
import com.seldato.game.cn.offline.helper.FGOnlineLogoutListener;
import com.seldato.game.cn.offline.helper.FGOnlinePayResultListener;
import com.seldato.game.cn.offline.helper.FGOnlineUser;
import com.seldato.game.cn.offline.helper.FGOrderInfo;
import com.seldato.game.cn.offline.helper.FGPropGrantListener;

import java.util.List;

/** An example game's main activity: the calls a game makes on FGOnlineHelper, each result printed. */
public class ExampleGameActivity extends Activity {

    /**
     * Must equal the key ExampleHost starts the server with, or the server refuses the login.
     */
    public static final String SESSION_KEY = "example-session-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity game = this;
        // The listeners are set before FGOnlineHelper.onCreate so that the init result has a
        // listener to reach.
        FGOnlineHelper.setOnInitSdkListener(new FGOnlineInitSdkListener() {
            public void onSuccess() {
                System.out.println("[game] init success");
            }

            public void onFail(int code, String msg) {
                System.out.println("[game] init failed: " + code + " " + msg);
            }
        });
        FGOnlineHelper.setOnLoginListener(new FGOnlineLoginListener() {
            public void onLoginSuccess(FGOnlineUser user, Object extra) {
                System.out.println("[game] login success: open id " + user.userId + ", user name " + user.userName);
                // Paying inside the login callback ties the order to the logged-in open id. The
                // timestamp gives each run its own cp order number, and the helper test shows that
                // an empty one is refused by the server. In that test 600 and 2 make a 12.0 order,
                // so 600 and 1 here make 6.0.
                FGOnlineHelper.pay(game, 600, 1, "gold_100", "6.00", "100 gold", "CP-" + System.currentTimeMillis(),
                        "level-3", new FGOnlinePayResultListener() {
                            public void onSuccess(String msg) {
                                System.out.println("[game] pay success: " + msg);
                            }

                            public void onFailed(int code, String msg) {
                                System.out.println("[game] pay failed: " + code + " " + msg);
                            }
                        });
            }

            public void onLoginFailed(int code, String msg) {
                System.out.println("[game] login failed: " + code + " " + msg);
            }
        });
        FGOnlineHelper.setOnPropGrantListener(new FGPropGrantListener() {
            public void onResult(List<FGOrderInfo> orders) {
                for (FGOrderInfo order : orders) {
                    System.out.println("[game] granted order: amount " + order.getAmount() + ", forderno "
                            + order.getForderno() + ", orderId " + order.getOrderId() + ", extData " + order.getExtData());
                    // Each grant is acknowledged with the game's order id and the server's order
                    // number; the helper test shows that an empty order id sends nothing.
                    FGOnlineHelper.updateOrderStatus(order.getOrderId(), order.getForderno());
                }
            }
        });
        FGOnlineHelper.setOnLogoutListener(new FGOnlineLogoutListener() {
            public void onSuccess() {
                System.out.println("[game] logout success");
            }

            public void onFailed(int code, String msg) {
                System.out.println("[game] logout failed: " + code + " " + msg);
            }
        });
        FGOnlineHelper.onCreate(this, SESSION_KEY, "example-app-id");
        FGOnlineHelper.login(this);
    }

    @Override
    protected void onDestroy() {
        // Logout unbinds the props service first, so onDestroy afterwards has nothing left to
        // unbind.
        FGOnlineHelper.logout(this);
        FGOnlineHelper.onDestroy(this);
        super.onDestroy();
    }
}
