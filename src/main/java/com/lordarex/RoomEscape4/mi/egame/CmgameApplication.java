/*
 * Application subclass whose creation hook performs no work at all.
 */
package com.lordarex.RoomEscape4.mi.egame;

import android.app.Application;

/**
 * 应用程序入口
 * 
 */
public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
	}
	
}
