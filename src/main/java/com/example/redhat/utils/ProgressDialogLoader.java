/*
 * Shows and hides one app-wide progress dialog kept in a static field. progressDialog_show builds
 * it only when none exists, so while one is open further calls do nothing, even with a new
 * message. progressDialog_dismiss closes the dialog and clears the field, which must happen before
 * a new message can appear.
 */
package com.example.redhat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.redhat.R;

public class ProgressDialogLoader {

    private static AlertDialog alertDialog;

    public static void progressDialog_show(Context context, String msg) {

        try {
            if (alertDialog == null) {

                @SuppressLint("InflateParams") View prompt_background = LayoutInflater.from(context).inflate(R.layout.prompt_dialog_progress_dialog, null);
                TextView tvTitle = prompt_background.findViewById(R.id.title);
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(prompt_background);
                tvTitle.setText(msg);
                // Neither a back press nor an outside touch closes it; only progressDialog_dismiss
                // does.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } catch (Exception ignored) {
            // A dialog that could not be shown is not kept, so the next call builds a new one.
            alertDialog = null;
        }

    }

    public static void progressDialog_dismiss() {

        if (alertDialog != null) {
            if (alertDialog.isShowing()) alertDialog.dismiss();
        }
        alertDialog = null;

    }

}
