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
 * Gives the SDK screens their title bar (layout activity_base): the title and an optional icon
 * button on each side. The screen's own layout goes into the content frame below it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base);
        findViewById(R.id.tabbar).setBackgroundColor(Color.parseColor(Style.getInstance(this).styleNavigationBarBackground));
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ((TextView) findViewById(R.id.tabbar_title)).setText(title);
    }

    /**
     * Shows the icon button on the left or right of the title bar. Its click calls
     * onLeftMenuButtonClicked or onRightMenuButtonClicked.
     */
    protected void setMenuButton(int drawableRes, final boolean left) {
        ImageView button = (ImageView) findViewById(left ? R.id.tabbar_button_left : R.id.tabbar_button_right);
        button.setImageResource(drawableRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (left) {
                    onLeftMenuButtonClicked();
                } else {
                    onRightMenuButtonClicked();
                }
            }
        });
    }

    protected void onLeftMenuButtonClicked() {
    }

    protected void onRightMenuButtonClicked() {
    }
}
