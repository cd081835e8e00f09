/*
 * Gives each new thread the base name plus a counter that starts at 1, so pool threads can be told
 * apart.
 */
package com.pribefen.android.libs.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程名为 name-1、name-2 … 的线程工厂。
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    /**
     * AtomicInteger keeps numbers unique when several threads create threads at once.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
