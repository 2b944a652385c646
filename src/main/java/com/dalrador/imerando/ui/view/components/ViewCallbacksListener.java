/*
 * Adds a single marble event callback to ActionListener.
 */
package com.dalrador.imerando.ui.view.components;

public interface ViewCallbacksListener extends ActionListener {
    void onMarbleEvent();
}
