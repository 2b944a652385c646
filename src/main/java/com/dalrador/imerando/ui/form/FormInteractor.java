/*
 * Fetches the form named by the screen's TYPE extra, shows its items, and then posts the chosen
 * item back. start must run before send, because send stamps the item with the type that start
 * read. A failed load closes the screen as cancelled, while a submit closes it as OK whatever the
 * server answers.
 */
package com.dalrador.imerando.ui.form;

import android.app.Activity;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.FormResponse;
import com.dalrador.imerando.mvp.Presenter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the form of the screen's type and submits the chosen answer. Any error finishes the
 * screen, so the caller moves on.
 */
public class FormInteractor extends Presenter<Void> {

    public FormView formView;
    private ImerandoApp app = ImerandoApp.instance;
    private String type;

    @Override
    public void start() {
        // type stays null if the screen is already gone, because getType reads through the weak
        // holder.
        type = formView.getType();
        app.apiClient.getForm(type, new ApiClient.ApiCallback<FormResponse>() {
            @Override
            public void onSuccess(FormResponse response) {
                // A missing payload or form is shown as an empty list, which leaves no buttons to
                // choose from.
                formView.showItems(response.payload == null || response.payload.form == null
                        ? new ArrayList<FormItem>() : response.payload.form);
            }

            @Override
            public void onHttpError(int status, ErrorResponse error) {
                formView.close(Activity.RESULT_CANCELED);
            }

            @Override
            public void onNetworkError(IOException error) {
                formView.close(Activity.RESULT_CANCELED);
            }
        });
    }

    /**
     * Does nothing without a chosen item.
     */
    public void send(FormItem item) {
        if (item == null) {
            return;
        }
        // The type read in start overwrites whatever the item carried, so the item always posts
        // under this screen's form.
        item.type = type;
        app.apiClient.submitForm(item, new ApiClient.ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                formView.close(Activity.RESULT_OK);
            }

            @Override
            public void onHttpError(int status, ErrorResponse error) {
                formView.close(Activity.RESULT_OK);
            }

            @Override
            public void onNetworkError(IOException error) {
                formView.close(Activity.RESULT_OK);
            }
        });
    }
}
