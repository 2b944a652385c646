/*
 * Response whose payload object nests a list of FormItem entries under the key form, so callers
 * read payload.form.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.ui.form.FormItem;

import java.util.List;

public class FormResponse extends BaseResponse {

    @SerializedName("payload")
    public FormPayload payload;

    public static class FormPayload {
        @SerializedName("form")
        public List<FormItem> form;
    }

}
