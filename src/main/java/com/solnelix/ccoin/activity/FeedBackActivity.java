/*
 * Collects free-text feedback and a phone number. A text watcher keeps a character counter out of
 * 200 up to date and enables the submit button only while the content is non-empty. Submitting
 * checks the content again: empty text gives a hint toast, otherwise a success toast is shown and
 * the screen closes. The back icon closes the screen without submitting.
 */
package com.solnelix.ccoin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {

    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.tv_enter)
    TextView tvEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        Init();
    }

    private void Init() {
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);
        titleBarTvTitle.setText(getString(R.string.menu_feedback));


        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // length of the text once this change is applied
                int length = s.length() - count + after;
                // For example, with 5 characters and an edit that replaces 2 of them with 3, the
                // length is 5 - 2 + 3 = 6, shown as "6/200". Because this runs in
                // beforeTextChanged, the counter already shows the new length before the edit is
                // applied.
                tvLeft.setText(length + "/200");
                // The enabled state changes only when the text is edited, so before the first edit
                // it is whatever the layout sets.
                if (length > 0) tvEnter.setEnabled(true);
                else tvEnter.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    linearLayout.requestFocus();
                    linearLayout.findFocus();
                } else {
                    linearLayout.clearFocus();
                }
            }
        });

    }

    @OnClick({R.id.titleBar_iv_left, R.id.tv_enter})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleBar_iv_left:
                finish();
                break;
            case R.id.tv_enter:
                // This guards a tap on the button while the content is empty, since the watcher
                // sets the enabled state only after an edit.
                if (etContent.getText().length() == 0) {
                    Toast.makeText(this, getString(R.string.feedback_toast), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;
        }
    }
}
