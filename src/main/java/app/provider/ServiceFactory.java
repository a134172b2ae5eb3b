/*
 * Dagger factory that builds a new ServiceComponent on each get() call from three injected
 * providers: a Context, a String and an Integer.
 */
package app.provider;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ServiceFactory implements Factory<ServiceComponent> {
    private final Provider<Context> contextProvider;
    private final Provider<String> nameProvider;
    private final Provider<Integer> countProvider;

    public ServiceFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> countProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.countProvider = countProvider;
    }

    public static ServiceFactory create(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> countProvider) {
        return new ServiceFactory(contextProvider, nameProvider, countProvider);
    }

    /**
     * Builds the component directly without providers; get() also goes through here.
     */
    public static ServiceComponent newInstance(Context context, String name, int count) {
        return new ServiceComponent(context, name, count);
    }

    @Override
    public ServiceComponent get() {
        // Each provider is queried again on every call, and the Integer is unboxed, so a null
        // count fails at this point.
        return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.countProvider.get().intValue());
    }
}
