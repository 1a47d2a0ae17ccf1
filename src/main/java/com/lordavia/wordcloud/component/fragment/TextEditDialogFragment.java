/*
 * Shows a dialog for editing a short text, capped at 15 characters and prefilled from the
 * arguments. On OK or Enter it reports the entered text to the listener, tagged with the caller
 * string from the arguments. initViews wires the field, the buttons and the keyboard, and onClick
 * serves both buttons: it hides the keyboard and dismisses in every case.
 */
package com.lordavia.wordcloud.component.fragment;

import app.common.utils.KeyboardUtils;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lordavia.wordclouds.R;

/**
 * 修改文字弹窗
 */
public class TextEditDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private EditText editText;
    private View okButton;
    private String inputText;
    private String caller;


    /**
     * A null originalText marks a new text: onClick passes inputText == null as the last argument
     * to onTextConfirmed.
     */
    public static DialogFragment newInstance(String originalText, String caller) {
        DialogFragment dialogFragment = new TextEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("inputText", originalText);
        bundle.putString("caller", caller);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    protected void initViews(View view) {
        editText = (EditText) view.findViewById(R.id.edit_text);
        inputText = getArguments().getString("inputText");
        editText.setText(inputText);
        // Places the cursor after the prefilled text.
        if(inputText != null){
            editText.setSelection(inputText.length());
        }
        caller = getArguments().getString("caller");
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        KeyboardUtils.showKeyboard(getContext(), editText);

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter confirms like the OK button, once per press: on the key down only.
                // Returning true consumes both events, so no line break is inserted.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        onClick(okButton);
                    }
                    return true;
                }
                return false;
            }
        });
        // Caps the typed or pasted length at 15 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_text_edit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                String inputString = editText.getText().toString();
                if(listener != null && !TextUtils.isEmpty(inputString)) {
                    listener.onTextConfirmed(caller, inputString, inputText == null);
                }
                break;
        }
        KeyboardUtils.hideKeyboard(getContext(), editText);
        dismiss();
    }

    @Override
    public void onStart() {
        // Done in onStart, where the dialog exists, so that touching outside it does not dismiss
        // it.
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
    }
}
