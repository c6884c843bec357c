package com.selrelor.secureid.search;

import android.app.Application;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.callbacks.Identifiable;
import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.callbacks.SearchResultItem;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GlobalSearchViewModel extends AndroidViewModel {

    static final String TAG = "glbl_srch: " + GlobalSearchViewModel.class.getSimpleName();

    // Used to store the SearchCategory config for each data type
    final Map<Identifiable, SearchCategory> searchConfigs = new HashMap<>();
    // Used to track the list of data types to be searched for
    final List<Identifiable> dataTypes = new ArrayList<>();

    // Used to holds the search results grouped by DataType
    final Map<Identifiable, List<SearchResultItem>> results = new HashMap<>();

    // Message shown when there are no results (null while there are results)
    final MutableLiveData<String> emptyMessage = new MutableLiveData<>();

    // Loading state, cleared once a result item is selected
    final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(true);

    // Searching state, cleared once results are published
    final MutableLiveData<Boolean> isSearching = new MutableLiveData<>(false);

    final SearchResultViewHolder.ItemSelectedListener resultSelectedListener =
            (identifiable, itemId) -> onResultItemSelected(identifiable, itemId);

    final MutableLiveData<Boolean> refreshRequired = new MutableLiveData<>();

    /*
     * Buffers the search results per DataType until results from enough data types have
     * arrived; they are then copied into the 'results' map and a refresh is posted.
     */
    private final Map<Identifiable, List<SearchResultItem>> pendingResults = new HashMap<>();


    /*
     * The latest searched query. Result callbacks for any other query are ignored.
     */
    String query = "";

    CountDownTimer debounceTimer = null;


    public GlobalSearchViewModel(Application application) {
        super(application);
        // Data types are loaded first; with the initial empty query the following update posts an
        // empty string.
        loadSearchConfigs();
        updateEmptyMessage();
    }


    final void cancelDebounce() {
        if (debounceTimer != null) {
            debounceTimer.cancel();
            // Nulled so cancelDebounce does nothing until a new timer is assigned.
            debounceTimer = null;
        }
    }


    final void search(String query) {
        this.query = query;
        pendingResults.clear();

        // Data types without a config or fetcher are skipped, so they never add a pending entry,
        // yet they still count in dataTypes.size().
        for (Identifiable identifiable : dataTypes) {
            SearchCategory searchCategory = searchConfigs.get(identifiable);
            if (searchCategory == null || searchCategory.getSearchDataFetcher() == null) {
                continue;
            }

            searchCategory.getSearchDataFetcher().searchForQuery(query,
                    (q, res, e) -> onSearchResult(searchCategory, q, res, e));
        }
    }


    private void onSearchResult(
            SearchCategory searchCategory, String query, List<SearchResultItem> res, Exception e) {

        Logger.d(TAG,
                "searchForQuery q: " + query
                        + " type: " + searchCategory.getDataType()
                        + " res: " + (res == null ? "null" : res.size()));

        // TextUtils.equals is null-safe; a callback for any query other than the latest is dropped
        // before it can touch pendingResults.
        if (!TextUtils.equals(query, this.query)) {
            // Results are for old query, ignore them.
            Logger.e(TAG, "result callback for old query"
                    + " old: " + query + " new: " + this.query);
            return;
        }

        if (e != null) {
            e.printStackTrace();
        }

        // A null list, such as after an error, is stored as empty so the data type still counts as
        // having answered.
        pendingResults.put(searchCategory.getDataType(), res != null ? res : new ArrayList<>());

        // Publishing starts once all but one data type have answered. With 4 data types, the 3rd
        // answer clears 'results' and copies the 3 pending lists; the 4th answer keeps them, adds
        // its own list and empties the buffer. With one data type the first answer publishes at
        // once.
        if (pendingResults.size() >= dataTypes.size() - 1) {
            // Posts only when the flag is set, so no redundant update reaches observers.
            if (isSearching.getValue() != null && isSearching.getValue()) {
                isSearching.postValue(false);
            }

            // Old results are dropped unless the results of every data type are pending
            if (pendingResults.size() != dataTypes.size()) {
                results.clear();
            }

            publishPendingResults();
            // Once every data type has answered, the pending items are no longer needed
            if (pendingResults.size() == dataTypes.size()) {
                pendingResults.clear();
            }
        }
    }


    final void clearResults() {
        results.clear();
        pendingResults.clear();
        refreshRequired.postValue(true);
    }


    final void notifyRefresh() {
        refreshRequired.postValue(true);
    }


    private void publishPendingResults() {
        results.putAll(pendingResults);
        notifyRefresh();
        updateEmptyMessage();
    }


    final void updateEmptyMessage() {
        boolean empty = results.isEmpty();
        if (!empty) {
            // The flag ends false at the first data type that has items; every other pass sets it
            // true, so it stays true only when no listed data type has any.
            for (Identifiable id : dataTypes) {
                final List<SearchResultItem> l = results.get(id);
                if (l != null && !l.isEmpty()) {
                    empty = false;
                    break;
                }
                empty = true;
            }
        }

        final String message;
        if (empty) {
            // An empty query posts an empty string rather than null, so nothing is shown before a
            // search is made.
            message = TextUtils.isEmpty(query) ? "" :
                    getApplication().getResources().getString(R.string.global_search_empty_msg);
        } else {
            message = null;
        }

        emptyMessage.postValue(message);
    }


    // Loads the data types to search and the search config of each of them
    private void loadSearchConfigs() {
        List<Identifiable> avlSearchDts = SearchConfigProvider.getInstance().getDataTypesToSearch();
        dataTypes.clear();
        dataTypes.addAll(avlSearchDts);

        searchConfigs.clear();
        for (Identifiable id : dataTypes) {
            SearchCategory config = SearchConfigProvider.getInstance().getSearchConfigForDataType(id);
            if (config != null) {
                searchConfigs.put(id, config);
            }
        }
    }



    private void onResultItemSelected(Identifiable dt, String itemId) {
        Logger.d(TAG, "onSearchResultItemSelected type: " + dt + " id: " + itemId);

        isLoading.postValue(false);

        JSONArray recents;
        try {
            recents = RecentSearchStore.getInstance().loadRecents(dt);
        } catch (JSONException e) {
            e.printStackTrace();
            recents = null;
        }

        final JSONArray savedSearches =  recents != null ? recents : new JSONArray();
        // Add item to saved searches
        savedSearches.put(itemId);

        // Save selected item to recents
        RecentSearchStore.saveRecents(dt, savedSearches);
    }

}
