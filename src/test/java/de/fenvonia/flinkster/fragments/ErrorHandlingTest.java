/*
 * Checks how errors turn into dialogs. An ApingError that carries a title and message is shown
 * with those texts, a HAL3Error without texts falls back to the generic string resources, and the
 * two-factor password reset handler either maps a code to a message resource or hands the error to
 * a fallback. The first test runs through MainActivity's search fragment against TestServer. The
 * second calls the handler singleton directly, passing two lambdas that record what each code
 * produced.
 */
package de.fenvonia.flinkster.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.error.TwoFactorPasswordResetErrorHandler;
import de.fenvonia.flinkster.main.MainActivity;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {

    @Test
    public void errorsShowTheirTextsOrTheGenericOnes() {
        TestServer.start(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the fragment work posted during setup, so the search fragment exists before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are tagged with the string form of their menu item id.
        FlinksterBaseFragment fragment = (FlinksterBaseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_search));

        fragment.handleError(new ApingError(503, "Maintenance", "Back soon"));
        assertDialog("Maintenance", "Back soon");
        // Null title and message must produce the generic title and text.
        fragment.handleError(new HAL3Error(500, null, null));
        assertDialog(activity.getString(R.string.error_dialog_title),
                activity.getString(R.string.error_dialog_generic_error));
        controller.destroy();
    }

    /**
     * Idles first so the dialog posted by handleError is showing, then inspects only the most
     * recent dialog. Sequential calls therefore check the newest one each time.
     */
    private static void assertDialog(String title, String message) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(title, dialog.getTitle().toString());
        assertEquals(message, dialog.getMessage().toString());
    }

    @Test
    public void twoFactorCodesGetTheirTextsAndOthersTheFallback() {
        List<Object> seen = new ArrayList<>();
        // Each of the eight codes should add one entry to seen: a message resource name, or an
        // Integer code when the fallback runs.
        for (int code : new int[]{9, 9001, 9002, 4010, 4011, 4012, 4013, 4014}) {
            TwoFactorPasswordResetErrorHandler.INSTANCE.handleError(new HAL3Error(code, null, null),
                    (title, message) -> {
                        // Stores the resource entry name rather than the int id, so the assertions
                        // compare readable names.
                        seen.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(message));
                        return Unit.INSTANCE;
                    },
                    error -> { seen.add(error.getErrorCode()); return Unit.INSTANCE; });
        }
        // Index 0 belongs to code 9, index 6 to 4013, and index 7 to 4014. Code 4014 reaches the
        // fallback and is stored as a boxed Integer.
        assertEquals("two_factor_pw_reset_9_message", seen.get(0));
        assertEquals("two_factor_pw_reset_4013_message", seen.get(6));
        assertEquals(4014, seen.get(7));
        // Eight records in total show that the eight codes produced eight callback calls between
        // them.
        assertEquals(8, seen.size());
    }
}
