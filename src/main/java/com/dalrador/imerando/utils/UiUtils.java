/*
 * Hands out view ids from a shared counter and builds alert dialogs in the app's dialog style.
 */
package com.dalrador.imerando.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalrador.imerando.R;

import java.util.concurrent.atomic.AtomicInteger;

public class UiUtils {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Returns the counter's current value and advances it with compare-and-set, retrying if
     * another thread moved it first. Ids stay between 1 and 0x00FFFFFF: at 0x00FFFFFF that value
     * is returned and the counter resets to 1. This keeps them clear of resource ids, whose top
     * byte is nonzero.
     */
    public static int generateViewId() {
        while (true) {
            int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        // The dialog cannot be cancelled with back or an outside tap, so OK is the only way to
        // close it.
        builder.setMessage(message).setTitle("Sorry").setCancelable(false).setPositiveButton("OK", onClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showConfirmDialog(final Context context, final String title, final String msg, final String posBtn, final String negBtn, final DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        // Both buttons share one listener, which tells them apart by its which argument.
        confirmDialog.setMessage(msg)
                .setTitle(title)
                .setPositiveButton(posBtn, onClick)
                .setNegativeButton(negBtn, onClick)
                .show();
    }
}
