/*
 * Declares a single no-argument callback for signalling a user action.
 */
package com.dalrador.imerando.ui.view.components;

public interface ActionListener {
    void onAction();
}
