/*
 * Exercises TaskRunner in three cases. First, run executes on a pool thread and onResult on the
 * main thread once the main looper runs. Second, an InterruptedException from run reaches
 * onInterrupted with the task's parameter instead of reaching onResult. Third, a task cancelled
 * while queued behind a busy one-thread pool still gets onFinish. Named pools are sized with
 * setPoolSize before execute uses them.
 */
package com.zenlenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void workRunsOnThePoolAndItsResultReachesTheMainThread() throws Exception {
        AtomicReference<Thread> workThread = new AtomicReference<>();
        AtomicReference<Thread> resultThread = new AtomicReference<>();
        AtomicReference<Object> result = new AtomicReference<>();
        // The constructor argument 21 is the param handed to run, so the expected result is 21 * 2
        // = 42.
        TaskRunner.TaskCallback task = new TaskRunner.TaskCallback(21) {
            @Override
            public Object run(Object param) {
                workThread.set(Thread.currentThread());
                return (Integer) param * 2;
            }

            @Override
            public void onResult(Object value) {
                resultThread.set(Thread.currentThread());
                result.set(value);
            }
        };
        TaskRunner.setPoolSize("test-pool", 1);
        TaskRunner.execute("test-pool", true, task);
        // Waits while inTask reports true. Idling the main looper afterwards runs the onResult
        // that reaches the main thread.
        while (task.inTask()) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42, result.get());
        // Different threads for run and the main looper show the work left the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), workThread.get());
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
    }

    @Test
    public void interruptedWorkReportsItsParameterInsteadOfAResult() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> interrupted = new AtomicReference<>();
        // Both callbacks release the latch, so a wrong path shows up in the param assert rather
        // than as a hang.
        TaskRunner.execute(false, new TaskRunner.TaskCallback("param") {
            @Override
            public Object run(Object param) throws InterruptedException {
                throw new InterruptedException();
            }

            @Override
            public void onResult(Object value) {
                done.countDown();
            }

            @Override
            public void onInterrupted(Object param) {
                interrupted.set(param);
                done.countDown();
            }
        });

        // Returns false if neither callback fires within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("param", interrupted.get());
    }

    @Test
    public void cancellingAQueuedTaskStillReportsItsEnd() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean finished = new AtomicBoolean();
        // With one thread, the first task blocks the pool on release, and the second task stays
        // queued behind it.
        TaskRunner.setPoolSize("cancel-pool", 1);
        TaskRunner.execute("cancel-pool", false, new TaskRunner.TaskCallback() {
            @Override
            public Object run(Object param) throws InterruptedException {
                release.await();
                return null;
            }
        });
        TaskRunner.TaskCallback queued = new TaskRunner.TaskCallback() {
            @Override
            public Object run(Object param) {
                return null;
            }

            @Override
            public void onFinish() {
                finished.set(true);
            }
        };
        TaskRunner.execute("cancel-pool", false, queued);
        // Cancels while the task is still queued. The countDown then frees the blocking task.
        queued.cancel();
        release.countDown();

        // Nothing waits between release and this check, so onFinish is expected to have run by the
        // time cancel returns.
        assertTrue(finished.get());
    }
}
