/*
 * Hosts a search toolbar above a SortListFrame fragment and passes each edit of the search box,
 * and each keyboard search action, to the fragment's textChange. The fragment then swaps between
 * the category list and search results. The clear button only empties the box, so the reset runs
 * through afterTextChanged like any other edit. The back key goes to the fragment's onBack first.
 */
package com.solviro.reader.activity.home.sort;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.StringUtil;

public class SortActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private View toolBar;
    private View back;
    private EditText editText;
    private View clearView;

    private SortListFrame sortFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_sort);
        View rootView = findViewById(R.id.root);
        if (rootView != null) {
            toolBar = rootView.findViewById(R.id.toolbar);
            if (toolBar != null) {
                setToolBarHeight(rootView, toolBar);
                back = toolBar.findViewById(R.id.back_button);
                editText = (EditText) toolBar.findViewById(R.id.edit_text);
                clearView = toolBar.findViewById(R.id.button);
            }
        }
        // After the activity is recreated the fragment manager may already hold the fragment, so
        // it is reused instead of a second copy being added to the same container.
        sortFrame = (SortListFrame) getSupportFragmentManager().findFragmentById(R.id.sort_frame);
        if (sortFrame == null) {
            sortFrame = new SortListFrame();
            getSupportFragmentManager().beginTransaction().add(R.id.sort_frame, sortFrame).commitAllowingStateLoss();
        }
        // The listeners below rely on the root and toolbar views being found, since back, editText
        // and clearView are only assigned inside those checks.
        back.setOnClickListener(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        popupInputMethodWindow(600);
        clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            hideKeybord();
            finish();
        } else if (v.getId() == R.id.button) {
            // Emptying the text fires afterTextChanged with "", which returns the fragment to the
            // category list and hides this button.
            editText.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on every keystroke, so each edit starts a fresh search; the fragment cancels
        // the previous one.
        sortFrame.textChange(s.toString());
        clearView.setVisibility(StringUtil.strNotNull(s.toString()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit order matters: the fragment gets the back key first, and the default
        // handling runs only if it returns false.
        return (keyCode == KeyEvent.KEYCODE_BACK && sortFrame != null && sortFrame.onBack()) || super.onKeyDown(keyCode, event);
    }

    /*
     * 输入法搜索事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 搜索事件
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Unlike afterTextChanged, the text is trimmed here, so a box holding only spaces
            // sends "" and brings back the category list.
            String key = v.getText().toString().trim();
            sortFrame.textChange(key);
            clearView.setVisibility(StringUtil.strNotNull(key) ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        return false;
    }

}
