/*
 * Provides the query tab. Either the IME search action or the submit image sends the typed text
 * through API.search. On success, the list is rebuilt from the ap_search_result table and shows
 * each row's title and country. Picking a row requests that Appy through the hosting
 * SearchActivity. The list reads the table rather than the list passed to onFinish, so rows
 * already in the table appear as soon as the view is created.
 */
package com.cybevia.core.view.search.query;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevia.appycore.R;
import com.cybevia.core.helper.API;
import com.cybevia.core.model.SearchResult;
import com.cybevia.core.view.SkinnableFragment;
import com.cybevia.core.view.custom.APImageView;
import com.cybevia.core.view.search.SearchActivity;
import com.dravotra.helper.DatabaseHelper;
import com.dravotra.helper.DeviceHelper;
import com.dravotra.helper.StringHelper;
import com.dravotra.widget.TPProgressDialog;

import java.util.ArrayList;

public abstract class SearchByQueryFragment extends Fragment implements AdapterView.OnItemClickListener, SkinnableFragment {

    private EditText queryInput;

    private ListView resultList;

    /**
     * Listener for API.search. It keeps its own progress dialog between onBegin and onFinish,
     * separate from the activity's dialog.
     */
    private API.SearchAppyListener searchWithQueryListener = new API.SearchAppyListener() {
        private TPProgressDialog loadingDialog;

        @Override
        public void onFinish(boolean result, ArrayList<SearchResult> searchResults) {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result) {
                updateResult();
            }
            else {
                // A failed search shows a not-found message and leaves the current list as it is.
                Toast.makeText(getActivity(), StringHelper.get(R.string.e_search_not_found), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBegin() {
            // getActivity is used directly, so the fragment must be attached when the search
            // begins.
            loadingDialog = TPProgressDialog.show(getActivity().getSupportFragmentManager(), StringHelper.get(R.string.m_connecting), null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        queryInput = (EditText) view.findViewById(R.id.lsqb_query);
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByQuery();
                    return true;
                }
                return false;
            }
        });

        resultList = (ListView) view.findViewById(R.id.fsq_list);
        resultList.setOnItemClickListener(this);

        APImageView b = (APImageView) view.findViewById(R.id.lsqb_submit);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByQuery();
            }
        });

        // Fills the list from stored results before any search has run in this view.
        updateResult();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
        // For a SimpleCursorAdapter, id is the row's _id column. It is looked up again as a
        // SearchResult to get its Appy id.
        SearchResult sr = (SearchResult) new SearchResult().findById(id);
        API.getApp(sr.getAppyId(), SearchActivity.getInstance());
    }

    private void updateResult() {
        // Each call opens a new cursor over the whole table.
        Cursor c = DatabaseHelper.getAll("ap_search_result");

        // The mapping is positional: the title goes to lsr_title and the country to lsr_location.
        int[] idMap = {R.id.lsr_title, R.id.lsr_location};
        String[] valueMap = {SearchResult.getColumnTitle(), SearchResult.getColumnCountry()};

        // Flags 0 means no content observer is registered, so the list changes only when this
        // method runs again.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), getRowLayoutResId(), c, valueMap, idMap, 0);
        // The old adapter is captured before setAdapter replaces it, and its cursor is closed only
        // after the swap.
        SimpleCursorAdapter previous = (SimpleCursorAdapter) resultList.getAdapter();
        resultList.setAdapter(adapter);
        // The replaced adapter's cursor is no longer read.
        if (previous != null)
            previous.getCursor().close();
    }

    private void searchByQuery() {
        // The keyboard is hidden before the request. The query is sent as typed, even when empty.
        DeviceHelper.hideKeyboard(getActivity().getWindow());
        String query = queryInput.getText().toString();
        API.search(query, searchWithQueryListener);
    }

    public static Class<?> getClassByTemplate() {
        return T1SearchByQueryFragment.class;
    }

    /**
     * The row layout must contain lsr_title and lsr_location for the mapping in updateResult.
     */
    protected abstract int getRowLayoutResId();
}
