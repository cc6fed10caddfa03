package de.fenvonia.flinkster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.fenvonia.flinkster.main.MainActivity;

/**
 * The launcher: opens the main screen, handing on the extras it was started with (a deep-link location).
 */
public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
