package kr.co.callalin.mdev.work;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Single worker thread that runs queued jobs one at a time, in the order they were put.
 */
public class NXPJobManager extends Thread {

    /**
     * Holds at most two pending items, so enQueue and destory block while it is full. Each
     * manager has its own, so a disposed manager's worker never takes a later manager's jobs.
     */
    private BlockingQueue<Object> queue = new ArrayBlockingQueue<>(2);
    private static volatile NXPJobManager instance = null;
    private volatile boolean suppend = false;

    public static NXPJobManager getInstance() {
        if (instance == null) {
            synchronized (NXPJobManager.class) {
                if (instance == null) {
                    instance = new NXPJobManager();
                }
            }
        }
        return instance;
    }

    public static void disposeOfInstance() {
        if (instance != null) {
            // The old worker ends once it has run the jobs already queued.
            instance.destory();
            instance = null;
        }
    }

    public interface NXPJobManagerKiller {

    }

    /**
     * The thread starts as soon as the object is built, so getInstance both creates and starts the
     * worker.
     */
    public NXPJobManager() {
        if (isAlive() == false) {
            start();
        }
    }

    public void enQueue(NXPWorkJob work) {
        try {
            queue.put(work);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void deQueue(NXPWorkJob work) {
        queue.remove(work);
    }

    @Override
    public void run() {
        while (true) {
            // While suspended nothing is taken, so queued jobs wait until resumed.
            if (suppend == false) {
                try {
                    Object workJob = queue.take();
                    // A killer marker ends run, and any job queued behind it is never executed.
                    if (workJob instanceof NXPJobManagerKiller) {
                        return;
                    }
                    ((NXPWorkJob) workJob).exec();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void suspended() {
        suppend = true;
    }

    public void resumed() {
        suppend = false;
    }

    public void destory() {
        /*
        * 종료 신호를 큐에 넣어 작업 스레드를 끝낸다.
        * */
        try {
            queue.put(new NXPJobManagerKiller() {
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void finalize() {
        /*
        * 이함수는 gc 가 호출 한다.
        * An already ended worker needs no second stop marker, which could block this call.
        * */
        if (isAlive()) {
            destory();
        }
    }

    public interface NXPWorkJob {
        void exec();
    }
}
