/*
 * Robolectric runs each test in this application and calls afterTest once the test ends, where
 * Parse's private static state is reset through reflection.
 */
package com.cydanex.pianophone;

import com.parse.Parse;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** MyApplication as the app starts it; after each test Parse's static state is let go, so the next test can start it again. */
public class TestApplication extends MyApplication implements TestLifecycleApplication {
    /**
     * Nothing needs doing before a test or on the test instance, so these hooks stay empty.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // The queue field is cleared before destroy is called. Both members are looked up by
            // name, so if either is missing the reflective error is rethrown as
            // IllegalStateException and the run fails.
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
