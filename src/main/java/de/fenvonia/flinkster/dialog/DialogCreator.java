/*
 * Builds AlertDialogs in the app's dialog style without showing them, so callers must call show().
 * One embeds a WebView, one offers to open a website externally, and one shows a plain title and
 * message.
 */
package de.fenvonia.flinkster.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;

public final class DialogCreator {

    private DialogCreator() {
    }

    public static Dialog createWebviewDialog(Context context, String url) {
        WebView webView = new WebView(context);
        // Loading starts here, when the dialog is built, not when it is shown.
        webView.loadUrl(url);
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static Dialog createOpenWebsiteDialog(Context context, String message, String url) {
        // The positive button hands the url to IntentStarter's external browser; cancel has no
        // listener and just dismisses.
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.action_open_website,
                        (dialog, which) -> IntentStarter.startExternalBrowser(context, url))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static Dialog createSimpleMessageDialog(Context context, String message, String title) {
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
