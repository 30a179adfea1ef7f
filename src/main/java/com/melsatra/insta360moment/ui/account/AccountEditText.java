/*
 * Wraps an EditText and a clear button in a FrameLayout inflated from a layout resource. The
 * constructor copies the tag's hint and input type onto the inner field, then hooks up the clear
 * button and a text watcher. Every edit, including one made by the clear button or by setText,
 * refreshes the button and posts an EdittextChangeEvent on the default EventBus. Screens read the
 * trimmed text through getText and lock the field through setEnabled, which also hides the button.
 */
package com.melsatra.insta360moment.ui.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.EdittextChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * An input field of the account screens: one line of text with a clear button. It takes the
 * android:hint and android:inputType of its XML tag. Every text change posts an
 * EdittextChangeEvent with this view's id, so the screen can re-check its buttons.
 */
public class AccountEditText extends FrameLayout {

    /**
     * The TypedArray read in the constructor is indexed by position in this array: index 0 is the
     * hint, index 1 the input type.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private EditText mEditText;
    private ImageView mClear;

    public AccountEditText(Context context) {
        this(context, null);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_account_edit_text, this);
        mEditText = findViewById(R.id.account_edit_text_input);
        mClear = findViewById(R.id.account_edit_text_clear);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = a.getText(0);
            // Without android:inputType in the tag, the field falls back to plain text.
            int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
            a.recycle();
            mEditText.setHint(hint);
            mEditText.setInputType(inputType);
        }
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, so the button hides itself and listeners
                // hear of the change.
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
                // The view's id lets a screen with several fields tell which one changed; the
                // event goes out for every edit, typed or set in code.
                EventBus.getDefault().post(new EdittextChangeEvent(getId()));
            }
        });
        updateClear();
    }

    private void updateClear() {
        // Counts the raw length, spaces included, so a field holding only spaces still shows the
        // button even though getText returns an empty string.
        mClear.setVisibility(isEnabled() && mEditText.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * The text typed, trimmed of spaces at both ends.
     */
    public String getText() {
        return mEditText.getText().toString().trim();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Puts the cursor after the last character.
        mEditText.setSelection(mEditText.length());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        // A disabled field never shows the clear button.
        updateClear();
    }
}
