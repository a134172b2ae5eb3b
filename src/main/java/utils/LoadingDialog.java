/*
 * Keeps at most one spinner dialog in a static field. show first dismisses any earlier dialog and
 * then shows a new one, and dismiss closes it and drops the reference.
 */
package utils;

import android.content.Context;

/**
 * Holds the one loading dialog on screen at a time.
 */
public class LoadingDialog {
    private static ads.LoadingDialog dialog;

    public static void show(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        dismiss();
        dialog = new ads.LoadingDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
