/*
 * Stand-in for the AndroidEventBus library (org.simple.eventbus), which no registry reachable here
 * serves. An event reaches every registered method annotated with @Subscriber whose tag is the
 * post's and whose one parameter accepts the event, on the posting thread. Sticky events are kept
 * per type and tag and handed to objects registered with registerSticky.
 */
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus sDefault = new EventBus();

    /** Registered objects with their subscriber methods, in registration order. */
    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<Object, List<Method>>();

    private final Map<String, Object> mStickyEvents = new HashMap<String, Object>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        if (mSubscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        mSubscribers.put(subscriber, methods);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Map.Entry<String, Object>> sticky;
        synchronized (this) {
            sticky = new ArrayList<Map.Entry<String, Object>>(mStickyEvents.entrySet());
        }
        for (Map.Entry<String, Object> entry : sticky) {
            String tag = entry.getKey().substring(entry.getKey().indexOf('#') + 1);
            deliver(subscriber, entry.getValue(), tag);
        }
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        List<Object> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<Object>(mSubscribers.keySet());
        }
        for (Object subscriber : subscribers) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event, String tag) {
        synchronized (this) {
            mStickyEvents.put(event.getClass().getName() + "#" + tag, event);
        }
        post(event, tag);
    }

    public synchronized void removeStickyEvent(Class<?> type, String tag) {
        mStickyEvents.remove(type.getName() + "#" + tag);
    }

    private void deliver(Object subscriber, Object event, String tag) {
        List<Method> methods;
        synchronized (this) {
            methods = mSubscribers.get(subscriber);
        }
        if (methods == null || event == null) {
            return;
        }
        for (Method method : methods) {
            if (method.getAnnotation(Subscriber.class).tag().equals(tag)
                    && wrap(method.getParameterTypes()[0]).isInstance(event)) {
                try {
                    // Each matching method is invoked at once on whatever thread called post or
                    // registerSticky. The AndroidEventBus library instead honours the Subscriber
                    // mode, which by default moves delivery to the Android main thread, so code
                    // relying on that hop behaves differently here.
                    method.invoke(subscriber, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                }
            }
        }
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
