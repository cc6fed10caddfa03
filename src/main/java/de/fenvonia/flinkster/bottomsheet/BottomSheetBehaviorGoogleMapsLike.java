package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import de.fenvonia.flinkster.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet behaviour with the stops of a maps app: hidden, collapsed to its header
 * (peek height), at an anchor point in the middle of the parent, and expanded over the whole
 * parent. A new state moves the sheet at once.
 */
public class BottomSheetBehaviorGoogleMapsLike<V extends View> extends CoordinatorLayout.Behavior<V> {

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

    private final int peekHeight;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int state = STATE_COLLAPSED;
    private int parentHeight;
    private WeakReference<V> viewRef;

    public BottomSheetBehaviorGoogleMapsLike(Context context, AttributeSet attrs) {
        super(context, attrs);
        peekHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_sheet_peek_height);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorGoogleMapsLike<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) params).getBehavior()
                instanceof BottomSheetBehaviorGoogleMapsLike)) {
            throw new IllegalArgumentException("The view has no BottomSheetBehaviorGoogleMapsLike");
        }
        BottomSheetBehaviorGoogleMapsLike<V> behavior = (BottomSheetBehaviorGoogleMapsLike<V>)
                ((CoordinatorLayout.LayoutParams) params).getBehavior();
        behavior.viewRef = new WeakReference<>(view);
        return behavior;
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public int getState() {
        return state;
    }

    /**
     * The callbacks hear the sheet settling, then its new state.
     */
    public void setState(int newState) {
        V view = viewRef != null ? viewRef.get() : null;
        if (newState == state || view == null) {
            return;
        }
        dispatchStateChanged(view, STATE_SETTLING);
        state = newState;
        if (parentHeight > 0) {
            ViewCompat.offsetTopAndBottom(view, topFor(newState) - view.getTop());
        }
        dispatchStateChanged(view, newState);
    }

    private void dispatchStateChanged(V view, int newState) {
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(view, newState);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        viewRef = new WeakReference<>(child);
        ViewCompat.offsetTopAndBottom(child, topFor(state) - child.getTop());
        return true;
    }

    private int topFor(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return 0;
            case STATE_ANCHOR_POINT:
                return parentHeight / 2;
            case STATE_HIDDEN:
                return parentHeight;
            default:
                return Math.max(0, parentHeight - peekHeight);
        }
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        Bundle saved = new Bundle();
        saved.putInt("state", state);
        return saved;
    }

    /**
     * A sheet saved while moving comes back collapsed.
     */
    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable savedState) {
        int saved = ((Bundle) savedState).getInt("state");
        state = saved == STATE_DRAGGING || saved == STATE_SETTLING ? STATE_COLLAPSED : saved;
    }
}
