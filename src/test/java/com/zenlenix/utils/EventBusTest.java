/*
 * Subscribes a callback for target EVENT_UPDATED through EventCenter and posts an Event with that
 * target to the EventBus singleton. It drives the main looper until the callback fires, then
 * checks the delivered target, payload and delay. The second test only checks that post accepts an
 * enum constant as target.
 */
package com.zenlenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void anEventReachesTheSubscriberOfItsTargetWithItsPayload() throws Exception {
        // The latch and AtomicReference hand the event from whichever thread runs the callback
        // back to the test thread.
        CountDownLatch received = new CountDownLatch(1);
        AtomicReference<EventBus.Event> got = new AtomicReference<>();
        EventCenter.getInstance().subscribe("EVENT_UPDATED", EventBus.makeKey(EventBusTest.class, "observer"), true, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                got.set(event);
                received.countDown();
            }

            @Override
            public void onObserverException(String msg) {
            }
        });

        EventBus.Event event = new EventBus.Event(7L);
        event.target = "EVENT_UPDATED";
        event.topic = System.currentTimeMillis() + "";
        event.payload = "data";
        assertTrue(EventBus.getInstance().post(event));

        // The bus starts its dispatch from the main looper.
        for (int i = 0; i < 100 && received.getCount() > 0; i++) {
            // Up to 100 rounds of running queued main-looper work and then waiting 50 ms give
            // about five seconds before the count check fails.
            shadowOf(Looper.getMainLooper()).idle();
            received.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, received.getCount());
        assertEquals("EVENT_UPDATED", got.get().target);
        assertEquals("data", got.get().payload);
        // The 7 given to the Event constructor arrives unchanged as delay.
        assertEquals(7L, got.get().delay);
    }

    @Test
    public void anEnumKeyIsAccepted() {
        EventBus.Event event = new EventBus.Event(0L);
        // Sets an enum constant rather than a string as the target, checking that post accepts
        // enum keys.
        event.target = Thread.State.NEW;
        event.topic = System.currentTimeMillis() + "";
        assertTrue(EventBus.getInstance().post(event));
    }
}
