/*
 * A CoordinatorLayout behavior that places its child by a state value instead of following drags.
 * Each layout and each setState put the child's top at 0, at half the parent's height or at the
 * full height. onLayoutChild records the parent height and a weak reference to the child. setState
 * moves the view only once a layout has set the height; before that it just records the state, and
 * the next layout applies it. Only the state is saved and restored, never the position.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

/**
 * A bottom sheet that stops hidden, at an anchor point in the middle, and expanded or collapsed at the top, where
 * collapsed keeps its content scrolled to an opened item.
 */
public class BottomSheetBehaviorGoogleMapsLike<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * DRAGGING is never set here and SETTLING is only announced through the callback. topFor puts
     * every state except anchor point and hidden at the top.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_ANCHOR_POINT = 6;

    public abstract static class BottomSheetCallback {

        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    private BottomSheetCallback callback;
    private int state = STATE_COLLAPSED;
    private int parentHeight;
    /**
     * Weak, so the behavior does not keep a removed view alive. Both from and onLayoutChild set
     * it.
     */
    private WeakReference<V> viewRef;

    public BottomSheetBehaviorGoogleMapsLike(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorGoogleMapsLike<V> from(V view) {
        // The view's layout params must carry this behavior, or the cast fails.
        BottomSheetBehaviorGoogleMapsLike<V> behavior = (BottomSheetBehaviorGoogleMapsLike<V>)
                ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
        behavior.viewRef = new WeakReference<>(view);
        return behavior;
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        // Only one callback is kept; a later call replaces the earlier one.
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    /** The sheet moves at once; the callbacks hear it settling, then its new state. */
    public void setState(int newState) {
        V view = viewRef != null ? viewRef.get() : null;
        // Asking for the current state, or having no view yet, changes nothing and fires no
        // callback.
        if (newState == state || view == null) {
            return;
        }
        dispatchStateChanged(view, STATE_SETTLING);
        state = newState;
        if (parentHeight > 0) {
            // Offsets by the difference between the target top and the current top. For example,
            // with a parent height of 1000 and top 0, the anchor point moves the view down by 500.
            ViewCompat.offsetTopAndBottom(view, topFor(newState) - view.getTop());
        }
        dispatchStateChanged(view, newState);
    }

    private void dispatchStateChanged(V view, int newState) {
        // Every state change goes through the callback, so one must be added before setState
        // changes a state.
        callback.onStateChanged(view, newState);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out first; the offset below is applied on top of that
        // position.
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        viewRef = new WeakReference<>(child);
        // Applied on every layout, so a new layout pass does not lose the state's position.
        ViewCompat.offsetTopAndBottom(child, topFor(state) - child.getTop());
        return true;
    }

    private int topFor(int state) {
        switch (state) {
            case STATE_ANCHOR_POINT:
                // Integer division, so a height of 1001 gives 500.
                return parentHeight / 2;
            case STATE_HIDDEN:
                return parentHeight;
            default:
                return 0;
        }
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        Bundle saved = new Bundle();
        saved.putInt("state", state);
        return saved;
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable savedState) {
        // Only the state is restored; the next onLayoutChild moves the view to match it.
        state = ((Bundle) savedState).getInt("state");
    }
}
