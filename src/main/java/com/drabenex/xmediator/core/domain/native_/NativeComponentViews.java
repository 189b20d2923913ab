/*
 * Applies a NativeComponentAction to one native ad component. CLEAR empties the component, HIDE
 * makes it invisible but keeps its layout space, and GONE removes it from layout. Both overloads
 * do nothing for a null view, so an absent component is skipped instead of failing.
 */
package com.drabenex.xmediator.core.domain.native_;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.Unreachable;

public final class NativeComponentViews {

    /**
     * For a container, CLEAR removes all child views and leaves visibility unchanged. Any action
     * other than the three handled here goes to Unreachable.fail.
     */
    public static void applyAction(NativeComponentAction action, ViewGroup group) {
        switch (action) {
            case CLEAR:
                if (group != null) {
                    group.removeAllViews();
                }
                break;
            case HIDE:
                if (group != null) {
                    group.setVisibility(View.INVISIBLE);
                }
                break;
            case GONE:
                if (group != null) {
                    group.setVisibility(View.GONE);
                }
                break;
            default:
                Unreachable.fail();
        }
    }

    /**
     * For a text view, CLEAR blanks the text but leaves the view visible and taking space, unlike
     * HIDE and GONE.
     */
    public static void applyAction(NativeComponentAction action, TextView view) {
        switch (action) {
            case CLEAR:
                if (view != null) {
                    view.setText("");
                }
                break;
            case HIDE:
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            case GONE:
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                break;
            default:
                Unreachable.fail();
        }
    }
}
