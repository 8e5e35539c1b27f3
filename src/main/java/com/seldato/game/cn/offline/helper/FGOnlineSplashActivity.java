/*
 * A splash screen that shows the images listed in splashImages/splash.xml one after another, then
 * starts the activity named in FGApplication.mainActivity. onCreate loads the names, adds a hidden
 * ImageView per image to a FrameLayout, and shows the first with a fade-in/fade-out AnimationSet.
 * A background thread counts time in 100 ms steps. At each multiple of
 * FGApplication.eachSplashTime it posts the next image index to a Handler, which swaps the visible
 * view. Pausing halts the count, and onDestroy ends the loop without launching the main activity.
 */
package com.seldato.game.cn.offline.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.seldato.game.cn.offline.report.FGApplication;
import com.seldato.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FGOnlineSplashActivity extends Activity {
	private FrameLayout mFrameLayout;
	private ImageView mImageView;
	/**
	 * Overwritten in onCreate with half of eachSplashTime.
	 */
	private long durationMillis = 1000;
	private Bitmap image;
	private AlphaAnimation inAnimation, outAnimation;
	private AnimationSet set;
	private long mSplashTime = 0;
	private boolean mPaused = false;
	private boolean mSplashActive = true;
	private Handler mHandler = null;
	private List<String> names = null;

	private Thread splashTimer = new Thread() {
		@Override
		public void run() {
			try {
				long ms = 0;
				// Example: eachSplashTime 2000 with 3 images gives mSplashTime 6000. Messages 1, 2
				// and 3 are sent at 2000, 4000 and 6000 ms; the handler ignores 3 because it is
				// not below the child count of 3.
				while (mSplashActive && ms < mSplashTime) {
					sleep(100);
					if (!mPaused){
						ms += 100;
						if(ms%FGApplication.eachSplashTime==0){
							mHandler.sendEmptyMessage((int)(ms/FGApplication.eachSplashTime));
						}
					}
				}
				// A destroyed activity skips the launch of the main activity.
				if (mSplashActive) {
					onSplashStop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// finish runs even after an exception, so the splash screen closes on every exit
				// path of the thread.
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.out.println("------  "+FGApplication.eachSplashTime);
		// Half the slot fades in and half fades out through the start offset. For example, 2000
		// gives 1000 ms in and 1000 ms out, so one image fills exactly one slot.
		this.durationMillis = FGApplication.eachSplashTime/2;
		inAnimation = new AlphaAnimation(0, 1);
		inAnimation.setDuration(durationMillis);
		outAnimation = new AlphaAnimation(1, 0);
		outAnimation.setDuration(durationMillis);
		outAnimation.setStartOffset(durationMillis);

		set = new AnimationSet(true);
		set.addAnimation(inAnimation);
		set.addAnimation(outAnimation);
		set.setFillAfter(true);// 动画结束后保持最终状态（透明）
		set.setFillEnabled(true);// 启用填充设置

		mFrameLayout = new FrameLayout(this);
		LayoutParams backgroundParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		getContentsFromAssets(this);

		// With no image names, the main activity is started at once and no timer thread is
		// created.
		if (names == null || names.size() == 0) {
			onSplashStop();
			return;
		}

		final int size = names.size();

		mSplashTime = FGApplication.eachSplashTime*size;

		// 往FrameLayout中添加图片
		InputStream stream = null;
		// An image that fails to open is logged and skipped, so the child count can be lower than
		// size while mSplashTime still counts every name.
		for (int i = 0; i < size; i++) {
			try {
				stream = getAssets().open("splashImages/" + names.get(i));
				image = BitmapFactory.decodeStream(stream);
				mImageView = new ImageView(this);
				mImageView.setImageBitmap(image);
				mImageView.setVisibility(View.GONE);
				mFrameLayout.addView(mImageView, imageParams);
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error("" + names.get(i) + "");
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		mFrameLayout.setBackgroundColor(getBackgroundColor());

		setContentView(mFrameLayout, backgroundParams);

		mFrameLayout.getChildAt(0).setVisibility(View.VISIBLE);
		mFrameLayout.getChildAt(0).setAnimation(set);
		set.startNow();

		// Created before the timer thread starts, because that thread sends to it.
		this.mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// msg.what is the index of the image to show; the previous child is hidden and the
				// same animation set is restarted on the new one.
				int position = msg.what;
				if(position<mFrameLayout.getChildCount()){
					mFrameLayout.getChildAt(position-1).clearAnimation();
					mFrameLayout.getChildAt(position-1).setVisibility(View.GONE);
					mFrameLayout.getChildAt(position).setVisibility(View.VISIBLE);
					mFrameLayout.getChildAt(position).setAnimation(set);
					set.startNow();
				}
			}
		};
		// The splashTimer Thread is used only as a Runnable here; its run method executes on this
		// new thread.
		new Thread(splashTimer).start();
	}
	
	protected int  getBackgroundColor(){
		int colorInt = Color.WHITE;
		if(!TextUtils.isEmpty(FGApplication.splashBackgroundColor)){
			try{
				// Drops the first two characters of the configured value and prefixes '#', e.g.
				// "0xFF336699" becomes "#FF336699". Any value that fails to parse falls back to
				// white.
				colorInt = Color.parseColor("#"+FGApplication.splashBackgroundColor.substring(2, FGApplication.splashBackgroundColor.length()));
			}catch(Exception e){
				e.printStackTrace();
				colorInt = Color.WHITE;
			}
		}
		return colorInt;
	}
	
	protected void onSplashStop() {
		// 启动主Activity
		final ComponentName componentName = new ComponentName(this, FGApplication.mainActivity);
		final Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		// disable loading animation
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by the timer thread; while this is true, elapsed time does not advance.
		mPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSplashActive = false;
	}

	/**
	 * Collects the text of each item element in order. Because tag is cleared at every end tag,
	 * whitespace between elements is not taken. An error stops parsing and keeps the names read so
	 * far, or leaves names null if it happens before the list is created.
	 */
	private void getContentsFromAssets(Context context) {
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			AssetManager assetManager = context.getResources().getAssets();
			InputStream is = assetManager.open("splashImages/splash.xml");
			xpp.setInput(is, "UTF-8");
			String tag = "";
			int eventType = xpp.getEventType();
			names = new ArrayList<String>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					break;
				case XmlPullParser.TEXT:
					if ("item".equalsIgnoreCase(tag)) {
						String text = xpp.getText();
						if (!TextUtils.isEmpty(text)) {
							names.add(text);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = null;
					break;
				}

				eventType = xpp.next();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
