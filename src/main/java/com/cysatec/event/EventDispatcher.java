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

    // the screen waiting for the code of a WeChat sign-in (the last one registered)
    private static WxBindResultListener wxBindListener;

    public void register(WxBindResultListener listener) {
        EventDispatcher.wxBindListener = listener;
    }

    // hands the sign-in code to the registered screen; false when none waits for it
    public boolean wxBindResult(String code) {
        WxBindResultListener l = wxBindListener;
        if (l == null) {
            return false;
        }
        l.wxBindResultCallback(code);
        return true;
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
