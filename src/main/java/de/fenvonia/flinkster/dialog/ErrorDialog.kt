/*
 * Shows an alert with a title, a message and an OK button that only dismisses it. The companion's
 * show packs the title and message into the fragment arguments, and onCreateDialog reads them back
 * when the dialog is built.
 */
package de.fenvonia.flinkster.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import de.fenvonia.flinkster.R

class ErrorDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the arguments or either key are missing, the title and message fall back to the
        // string resources. show always sets both keys, so the fallbacks apply only to instances
        // created some other way.
        val title = arguments?.getString(ARGS_ERROR_DIALOG_TITLE)
                ?: getString(R.string.error_dialog_title)
        val message = arguments?.getString(ARGS_ERROR_DIALOG_MESSAGE)
                ?: getString(R.string.error_dialog_generic_error)

        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val ARGS_ERROR_DIALOG_TITLE = "de.fenvonia.flinkster.dialog.ErrorDialog.title"
        val ARGS_ERROR_DIALOG_MESSAGE = "de.fenvonia.flinkster.dialog.ErrorDialog.message"

        fun show(fragmentManager: FragmentManager, title: String, message: String) {
            // The text travels in the arguments Bundle, which the fragment keeps when it is
            // recreated, so onCreateDialog can build the same dialog again after a configuration
            // change.
            val args = Bundle()
            args.putString(ARGS_ERROR_DIALOG_TITLE, title)
            args.putString(ARGS_ERROR_DIALOG_MESSAGE, message)
            val errorDialog = ErrorDialog()
            errorDialog.arguments = args
            // Every instance is shown under the same "errorDialog" tag.
            errorDialog.show(fragmentManager, "errorDialog")
        }
    }
}
