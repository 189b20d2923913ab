/*
 * Cocos2d-x GL surface view that always gives its renderer portrait dimensions. On each size
 * change it passes the shorter side as width and the longer side as height. It skips this while a
 * layout editor is drawing the view.
 */
package org.torbezo.taboo.cocosextension;

import android.content.Context;
import android.util.AttributeSet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class PortraitGLSurfaceView extends Cocos2dxGLSurfaceView
{

    public PortraitGLSurfaceView(Context context)
    {
        super(context);
    }

    public PortraitGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Always report the smaller side as width so the renderer stays in portrait.
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (!isInEditMode())
        {
            Cocos2dxRenderer renderer = this.mCocos2dxRenderer;
            int width, height;
            // A 1920x1080 landscape view is swapped to width 1080 and height 1920. A square view,
            // or one already taller than wide, passes through unchanged.
            if (h < w)
            {
                width = h;
                height = w;
            }
            else
            {
                width = w;
                height = h;
            }
            renderer.setScreenWidthAndHeight(width, height);
        }
    }
}
