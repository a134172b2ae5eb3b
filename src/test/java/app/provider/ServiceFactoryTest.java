/*
 * Checks that ServiceFactory.get does not cache: each call reads the three providers again and
 * builds a new ServiceComponent from their current values.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {

    @Test
    public void eachGetBuildsFromTheProvidersCurrentValues() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Integer> count = new AtomicReference<>(1);
        // Both name and count follow count, so setting it changes both fields at the next get.
        ServiceFactory factory = ServiceFactory.create(() -> context, () -> "lock" + count.get(), count::get);

        ServiceComponent first = factory.get();
        count.set(2);
        ServiceComponent second = factory.get();
        // The context arrives as the same instance, not a copy.
        assertSame(context, second.context);
        assertEquals("lock1", first.name);
        assertEquals(1, first.count);
        assertEquals("lock2", second.name);
        assertEquals(2, second.count);

        // The test expects get to throw NullPointerException once the count provider yields null,
        // which the int count field cannot hold.
        count.set(null);
        assertThrows(NullPointerException.class, factory::get);
    }
}
