package com.cysatec.event;

/**
 * Forwards onEvent to one listener held statically, so all instances share it.
 */
public class EventDispatcher implements EventListener {

    private static EventDispatcher instance = null;
    public static boolean enabled = true;
    private static EventListener listener;

    public EventListener getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces any earlier listener. Passing null makes onEvent do nothing.
     */
    public void setListener(EventListener listener) {
        EventDispatcher.listener = listener;
    }

    public static synchronized EventDispatcher getInstance() {
        if (instance == null)
            synchronized (EventDispatcher.class) {
                instance = new EventDispatcher();
            }
        return instance;
    }

    @Override
    public void onEvent() {
        EventListener listener = getListener();
        if (listener != null) {
            listener.onEvent();
        }

    }
}
