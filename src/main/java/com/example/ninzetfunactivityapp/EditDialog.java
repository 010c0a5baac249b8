/*
 * A dialog built from the lable_setup_editdialog layout. Callers store the title, button texts and
 * listeners before the dialog is first created. onCreate copies the stored texts onto the views
 * and wires the buttons, so a text stored after that point does not reach views that already
 * exist. Yes hands the field's current text to its listener. Neither button dismisses the dialog,
 * so listeners must do that themselves.
 */
package com.example.ninzetfunactivityapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog with a title, one text field and yes / no buttons; yes hands the field's text on.
 */
public class EditDialog extends Dialog {
    /**
     * A null text leaves the text from the layout in place.
     */
    private String titleStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public EditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lable_setup_editdialog);

        TextView title = findViewById(R.id.title);
        final EditText editText = findViewById(R.id.et_phone);
        Button yes = findViewById(R.id.yes);
        Button no = findViewById(R.id.no);
        if (titleStr != null) {
            title.setText(titleStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, the click does nothing.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick(editText.getText().toString());
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * This overloads Dialog.setTitle with a String parameter and only stores the text, which
     * onCreate applies.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    //按钮文字为空时保留布局中的文字
    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        if (str != null && !str.isEmpty()) {
            yesStr = str;
        }
        yesOnclickListener = listener;
    }

    /**
     * This follows the same rule as yes: a null or empty text keeps the earlier one, but the
     * listener is always replaced, even by null.
     */
    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        if (str != null && !str.isEmpty()) {
            noStr = str;
        }
        noOnclickListener = listener;
    }

    public interface onYesOnclickListener {
        void onYesClick(String str);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
