package de.fenvonia.flinkster.main;

/**
 * The app's main screen.
 */
public class MainActivity extends BaseMainActivity {
}
