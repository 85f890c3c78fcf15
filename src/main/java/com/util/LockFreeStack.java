/*
 * A stack kept as a linked list whose head is swapped with compareAndSet and no locks. push and
 * pop read the head, prepare the change, and retry until no other thread has moved the head in
 * between. size is a separate counter changed after each successful swap, so under concurrent use
 * it can briefly differ from the list.
 */
package com.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LockFreeStack<T> {
    private AtomicReference<Node<T>> head = new AtomicReference<>();
    private AtomicInteger size = new AtomicInteger();

    public T peek() {
        Node<T> hd = head.get();
        return hd == null ? null : hd.value;
    }

    /**
     * Returns null when empty, so a stored null value can't be told apart from an empty stack;
     * peek behaves the same way.
     */
    public T pop() {
        Node<T> hd, n;
        do {
            hd = head.get();
            if (hd == null) return null;
            n = hd.next;
        } while (!head.compareAndSet(hd, n));
        this.size.decrementAndGet();
        return hd.value;
    }

    public void push(T t) {
        Node<T> n = new Node<>(t), m;
        do {
            m = head.get();
            n.next = m;
        } while (!head.compareAndSet(m, n));
        this.size.incrementAndGet();
    }

    public int size() {
        return this.size.get();
    }

    private static class Node<E> {
        public final E value;
        public Node<E> next;
        public Node(E value) {
            this.value = value;
        }
    }
}
