package com.welsaza.streaming;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.g1_2;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class a_2 implements h_2 {
    /**
     * Bounded at 1000 samples; put blocks while the queue is full.
     */
    protected BlockingQueue<f_2> a = new ArrayBlockingQueue<f_2>(1000);
    /**
     * Keyed by runtime class, so at most one box per concrete class; adding another of the same
     * class replaces it.
     */
    protected HashMap<Class<? extends i_2>, i_2> d = new HashMap<Class<? extends i_2> , i_2>();
    protected g1_2 b;
    protected SampleDescriptionBox c;

    public a_2() {
        b = new g1_2();
        b.w(1L);
    }

    @Override
    public void b(i_2 box) {
        d.put(box.getClass(), box);
    }

    @Override
    public void e(Class<? extends i_2> clazz) {
        d.remove(clazz);
    }

    @Override
    public <T extends i_2> T f(Class<T> clazz) {
        // Exact-class lookup: subclasses of clazz are not found, and an absent class gives null.
        return (T) d.get(clazz);
    }


    @Override
    public BlockingQueue<f_2> getSamples() {
        return a;
    }

    @Override
    public g1_2 c() {
        return b;
    }

    @Override
    public SampleDescriptionBox getSampleDescriptionBox() {
        return c;
    }

    @Override
    public boolean d() {
        return false;
    }
}
