// Stand-in for the androidx.databinding runtime (not served on Maven Central): the base class of
// the bindings that the data-binding generator writes, holding the inflated root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
