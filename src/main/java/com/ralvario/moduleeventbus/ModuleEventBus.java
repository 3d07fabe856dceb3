/*
 * A process-wide singleton that records each object whose class declares a method or field marked
 * @ModuleEvent. register is synchronized, so calls from several threads change the list one at a
 * time.
 */
package com.ralvario.moduleeventbus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the subscribers that carry @ModuleEvent members.
 */
public class ModuleEventBus {

    private static final ModuleEventBus instance = new ModuleEventBus();
    private final List<Object> subscribers = new ArrayList<>();

    public static ModuleEventBus getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // getDeclaredMethods and getDeclaredFields see only members declared by the subscriber's
        // own class, not inherited ones. The contains check keeps each subscriber in the list
        // once.
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(ModuleEvent.class) && !subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
        for (Field field : subscriber.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ModuleEvent.class) && !subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }
}
