/*
 * A DialogFragment showing the same loading layout as DialogLoading, with its text replaced by the
 * message given to newInstance. The message is kept in the fragment arguments, so it is read again
 * whenever the fragment manager recreates the dialog.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talrafen.doudi.R;

/** A progress dialog kept by the fragment manager, with an optional message. */
public class PromptDialog extends DialogFragment {
    private static final String MESSAGE = "message";

    public static PromptDialog newInstance(String message) {
        PromptDialog dialog = new PromptDialog();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_loading_lay);
        // requireArguments throws if the fragment was not made through newInstance. A null or
        // empty message keeps the layout's own text.
        String message = requireArguments().getString(MESSAGE);
        if (message != null && !message.isEmpty()) {
            ((android.widget.TextView) dialog.findViewById(R.id.loading_tv)).setText(message);
        }
        setCancelable(false);
        return dialog;
    }
}
