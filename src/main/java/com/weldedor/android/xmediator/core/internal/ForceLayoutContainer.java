/*
 * Container layout that asks its root view to lay out again shortly after children are added. Each
 * added view is logged and reschedules one shared task 100 ms out. Detaching from the window
 * cancels that task.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;
import android.view.View;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ForceLayoutContainer extends AdContainerLayout {
    @NotNull
    public final Runnable relayoutTask = () -> forceRequestLayout(this);

    public ForceLayoutContainer(@NotNull final Context context) {
        super(context);
    }

    public static final String describeView(final View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("onViewAdded: ");
        sb.append(view != null ? view.getClass().getSimpleName() : null);
        return sb.toString();
    }

    public static final String forceRequestLayoutMessage() {
        return "forceRequestLayout";
    }

    public static final void forceRequestLayout(final ForceLayoutContainer forceLayoutContainer) {
        // Requests layout on the root view rather than on this container, so the whole hierarchy
        // is laid out again.
        if (forceLayoutContainer.isAttachedToWindow()) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(Category.Companion.getNative_07kVy60$com_weldedor_android_xmediator_core(), ForceLayoutContainer::forceRequestLayoutMessage);
            View hostView = forceLayoutContainer.getRootView();
            if (hostView != null) {
                hostView.requestLayout();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this.relayoutTask);
    }


    @Override
    public void onViewAdded(@Nullable final View view) {
        super.onViewAdded(view);
        XMediatorLogger.INSTANCE.debug_brL6HTI(Category.Companion.getNative_07kVy60$com_weldedor_android_xmediator_core(), () -> ForceLayoutContainer.describeView(view));
        // Restart the pending relayout so several added views trigger only one
        removeCallbacks(this.relayoutTask);
        // For example, views added at 0, 30 and 60 ms leave one post, which runs at 160 ms and
        // calls requestLayout once.
        postDelayed(this.relayoutTask, 100L);
    }
}
