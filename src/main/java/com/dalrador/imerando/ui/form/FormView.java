/*
 * Every call first checks getView and does nothing when it returns null, so answers that arrive
 * after the screen is released are dropped. In that case getType returns null instead of the TYPE
 * extra.
 */
package com.dalrador.imerando.ui.form;

import com.dalrador.imerando.mvp.WeakViewHolder;

import java.util.List;

/**
 * Hands the interactor's results to the form screen while it is still there.
 */
public class FormView extends WeakViewHolder<FormActivity> {

    public String getType() {
        return getView() == null ? null : getView().getIntent().getStringExtra("TYPE");
    }

    public void showItems(List<FormItem> items) {
        if (getView() == null) return;
        getView().showItems(items);
    }

    public void close(int result) {
        if (getView() == null) return;
        getView().close(result);
    }
}
