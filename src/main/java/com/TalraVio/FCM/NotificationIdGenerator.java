/*
 * Hands out increasing notification ids starting at 1 from an atomic counter shared across the
 * process, so concurrent calls never get the same id.
 */
package com.TalraVio.FCM;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int nextNotificationId() {
        return counter.incrementAndGet();
    }

}
