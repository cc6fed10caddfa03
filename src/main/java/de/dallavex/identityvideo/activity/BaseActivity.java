/*
 * Gives every SDK screen the shared activity_base layout with a styled title bar. Subclasses call
 * setContentView as usual, and the override puts their layout into the base layout's content
 * container. Title changes go to the bar's title text, and setMenuButton shows an icon button
 * whose clicks reach the overridable left and right hooks.
 */
package de.dallavex.identityvideo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.dallavex.identityvideo.Style;
import de.dallavex.identityvideo.sdk.R;

/**
 * Gives the SDK screens their title bar (layout activity_base); the screen's own layout goes below it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly, because the override below would try to inflate into a
        // container that does not exist yet.
        super.setContentView(R.layout.activity_base);
        // The bar color is a color string from Style; Color.parseColor throws if the string is not
        // a valid color.
        findViewById(R.id.tabbar).setBackgroundColor(Color.parseColor(Style.getInstance(this).styleNavigationBarBackground));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into the base layout's content view, so it only works after onCreate here has
        // set activity_base; the subclass layout is attached below the title bar.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // So any setTitle call, including the one in a subclass onCreate, shows in the custom
        // title bar.
        super.onTitleChanged(title, color);
        ((TextView) findViewById(R.id.tabbar_title)).setText(title);
    }

    /** Shows the icon button on that side; its click calls onLeftMenuButtonClicked or onRightMenuButtonClicked. */
    protected void setMenuButton(int drawableRes, boolean left) {
        ImageView button = findViewById(left ? R.id.tabbar_button_left : R.id.tabbar_button_right);
        button.setImageResource(drawableRes);
        button.setVisibility(View.VISIBLE);
        // The side is captured when the button is set, so each button always calls the hook for
        // its own side.
        button.setOnClickListener(v -> {
            if (left) {
                onLeftMenuButtonClicked();
            } else {
                onRightMenuButtonClicked();
            }
        });
    }

    /**
     * Empty by default; a screen overrides the hook for the side it uses.
     */
    protected void onLeftMenuButtonClicked() {
    }

    protected void onRightMenuButtonClicked() {
    }
}
