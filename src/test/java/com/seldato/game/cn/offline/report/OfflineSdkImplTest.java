package com.seldato.game.cn.offline.report;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.seldato.game.cn.offline.SdkTest;
import com.seldato.game.cn.offline.helper.FGOnlinePayResultListener;
import com.seldato.game.cn.offline.helper.FGOnlineUser;
import com.seldato.net.request.StringRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OfflineSdkImplTest extends SdkTest {

    private final List<String> heard = new ArrayList<String>();

    private void pay(OfflineSdkImpl sdk, Activity activity, String cpOrderNo) throws Exception {
        final int before = heard.size();
        sdk.pay2(activity, 600, 1, "gold_100", "Gold", "100 gold", cpOrderNo, "ext", new FGOnlinePayResultListener() {
            public void onSuccess(String msg) {
                heard.add("paid " + msg);
            }

            public void onFailed(int code, String msg) {
                heard.add(code + " " + msg);
            }
        });
        waitFor(() -> heard.size() > before);
    }

    @Test
    public void pay2ReportsLoginRefusalAndTransportError() throws Exception {
        Activity activity = newActivity();
        OfflineSdkImpl sdk = new OfflineSdkImpl();
        sdk.init(activity, SESSION_KEY, "api-key");
        pay(sdk, activity, "CP-1");
        sdk.user = new FGOnlineUser();
        sdk.user.userId = "T1";
        pay(sdk, activity, "");
        System.setProperty(StringRequest.HOST_PROPERTY, "http://127.0.0.1:1");
        pay(sdk, activity, "CP-1");
        assertEquals("[-31 Not logged in, -31 Not allow recharge, -31 Get recharge state failed]", heard.toString());
    }
}
