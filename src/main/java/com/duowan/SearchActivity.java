/*
 * Search screen with a native search bar above a React Native "Search" fragment. The back button
 * closes it, while the search button, the keyboard search action and clearing the text each call
 * search. search hides the keyboard and sends the typed keyword and the search type to the
 * fragment as new launch options. setHint and setKeyword let other code change the bar; the hint
 * is remembered so it can be reapplied whenever the field is emptied.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.api.ApiConfig;
import com.duowan.dwcr.R;
import com.duowan.react.ReactActivity;

public class SearchActivity extends ReactActivity implements View.OnClickListener {
    private AppReactFragment reactFragment;
    private EditText searchEditText;
    private String hint;
    private int searchType;

    /**
     * Opens the screen with the given search type; onCreate reads it back with 0 as the default.
     */
    public static void start(Context context, int searchType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("searchType", searchType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_search);

        searchType = getIntent().getIntExtra("searchType", 0);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field reruns the search with an empty keyword and restores the
                // stored hint.
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    search();
                    setHint(hint);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        // After re-creation the fragment manager has already restored the fragment, so it is
        // looked up instead of adding a second copy.
        if (savedInstanceState != null) {
            reactFragment = (AppReactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            Bundle bundle = new Bundle();
            // The fragment receives the API base URL and API version as host and appId.
            bundle.putString("host", ApiConfig.baseUrl);
            bundle.putInt("appId", ApiConfig.apiVersion);
            reactFragment = AppReactFragment.newInstance("Search", bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, reactFragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        searchEditText.setHint(hint);
    }

    public void setKeyword(String keyword) {
        searchEditText.setText(keyword);
        // Puts the cursor at the end of the new text before searching.
        searchEditText.setSelection(searchEditText.length());
        search();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard with.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void search() {
        String kw = searchEditText.getText().toString();
        hideKeyboard();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", kw);
        bundle.putInt("searchType", searchType);
        reactFragment.onNewLaunchOptions(bundle);
    }
}
