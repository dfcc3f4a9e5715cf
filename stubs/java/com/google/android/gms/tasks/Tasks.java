/*
 * Stand-in for Google Play services' Tasks (not served here): makes the completed tasks of the
 * other stand-ins.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<T>(null, e);
    }
}
