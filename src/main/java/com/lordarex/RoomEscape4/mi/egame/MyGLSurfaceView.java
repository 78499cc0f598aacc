/*
 * Intercepts the back key: the native handler decides on the GL thread, and if it does not consume
 * the press the exit prompt is shown; returning true stops default handling.
 */
package com.lordarex.RoomEscape4.mi.egame;

import android.content.Context;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class MyGLSurfaceView extends Cocos2dxGLSurfaceView
{
	public MyGLSurfaceView(Context context) {
		super(context);
		}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	queueEvent(new Runnable() {
				@Override
				public void run() {
					if(!GameHandler.nativeOnBackPressed()){
						HollyWorld.exitGame();	
					}
				}
			});
			return true;
	    } else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
