// Stand-in for the Cocos2d-x engine's renderer: receives the screen size.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {
    public void setScreenWidthAndHeight(int width, int height) {
        Log.i("Cocos2dxRenderer", "setScreenWidthAndHeight " + width + "x" + height);
    }
}
