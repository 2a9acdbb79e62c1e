/*
 * Checks that NXPActivityLifecycleCallbackManager, once registered to the Application, forwards
 * each activity lifecycle event to its observers in the order they were added. Registering twice
 * or adding the same observer twice must not produce repeated events.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPActivityLifecycleCallbackManagerTest {
    private final List<String> events = new ArrayList<>();

    private ActivityLifecycleCallbacks observer(String name) {
        // Each observer is a dynamic proxy that logs its name plus the callback name for every
        // onActivity method. equals answers by identity, so the second add of first can be
        // recognized as the same object. Every other call returns null, which fits the void
        // callbacks.
        return (ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("onActivity")) {
                        events.add(name + method.getName());
                    }
                    return method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
                });
    }

    @Test
    public void registeredManagerForwardsEachEventOnceToEachObserverInOrder() throws Exception {
        // A new process: the singleton is not registered to any Application yet.
        Field instance = NXPActivityLifecycleCallbackManager.class.getDeclaredField("instance");
        // This works only while the field is named instance; otherwise getDeclaredField throws
        // NoSuchFieldException.
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        NXPActivityLifecycleCallbackManager manager = NXPActivityLifecycleCallbackManager.getInstance();
        manager.registerToApplication(app);
        manager.registerToApplication(app);
        ActivityLifecycleCallbacks first = observer("a:");
        manager.addActivityLifecycleCallbacks(first);
        manager.addActivityLifecycleCallbacks(observer("b:"));
        // Each event is expected once for a and then once for b, even though first was added
        // twice.
        manager.addActivityLifecycleCallbacks(first);

        // Drives one activity through its whole lifecycle, saving state after stop, so seven
        // events fire in the order the expected list is built.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().saveInstanceState(new Bundle()).destroy();

        List<String> expected = new ArrayList<>();
        for (String event : new String[]{"Created", "Started", "Resumed", "Paused", "Stopped", "SaveInstanceState", "Destroyed"}) {
            expected.add("a:onActivity" + event);
            expected.add("b:onActivity" + event);
        }
        assertEquals(expected, events);
    }
}
