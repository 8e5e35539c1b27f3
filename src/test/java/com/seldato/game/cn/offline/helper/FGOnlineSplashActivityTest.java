/*
 * Checks the splash screen against the settings FGApplication reads. The frame takes the
 * configured background colour and holds one ImageView per listed image. The images are shown one
 * after another, and then the main activity is started.
 */
package com.seldato.game.cn.offline.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldato.game.cn.offline.SdkTest;
import com.seldato.game.cn.offline.report.FGApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FGOnlineSplashActivityTest extends SdkTest {

    @Test
    public void showsListedImagesInTurnThenStartsMainActivity() throws Exception {
        FGOnlineSplashActivity splash = Robolectric.buildActivity(FGOnlineSplashActivity.class).setup().get();
        final FrameLayout frame = (FrameLayout) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The frame's colour is the splash background colour setting.
        assertEquals(0xff1b3a5c, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(2, frame.getChildCount());
        assertEquals(96, ((ImageView) frame.getChildAt(1)).getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
        // The second image becomes visible only once the first has had its display time, and the
        // first is then hidden.
        waitFor(() -> frame.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The started activity is the class named by MAIN_ACTIVITY.
        assertEquals(FGApplication.mainActivity, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
