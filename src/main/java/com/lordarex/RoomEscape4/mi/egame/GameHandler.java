/*
 * Bridges native game code and the Android side in both directions. Native code calls the static
 * senders here, which wrap each request in a Message whose what is the type and whose obj is a
 * comma-joined string, then post it to the handler given to init; results travel back by queueing
 * native callbacks onto the GL view's thread. init must run before the callback methods, which use
 * mGLView directly, while the senders silently drop requests until a handler exists.
 */
package com.lordarex.RoomEscape4.mi.egame;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * message处理器
 *
 */
public class GameHandler {
	public static Cocos2dxGLSurfaceView mGLView;
	public static Handler mHandler;
	/**
	 * 初始化
	 * @param glView 初始化glsurfaceview
	 * @param handler message处理器
	 */
	public static void init(Cocos2dxGLSurfaceView glView,Handler handler) {
		mGLView = glView;
		mHandler = handler;
	}
	/**
	 * 调用消息
	 * @param type 消息类型
	 * @param msg 消息内容
	 */
	public static void handleMessage(int type,String msg) {
		if(mHandler != null) {
			Message message = new Message();
			message.what = type;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}
	public static void	getLBDHMsg(int type, String msg,String code){
		if(mHandler != null) {
			Message message = new Message();
			message.what = type;
			// Packs both values as "msg,code", which the receiving side splits back on commas, so
			// neither part may itself contain a comma.
			message.obj =msg+","+code;
			
			mHandler.sendMessage(message);
		
		}
	}
	public static void	getCompMsg(int type, String msg,String qq,String cont ,String exchid){
		if(mHandler != null) {
			Message message = new Message();
			message.what = type;
			message.obj = msg+","+qq+","+cont+","+exchid;
			
			mHandler.sendMessage(message);
		
		}
	}
	
	public static boolean isNetwork(){
		Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "net====1");
		return  PayHandler.isNetwork() ;
	}
	
	public static void onBackForLb(final String productId,final int count )
	{
		// queueEvent runs the native call on the GL thread rather than on the caller's thread.
		mGLView.queueEvent(new Runnable() {			
			@Override
			public void run() {
				onBackLbdh( productId, count );
			}
		});
	}
	/**
	 * 购买成功
	 * @param productId
	 */
	public static void onBuySuccess(final String productId) {
		mGLView.queueEvent(new Runnable() {			
			@Override
			public void run() {
				nativeBuySuccess(productId);
			}
		});
	}
	
	/**
	 * 购买失败
	 * @param productId
	 */
	public static void onBuyFail(final String productId) {
		mGLView.queueEvent(new Runnable() {			
			@Override
			public void run() {
				nativeBuyFail(productId);
			}
		});
	}
	public static native void onBackLbdh(String productId,int count);
	/**
	 * 购买成功
	 * @param productId
	 */
	public native static void nativeBuySuccess(String productId);
	/**
	 * 购买失败
	 * @param productId
	 */
	public native static void nativeBuyFail(String productId);
	/**
	 * 只初始化资源文件路径等信息
	 */
	public native static void nativeInitPlugins();
	/**
	 * 返回键是否消耗
	 */
	public native static boolean nativeOnBackPressed();
	

}
