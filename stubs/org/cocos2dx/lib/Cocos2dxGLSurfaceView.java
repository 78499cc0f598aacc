/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (the engine is not rebuilt here).
 * There is no renderer and so no GL thread: an event queued for the GL thread runs at once.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable event) {
		// Runs on the caller's thread before returning; Android's GLSurfaceView would queue it for
		// its render thread.
		event.run();
	}
}
