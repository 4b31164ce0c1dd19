package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface that Fresco 0.9.0 uses and SDK 35 no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
