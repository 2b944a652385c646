/*
 * Shows the answers of one form as radio buttons and passes the checked one to the presenter,
 * which the app's presenter factory binds in onCreate. The progress indicator stays up until the
 * items arrive through showItems. close ends the screen with a result code for whoever started it.
 */
package com.dalrador.imerando.ui.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.mvp.PresenterActivity;
import com.dalrador.imerando.utils.UiUtils;

import java.util.List;

/**
 * Asks why a game ended (the "TYPE" extra names the form) and sends the chosen answer. Swiping up
 * skips it.
 */
public class FormActivity extends PresenterActivity<FormInteractor> {

    private ImerandoApp app = ImerandoApp.instance;
    private RadioGroup itemsGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        app.presenterFactory.bind(this);

        itemsGroup = findViewById(R.id.form_items_group);
        findViewById(R.id.form_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, getCheckedRadioButtonId returns -1 and no view is found,
                // so null is sent and send ignores it.
                View checked = itemsGroup.findViewById(itemsGroup.getCheckedRadioButtonId());
                presenter.send(checked == null ? null : (FormItem) checked.getTag());
            }
        });
        showProgress();
    }

    public void showItems(List<FormItem> items) {
        hideProgress();
        for (FormItem item : items) {
            RadioButton button = new RadioButton(this);
            // Each button gets its own generated id so the RadioGroup can keep a single selection
            // and the checked id resolves back to this view; the item travels along as the tag.
            button.setId(UiUtils.generateViewId());
            button.setText(item.text);
            button.setTag(item);
            itemsGroup.addView(button);
        }
    }

    public void close(int result) {
        setResult(result);
        finish();
    }

    @Override
    protected void onSwipeUp() {
        close(Activity.RESULT_CANCELED);
    }
}
