/*
 * Drives the app without a device, from its launch intent or a VIEW intent, against the stub
 * server, and captures the screen where it ends. start keeps two parallel stacks, one of
 * activities and one of the intents that started them. In a loop it lets the main looper settle,
 * then launches any activity the top one started, or pops a finishing top and hands its result to
 * the activity below. The loop stops when neither happens or after 50 steps. The final activity's
 * decor view is drawn into a PNG, and its visible texts are written to a file and printed.
 */
package de.fenvonia.flinkster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start command (README): starts the app as the launcher does, or from the URI in -Dstart.uri, with the
 * replacement server running, follows the screens it opens (handing results back as the system does), and
 * writes target/start/screen.png and target/start/texts.txt of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started and the app's preferences are pointed at it before any activity is
        // built, so the first screen already talks to it.
        TestServer.start(app);
        // The user answers yes when the app asks for these.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone has a back and a front camera.
        for (int facing = 0; facing < 2; facing++) {
            // Facing values 0 and 1 are the CameraInfo back and front constants, and each is
            // registered under the same camera id.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // An empty property, which is the default, selects the launcher intent; any other value
        // becomes the data of a VIEW intent that launch resolves to an activity.
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        // The two deques are always pushed and popped together, so the head of intents is the
        // intent that started the head of stack; receiveResult needs that original request.
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        stack.push(launch(intent));
        intents.push(intent);
        // The 50-step bound ends the walk even if screens keep starting one another.
        for (int step = 0; step < 50; step++) {
            settle();
            Activity top = stack.peek();
            // getNextStartedActivity consumes the recorded intent, so each started screen is
            // launched only once.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                stack.push(launch(next));
                intents.push(next);
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.pop();
                Intent request = intents.pop();
                ShadowActivity shadow = shadowOf(top);
                try {
                    // receiveResult matches the request against the intents the lower activity
                    // started for a result; for a plain startActivity it throws, and that
                    // exception is swallowed.
                    shadowOf(stack.peek()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // The finished screen was not started for a result.
                }
            } else {
                break;
            }
        }
        Activity shown = stack.peek();
        View root = shown.getWindow().getDecorView();
        Files.createDirectories(Paths.get("target/start"));
        // The decor view has its size from setup; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start/screen.png")) {
            // The quality argument does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The first line of the dump names the activity class, followed by one line per visible
        // text.
        StringBuilder texts = new StringBuilder(shown.getClass().getName()).append('\n');
        collectTexts(root, texts);
        Files.write(Paths.get("target/start/texts.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }

    /**
     * Takes the explicit component if the intent has one, otherwise the package manager's match
     * for the implicit intent; a null match throws a NullPointerException. The class is then built
     * and taken through setup with the intent as its own.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets the main looper run while answers from the replacement server arrive. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling plus 100 ms sleeps give background answers about three seconds
        // to post to the main looper. The final idle runs whatever arrived during the last sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks depth-first in child order and skips an invisible or gone view together with its whole
     * subtree. Every TextView subclass with non-empty text, buttons included, adds one line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
