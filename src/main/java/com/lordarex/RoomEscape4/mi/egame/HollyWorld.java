/*
 * Main game activity: it loads the native library, sets up the payment helpers and GL view, and
 * dispatches requests from native code. onCreateView builds the GL surface and hands it, with the
 * handler, to GameHandler, so posted messages arrive on this activity's main-thread handler, which
 * routes them by type to purchase, redeem-code, exchange or more-games actions. The static
 * mActivity is shared with exitGame and isNetwork.
 */
package com.lordarex.RoomEscape4.mi.egame;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HollyWorld extends Cocos2dxActivity{
	public static  Activity mActivity; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		PayHandler.init(this);
		EgamePay.init(this);
		
		// Relaxes the main-thread policy to permit everything on API levels above Gingerbread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy  policy  =   new  StrictMode.ThreadPolicy.Builder()
			        .permitAll().build();
						StrictMode.setThreadPolicy(policy);
			}
		
		 
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int msgId = msg.what;
			Log.e("msgIdin = ", "" + msgId);
			String value = (String) msg.obj;
			Log.e("value = ", "" + value);
			switch (msg.what) {
			case 1:
				PayHandler.buy(value);
				break;
			case 2:
				HollyWorld.this.handleNativeEvent(msgId, value);
				break;
			case 3:
				// The -1 limit keeps trailing empty fields, so "5," yields two elements, the
				// second empty.
				String[] codeFields = value.split(",", -1);
				PayHandler.code(codeFields[0], codeFields[1]);
				break;
			case 4:
				String[] compFields = value.split(",", -1);
				PayHandler.Comp(compFields[0], compFields[1], compFields[2], compFields[3]);
				break;
			case 5:
				EgamePay.moreGame(mActivity);
			default:
				break;
			}
		};
	};
	
	static {
		System.loadLibrary("cocos2dcpp"); 
	}
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);

		// A missing connectivity service or a null network list both end in false; any single
		// connected network returns true.
		if (cm == null) {
		} else {
			// 获取所有网络连接的信息
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				// 逐一查找状态为已连接的网络
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public static  boolean isNetwork()
	{
		return isNetworkAvailable(mActivity);
	}
	
	protected void handleNativeEvent(int msgId, String value) {
		if (value.equals("begin")) {
			Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "build=" + "0" + "   product="
					+ "0");
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		
		Cocos2dxGLSurfaceView glSurfaceView = new MyGLSurfaceView(this);

		// Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); // 缓存屏幕颜色精度像素
		GameHandler.init(glSurfaceView, handler);
		return glSurfaceView;
	}

	protected static String getApplicationName() {
		return "密室逃脱4";
	};
	public static void  exitGame(){
         mActivity.runOnUiThread(
        		new Runnable() {

					@Override
					public void run() {
						// Shows the payment library's exit prompt; cancel leaves the game running,
						// while exit queues shutdown on the GL thread so the native back handler
						// runs before the activity finishes and the process ends.
						EgamePay.exit(mActivity, new EgameExitListener() {

							@Override
							public void exit() {
								
								GameHandler.mGLView.queueEvent(new Runnable() {
									@Override
									public void run() {
										GameHandler.nativeOnBackPressed();
										mActivity.finish();
										System.exit(0);
									}
								});
							}

							@Override
							public void cancel() {
								
							}
							});
					}
				});
	}
}
