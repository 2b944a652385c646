/*
 * Supplies the suggestion list a marble fragment pages through.
 */
package com.dalrador.imerando.ui.view.components;

import com.dalrador.imerando.ui.model.Suggestion;

import java.util.List;

public interface MarbleListProvider {
    public List<Suggestion> getMarbles();
}
