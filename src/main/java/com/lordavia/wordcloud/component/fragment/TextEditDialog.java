/*
 * Edits one short line of text in a dialog and reports it with the caller's name through the base
 * dialog's callback. initViews fills the field from the arguments, shows the keyboard and makes
 * Enter act as OK; onClick reports non-empty text on OK, and on either button hides the keyboard
 * and dismisses.
 */
package com.lordavia.wordcloud.component.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lordavia.util.KeyboardUtils;
import com.lordavia.wordcloud.R;

/**
 * 文本编辑输入框
 */
public class TextEditDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText editText;
    private View okButton;
    private String initialText;
    private String callerName;

    /**
     * A null initial text later marks the result as new in onTextConfirmed.
     */
    public static DialogFragment newInstance(String initialText, String caller) {
        DialogFragment fragment = new TextEditDialog();

        Bundle bundle = new Bundle();
        bundle.putString("inputText", initialText);
        bundle.putString("caller", caller);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_text_edit;
    }

    @Override
    protected void initViews(View rootView) {
        editText = (EditText) rootView.findViewById(R.id.edit_text);
        initialText = getArguments().getString("inputText");
        editText.setText(initialText);
        // Puts the cursor after any initial text.
        if (initialText != null) {
            editText.setSelection(initialText.length());
        }

        callerName = getArguments().getString("caller");
        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);


        KeyboardUtils.showKeyboard(getContext(), editText);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 回车等同于点击确定
                    // Only the key down confirms, so one press sends the text once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onClick(okButton);
                    }
                    // Consuming both Enter events keeps a newline out of the field.
                    result = true;
                }

                return result;
            }
        });

        // Input is capped at 15 characters, whether typed or pasted.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            String text = editText.getText().toString();
            if (callback != null && !TextUtils.isEmpty(text)) {
                // The third argument is true when the dialog opened with no initial text, even if
                // text was typed later. Empty text is not reported, but the dialog still closes.
                callback.onTextConfirmed(callerName, text, initialText == null);
            }
        }

        // 隐藏键盘
        KeyboardUtils.hideKeyboard(getContext(), editText);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);

    }
}
