/*
 * One no-argument callback; EventDispatcher forwards its onEvent calls here.
 */
package com.cysatec.event;

public interface EventListener {
    void onEvent();
}
