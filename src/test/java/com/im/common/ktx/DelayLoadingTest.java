package com.im.common.ktx;

import static org.junit.Assert.assertEquals;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayLoadingTest {
    /** A loading is hidden on dismiss even when its delegate is held by nothing else and a GC has run. */
    @Test
    public void dismissHidesAfterGc() {
        List<Boolean> shown = new ArrayList<>();
        DelayLoading loading = new DelayLoading(60_000L, null, (activity, show) -> {
            shown.add(show);
            return Unit.INSTANCE;
        }).start();
        WeakReference<Object> canary = new WeakReference<>(new Object());
        while (canary.get() != null) {
            System.gc();
        }
        loading.dismiss();
        assertEquals(Collections.singletonList(false), shown);
    }
}
