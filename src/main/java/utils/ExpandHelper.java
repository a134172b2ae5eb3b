package utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a view at its full height, or hides it.
 */
public class ExpandHelper {
    public static void expand(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }
}
