/*
 * Fans out Android activity lifecycle events from one application-level callback to a list of
 * observers held by a process-wide singleton. registerToApplication builds and registers the
 * forwarding callback once. addActivityLifecycleCallbacks and removeActivityLifecycleCallbacks
 * edit the observer list that the forwarder reads on every event. Observers can be added before or
 * after registration, because each event walks the current list, and they are called in the order
 * they were added.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.core.log.NXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.npaccount.push.NXPPushLog;

public class NXPActivityLifecycleCallbackManager {

    private static NXPActivityLifecycleCallbackManager instance;


    /**
     * Observers in insertion order, each present at most once because
     * addActivityLifecycleCallbacks checks contains, which compares with equals. This is an
     * ArrayList, so an observer that adds or removes an observer while an event is being
     * dispatched changes the list under the running iterator, which then throws
     * ConcurrentModificationException.
     */
    private List<Application.ActivityLifecycleCallbacks> activityLifecycleObserverList = new ArrayList<>();
    /**
     * The single forwarding callback. Non-null means registerToApplication has already registered
     * it with an Application, and later calls see this and do not register a second time.
     */
    private Application.ActivityLifecycleCallbacks lifeCycleCallbacks;

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static NXPActivityLifecycleCallbackManager getInstance() {
        if (instance == null) {
            synchronized (NXPActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPActivityLifecycleCallbackManager();
                }
            }
        }
        return instance;
    }

    private NXPActivityLifecycleCallbackManager() {

    }

    /**
     * Registers the forwarder at most once. A null application is logged and ignored, and
     * lifeCycleCallbacks stays null, so a later call with a real application still registers.
     * After a success, any further call only logs, even with a different application, which then
     * never receives the forwarder.
     */
    public void registerToApplication(Application application) {
        if (application == null) {
            NXPPushLog.d("In registerToApplication, application param is null.");
            return;
        }
        if (lifeCycleCallbacks == null) {
            // Each override logs the event, then passes the same activity and bundle to every
            // observer in list order. An exception thrown by one observer stops the later
            // observers from seeing that event.
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {


                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    NXLog.debug("onActivityCreated. activity:" + activity);

                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivityCreated(activity, bundle);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    NXLog.debug("onActivityStarted activity:" + activity);
                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    NXLog.debug("onActivityResumed activity:" + activity);
                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    NXLog.debug("onActivityPaused activity:" + activity);
                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    NXLog.debug("onActivityStopped activity:" + activity);
                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    NXLog.debug("onActivitySaveInstanceState activity:" + activity);
                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivitySaveInstanceState(activity, bundle);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    NXLog.debug("onActivityDestroyed activity:" + activity);
                    Iterator<Application.ActivityLifecycleCallbacks> iterator = activityLifecycleObserverList.iterator();
                    while (iterator.hasNext()) {
                        Application.ActivityLifecycleCallbacks callback = iterator.next();
                        callback.onActivityDestroyed(activity);
                    }
                }
            };
            NXPPushLog.d("register ActivityLifeCycle to application");
            application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
        } else {
            NXPPushLog.d("lifecycleCallback is already added");
        }
    }

    /**
     * An observer equal to one already in the list is logged and dropped, so adding it twice still
     * yields one call per event.
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (activityLifecycleObserverList.contains(callback)) {
            NXLog.debug("Already exist. callback:" + callback);
            return;
        }
        activityLifecycleObserverList.add(callback);

    }

    /**
     * Removes the first equal entry; an observer that was never added leaves the list unchanged.
     */
    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        activityLifecycleObserverList.remove(callback);

    }
}
