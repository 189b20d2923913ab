// Stand-in for the Cocos2d-x engine's GL view: holds the renderer and hands key presses to the engine.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    protected Cocos2dxRenderer mCocos2dxRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        Log.i(TAG, "setMultipleTouchEnabled " + enabled);
    }

    /**
     * Only logs and consumes every key; Cocos2d-x passes supported keys to its renderer, others to
     * GLSurfaceView.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown " + keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp " + keyCode);
        return true;
    }
}
