package de.fenvonia.flinkster.animation;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class AnimationUtils {

    private AnimationUtils() {
    }

    /** Shows the text as a toast just below the view; consumes the long click. */
    public static boolean showToolTip(View view, String text) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Toast toast = Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.START, location[0], location[1] + view.getHeight());
        toast.show();
        return true;
    }
}
