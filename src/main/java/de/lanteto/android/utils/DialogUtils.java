/*
 * Shows an OK dialog or a short, vertically centred toast on the activity held by a
 * BaseFragmentActivityWeakReference. Every method first checks isActivityAccessible and does
 * nothing when the activity is gone. The two toast methods inflate the custom_toast layout and put
 * their text into its message view; they differ only in taking a string resource ID or a plain
 * string.
 */
package de.lanteto.android.utils;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

/**
 * Simple utility class for creating warningdialogs and toasts.
 */
public class DialogUtils {
    /**
     *
     * @param baseFragmentActivityWeakReference
     * @param title
     * @param message
     * @param onDismissListener
     */
    public static void showDialog(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String title, String message,
            DialogInterface.OnDismissListener onDismissListener) {
        // When the activity is not accessible, no dialog appears and the dismiss listener is never
        // called.
        if (baseFragmentActivityWeakReference.isActivityAccessible()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(baseFragmentActivityWeakReference.get());
            
            // A null title or message is simply left unset, so the dialog can appear with only a
            // message or only a title.
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            // The OK button dismisses the dialog, which also fires any dismiss listener attached
            // below.
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();                    
                }

            });
            
            // The listener is set on the created dialog, and a null listener is skipped.
            final AlertDialog dialog = builder.create();
            if (null != onDismissListener) {
                dialog.setOnDismissListener(onDismissListener);
            }
            dialog.show();
            
        }
    }

    public static void showDialog(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String title, String message) {
        // Convenience overload for callers that do not need to know when the dialog closes.
        showDialog(baseFragmentActivityWeakReference, title, message, null);
    }

    /**
     *
     * @param baseFragmentActivityWeakReference
     * @param textResourceId
     */
    public static void showShortToast(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, int textResourceId) {
        // If the activity is gone, the toast is skipped silently.
        if (baseFragmentActivityWeakReference.isActivityAccessible()) {

            LayoutInflater inflater = LayoutInflater.from(baseFragmentActivityWeakReference.get());
            // The layout is inflated against the activity's view with ID custom_toast_root, looked
            // up at call time.
            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) baseFragmentActivityWeakReference.get().findViewById(
                    R.id.custom_toast_root));

            // custom_toast must contain a TextView with ID message, or the cast or the setText
            // call fails.
            TextView message = (TextView) layout.findViewById(R.id.message);
            message.setGravity(Gravity.CENTER);
            message.setText(textResourceId);

            Toast toast = new Toast(baseFragmentActivityWeakReference.get());
            // Centred vertically with no x or y offset; a custom view toast needs setView before
            // show, otherwise Toast.show throws.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     *
     * @param baseFragmentActivityWeakReference
     * @param text
     */
    public static void showShortToast(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, String text) {
        // Same steps as the resource ID overload, except that the text is set directly from the
        // string.
        if (baseFragmentActivityWeakReference.isActivityAccessible()) {

            LayoutInflater inflater = LayoutInflater.from(baseFragmentActivityWeakReference.get());
            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) baseFragmentActivityWeakReference.get().findViewById(
                    R.id.custom_toast_root));

            TextView message = (TextView) layout.findViewById(R.id.message);
            message.setGravity(Gravity.CENTER);
            message.setText(text);

            Toast toast = new Toast(baseFragmentActivityWeakReference.get());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }
}
