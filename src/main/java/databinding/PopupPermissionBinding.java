/*
 * Finds the permission popup's views once by id when it is built: five switches, a hint view and a
 * close button. Callers read these fields rather than searching the tree again. A field is null if
 * the layout has no view with that id.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.databinding.ViewDataBinding;

import com.renvevia.os16.R;

/**
 * The binding of layout popup_permission, as the data-binding generator writes it.
 */
public class PopupPermissionBinding extends ViewDataBinding {
    public final Switch overlaySwitch;
    public final Switch notificationSwitch;
    public final Switch storageSwitch;
    public final Switch phoneStateSwitch;
    public final Switch accessibilitySwitch;
    public final View permissionHintView;
    public final Button closeButton;

    /**
     * root must be the inflated popup_permission layout.
     */
    public PopupPermissionBinding(View root) {
        super(root);
        overlaySwitch = root.findViewById(R.id.overlay_switch);
        notificationSwitch = root.findViewById(R.id.notification_switch);
        storageSwitch = root.findViewById(R.id.storage_switch);
        phoneStateSwitch = root.findViewById(R.id.phone_state_switch);
        accessibilitySwitch = root.findViewById(R.id.accessibility_switch);
        permissionHintView = root.findViewById(R.id.permission_hint_view);
        closeButton = root.findViewById(R.id.close_button);
    }
}
