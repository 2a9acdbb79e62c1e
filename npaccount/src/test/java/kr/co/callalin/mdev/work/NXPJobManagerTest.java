/*
 * Tests the NXPJobManager singleton's worker thread. Jobs run one at a time in queue order, and
 * suspended holds back later jobs until resumed. destory lets queued jobs finish before the thread
 * ends. After disposeOfInstance, getInstance returns a new manager whose queue the old one neither
 * runs nor stops.
 */
package kr.co.callalin.mdev.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NXPJobManagerTest {

    @Test(timeout = 10000)
    public void runsJobsInOrderHoldsThemWhileSuspendedAndEndsOnDestory() throws Exception {
        final NXPJobManager manager = NXPJobManager.getInstance();
        final List<String> done = new CopyOnWriteArrayList<>();
        final CountDownLatch suspended = new CountDownLatch(1);

        // A job that suspends the queue, as one waiting for an answer does.
        manager.enQueue(() -> { done.add("a"); manager.suspended(); suspended.countDown(); });
        manager.enQueue(() -> done.add("b"));
        // Waiting on the latch makes sure "a" ran and suspended the queue before anything is
        // checked.
        suspended.await(5, TimeUnit.SECONDS);
        // These 300 ms give the worker a chance to run "b". A list holding only "a" shows that
        // suspension held it back.
        Thread.sleep(300);
        assertEquals(Arrays.asList("a"), done);

        manager.resumed();
        manager.enQueue(() -> done.add("c"));
        manager.destory();
        manager.join(5000);

        assertFalse(manager.isAlive());
        assertEquals(Arrays.asList("a", "b", "c"), done);
        // This resets the singleton, so the next test's getInstance gets a new, running manager.
        NXPJobManager.disposeOfInstance();
    }

    @Test(timeout = 10000)
    public void aDisposedManagersWorkerEndsAndNeitherRunsNorStopsTheNextOnes() throws Exception {
        final NXPJobManager first = NXPJobManager.getInstance();
        NXPJobManager.disposeOfInstance();
        final NXPJobManager second = NXPJobManager.getInstance();
        final List<String> done = new CopyOnWriteArrayList<>();
        final CountDownLatch release = new CountDownLatch(1);

        first.join(5000);
        assertFalse(first.isAlive());
        // finalize on the disposed manager must leave the new manager's worker running, which the
        // jobs below check.
        first.finalize();
        // "a" blocks on the latch before adding itself, and "b" is queued behind it, so after 300
        // ms the list is still empty.
        second.enQueue(() -> { try { release.await(); } catch (InterruptedException e) { } done.add("a"); });
        second.enQueue(() -> done.add("b"));
        Thread.sleep(300);
        assertEquals(Arrays.asList(), done);

        release.countDown();
        second.enQueue(() -> done.add("c"));
        // "c" is still queued when the manager is disposed. The full list after join shows the
        // worker ran all three jobs before ending.
        NXPJobManager.disposeOfInstance();
        second.join(5000);
        assertEquals(Arrays.asList("a", "b", "c"), done);
    }
}
