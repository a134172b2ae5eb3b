package app.provider;

import android.content.Context;

/**
 * Factory for ServiceComponent that reads its three arguments from providers each time get() is
 * called.
 */
public final class ServiceFactory implements c4.b_2<ServiceComponent> {
    private final t9.a_2<Context> contextProvider;
    private final t9.a_2<String> nameProvider;
    private final t9.a_2<Integer> countProvider;

    public ServiceFactory(t9.a_2<Context> contextProvider, t9.a_2<String> nameProvider, t9.a_2<Integer> countProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.countProvider = countProvider;
    }

    public static ServiceFactory create(t9.a_2<Context> contextProvider, t9.a_2<String> nameProvider, t9.a_2<Integer> countProvider) {
        return new ServiceFactory(contextProvider, nameProvider, countProvider);
    }

    /**
     * Takes plain values, so callers that already hold them can build a component without
     * providers.
     */
    public static ServiceComponent newInstance(Context context, String name, int count) {
        return new ServiceComponent(context, name, count);
    }

    @Override
    public ServiceComponent get() {
        // The count is unboxed here, so a null Integer from countProvider throws before
        // ServiceComponent is built.
        return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.countProvider.get().intValue());
    }
}
