package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renvevia.os16.R;

/**
 * The binding of layout popup_alert, as the data-binding generator writes it.
 */
public class PopupAlertBinding extends ViewDataBinding {
    public final TextView messageText;
    public final Button closeButton;

    public PopupAlertBinding(View root) {
        super(root);
        messageText = root.findViewById(R.id.message_text);
        closeButton = root.findViewById(R.id.close_button);
    }
}
