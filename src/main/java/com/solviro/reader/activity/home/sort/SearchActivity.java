/*
 * Runs the search screen: a toolbar with a back button, a query field and a clear button sits
 * above a SearchFragment that shows history and results. Every text edit is forwarded to the
 * fragment, which runs the query. The trimmed query is saved to search history when the field is
 * tapped, the clear button is pressed, the result list is touched, or the keyboard's search action
 * fires. The fragment calls back here when a history chip is tapped; putting that name in the
 * field starts another text-change round.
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
import com.solviro.reader.model.service.SearchHistoryService;
import com.solviro.reader.util.StringUtil;

public class SearchActivity extends BaseFragmentActivity
        implements View.OnClickListener,
        TextWatcher,
        TextView.OnEditorActionListener,
        SearchFragment.OnClickSearchHistoryListener,
        SearchFragment.OnlistViewTouchListener{

    private View toolBar;
    private View back;
    private EditText editText;
    private View clearView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_search);
        View v = findViewById(R.id.root);
        // Views are looked up only when root and toolbar exist. The listener setup below
        // dereferences back, editText and clearView, so the layout must provide both containers.
        if (v != null) {
            toolBar = v.findViewById(R.id.toolbar);
            if (toolBar != null) {
                setToolBarHeight(v,toolBar);
                back = toolBar.findViewById(R.id.back_button);
                editText = toolBar.findViewById(R.id.edit_text);
                clearView = toolBar.findViewById(R.id.button);
            }
        }

        back.setOnClickListener(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // After recreation the fragment manager may already hold a restored SearchFragment, so a
        // second copy is added only when none is found. The listeners are set on whichever
        // instance is used, because they live in plain fields that a restored instance does not
        // have.
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_frame);
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_frame, searchFragment).commitAllowingStateLoss();
        }
        searchFragment.setOnClickSearchHistoryListener(this);
        searchFragment.setOnlistViewTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.button) {
            // The text is saved before it is cleared, so the query being erased still ends up in
            // history.
            saveSearchHistory();
            editText.setText("");
        } else if (v.getId() == R.id.edit_text) {
            saveSearchHistory();
        }
    }

    private void saveSearchHistory(){
        // Trimmed first, so " abc " is stored as "abc".
        String searchStr = editText.getText().toString().trim();
        if (StringUtil.strNotNull(searchStr)) {
            SearchHistoryService.addOrUpdateSearchHistory(searchStr);
            // Rebuilds the history chips so the new or moved entry appears at once.
            searchFragment.loadSearchHistory();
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
        // The fragment receives the untrimmed text. An empty string makes it clear results and
        // show history again.
        searchFragment.textChange(s.toString());
        System.out.println("---->afterTextChanged="+s.toString());
        // The clear button is shown only while the field has text.
        clearView.setVisibility(StringUtil.strNotNull(s.toString())?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment gets the first chance at the back key. If it reports the key as
            // consumed, the activity does not finish.
            if (searchFragment != null && searchFragment.onBack())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private SearchFragment searchFragment;
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions fall through to false, leaving them to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchStr = v.getText().toString().trim();
            clearView.setVisibility(StringUtil.strNotNull(searchStr)?View.VISIBLE:View.INVISIBLE);
            if (!StringUtil.strIsNull(searchStr)) {
                // Re-runs the query with the trimmed text, then records it in history.
                searchFragment.textChange(searchStr);
                SearchHistoryService.addOrUpdateSearchHistory(searchStr);
                searchFragment.loadSearchHistory();
                return true;
            }
        }
        return false;
    }

    @Override
    public void clickSearchHistory(String searchName) {
        if(editText!=null){
            // setText fires afterTextChanged, which forwards the chip's name to the fragment as a
            // new query.
            editText.setText(searchName);
        }
    }

    @Override
    public void touchListView() {
        // Touching or scrolling the result list counts as committing the current query to history.
        saveSearchHistory();
    }
}
