package app.provider;

import android.content.Context;

/**
 * The component that ServiceFactory builds from a context, a name and a count.
 */
public class ServiceComponent {
    final Context context;
    final String name;
    final int count;

    public ServiceComponent(Context context, String name, int count) {
        this.context = context;
        this.name = name;
        this.count = count;
    }
}
