/*
 * Value holder for one location sample: status, interval, priority, accuracy and speed. The
 * constructor sets every field, and the class has no setters, only package-private getters.
 */
package com.calveria.android.fingerprint;

final class LocationSample {

    private float accuracy;
    private int status;
    private int interval;
    private int priority;
    private float speed;

    private static long[] keys = new long[3];
    static {
        keys[0] = 1843141216L ;
        keys[1] = 622284999L ;
        keys[2] = 1842043173L ;
    }

    /**
     * The argument order differs from the field order. The three ints come first, then accuracy
     * and speed.
     */
    LocationSample(int status, int interval, int priority, float accuracy, float speed) {
        this.status = status;
        this.interval = interval;
        this.priority = priority;
        this.accuracy = accuracy;
        this.speed = speed;
    }

    final float getAccuracy() {
        return accuracy;
    }

    final float getSpeed() {
        return speed;
    }

    final int getPriority() {
        return priority;
    }

    final int getInterval() {
        return interval;
    }

    final int getStatus() {
        return status;
    }

}
