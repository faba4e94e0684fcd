/*
 * Exposes the default EventBus instance, read once when each publisher is created.
 */
package com.ixdarel.android.frame.publisher;

import org.simple.eventbus.EventBus;

public class Publisher {

    protected EventBus mEventBus = EventBus.getDefault();

    /**
     * 获取事件分发总线
     */
    public EventBus getEventBus() {
        return mEventBus;

    }
}
