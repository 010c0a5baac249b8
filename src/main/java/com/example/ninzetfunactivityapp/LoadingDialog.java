/*
 * Builds a Dialog around the loading_dialog layout, starts dialog_load_animation on its image and
 * sets msg as its text. The caller shows it and dismisses it.
 */
package com.example.ninzetfunactivityapp;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A cancelable dialog with a turning image and a message.
 */
public class LoadingDialog {

    public static Dialog createLoading(Context context, String msg) {
        // Inflating with a null parent drops the layout root's layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ImageView img = view.findViewById(R.id.img);
        TextView tip = view.findViewById(R.id.tip);
        // The animation starts when the dialog is built, before it is shown.
        img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_load_animation));
        tip.setText(msg);

        Dialog dialog = new Dialog(context);
        // The feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // This lets the back key cancel the dialog.
        dialog.setCancelable(true);
        return dialog;
    }
}
