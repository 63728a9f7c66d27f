/*
 * Runs a keyword search against the server and shows the results, and lets a logged-in user mark
 * or unmark each result as a favourite. A search starts from the keyboard's search action once
 * validateKeyword accepts the text. performSearch posts it, and onResponse parses the reply into
 * CommentDetail objects and rebuilds the list with a new SearchAdapter. Row positions arrive
 * through onDetailAt and favourite toggles through onDetailChanged, which leads to a FAV_UNFAV
 * request. onActivityResult uses the recorded selectedPosition to put an edited item back into
 * results.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.adapters.SearchAdapter;
import com.TalraVio.listener.DetailChangeListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity is to display search results.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        IndexedDetailListener, DetailChangeListener, ResponseListener {

    /**
     * Recreated on every SEARCH reply by setupResultList; onActivityResult notifies whichever
     * instance is current.
     */
    SearchAdapter resultAdapter;
    /**
     * Replaced by a new list on each SEARCH reply. The adapter holds that list, so a set() in
     * onActivityResult shows up after notifyDataSetChanged.
     */
    private ArrayList<CommentDetail> results = new ArrayList<>();
    private RecyclerView resultsList;
    private Context context;
    private EditText searchInput;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ImageView backButton, emptyView;
    private RelativeLayout rootLayout;
    /**
     * Stays -1 until onDetailAt records a row.
     */
    private int selectedPosition = -1;
    private TextView cancelButton;

    @Override
    public void onDetailAt(int position, CommentDetail detail) {
        // Only records the index; onActivityResult reads it later.
        selectedPosition = position;
    }

    @Override
    public void onDetailChanged(CommentDetail detail) {
        // Toggle requests go through the login check in toggleFavorite.
        toggleFavorite(detail);
    }

    private void toggleFavorite(CommentDetail detail) {
        // Guests get the simple login popup and no request is sent.
        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
            sendFavoriteRequest(detail);
        } else {
            AppUtils.showSimpleLoginPopup(context);
        }
    }

    /**
     * A source type of "newsfeed", trimmed and in any case (for example " NewsFeed "), goes to
     * newsfeed_fav_unfav; any other type goes to fav_unfav. Credentials are added unconditionally
     * because toggleFavorite has already checked the login flag. No dialog is shown for this
     * request.
     */
    private void sendFavoriteRequest(CommentDetail detail) {
        // check if network is available
        if (AppUtils.isNetworkConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", detail.getMediaId());
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

            RequestManager.getInstance(getApplicationContext()).postRequest(
                    RequestManager.ApiAction.FAV_UNFAV,
                    UrlBuilder.buildUrl(detail.getSourceType().trim().equalsIgnoreCase("newsfeed") ? "newsfeed_fav_unfav" : "fav_unfav"),
                    params);
        } else {
            Snackbar.make(rootLayout, context.getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void initContext() {
        context = this;
    }

    /**
     * Also constructs the progress dialog, which setupProgressDialog configures next. Failures are
     * only printed.
     */
    private void bindViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            backButton = (ImageView) findViewById(R.id.iv_back);
            emptyView = (ImageView) findViewById(R.id.iv_empty_view);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);

            searchInput = (EditText) findViewById(R.id.et_search_keyword);
            resultsList = (RecyclerView) findViewById(R.id.rv_search_items);
            cancelButton = (TextView) findViewById(R.id.tv_cancel);

            progressDialog = new ProgressDialog(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupProgressDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    /**
     * Both views route to onClick, which tells them apart by id.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setupSearchAction() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for the search action even when validation fails, so the action
                // counts as handled either way. Other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (validateKeyword()) {
                        // searching
                        performSearch();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Both actions share onResponse, which handles them by checking the action.
     */
    private void registerListeners() {
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.SEARCH, this);

        // Registering for favorite responses
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
    }

    /**
     * Line breaks are stripped from the keyword, so "red\ncar" becomes "redcar", but spaces are
     * kept. The keyboard path validates first, but the status "4" retry in onResponse calls this
     * directly.
     */
    private void performSearch() {
        // first check if network connection is available
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            // removing any line break characters
            params.put("keyword", this.searchInput.getText().toString().replace("\n", "").replace("\r", ""));
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }

            RequestManager.getInstance(getApplicationContext()).postRequest(
                    RequestManager.ApiAction.SEARCH,
                    UrlBuilder.buildUrl("search"),
                    params);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after every parsed SEARCH reply, success or failure, so an empty result list replaces
     * the old one. This activity is passed in with results, which is how rows reach onDetailAt and
     * onDetailChanged.
     */
    private void setupResultList() {
        resultsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context.getApplicationContext());
        resultsList.setLayoutManager(layoutManager);

        resultAdapter = new SearchAdapter(this, results, this, this);
        resultsList.setAdapter(resultAdapter);
    }

    private boolean validateKeyword() {
        // Rejects input that is empty after trimming, such as "   ". It shows the validation
        // message and puts focus back in the field.
        if (this.searchInput.getText().toString().trim().equalsIgnoreCase("")) {
            MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_keyword), 2, false);
            this.searchInput.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // Also hides the keyboard, so a failed request leaves the screen in the same state as a
        // completed one.
        progressDialog.dismiss();
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        // The dialog and keyboard are handled for every action. FAV_UNFAV replies get nothing
        // beyond this.
        progressDialog.dismiss();
        AppUtils.hideKeyboard(this);
        if (action.equals(RequestManager.ApiAction.SEARCH)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                // parsing JSON response.
                JSONObject jsonObject = new JSONObject(response).optJSONObject("data");
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("msg");
                // clearing results list, if any
                results = new ArrayList<>();
                // Reset on each reply, but made visible only in the plain failure branch below. On
                // success the view is hidden.
                emptyView.setImageResource(R.drawable.img_no_data);

                if (status.equals("1")) {
                    // hiding empty view.
                    emptyView.setVisibility(View.GONE);
                    Log.e("VolleySingleton", "Status Message " + status);
                    // preparing Search details.
                    JSONObject jsonDetails = jsonObject.optJSONObject("details");
                    // preparing Search result array.
                    JSONArray jArray = jsonDetails.optJSONArray("responce");

                    // A success reply without this array leaves results empty, so the list is
                    // blank and the empty image stays hidden.
                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject detailJson = jArray.optJSONObject(i);
                            // creating search result object.
                            CommentDetail resultDetail = new CommentDetail();
                            resultDetail.setMediaId(detailJson.optString("id"));
                            resultDetail.setUserId(detailJson.optString("user_id"));
                            resultDetail.setOutletId(detailJson.optString("outlet_id"));
                            resultDetail.setSubOutletId(detailJson.optString("sub_outlet_id"));
                            resultDetail.setOtherSubOutlet(detailJson.optString("other_sub_outlet"));
                            resultDetail.setMediaType(detailJson.optString("media_type"));
                            resultDetail.setFormat(detailJson.optString("format"));
                            resultDetail.setTitle(detailJson.optString("title"));
                            resultDetail.setMediaSlug(detailJson.optString("media_slug"));
                            resultDetail.setDescription(detailJson.optString("description"));
                            resultDetail.setThumbnailUrl(detailJson.optString("thumb_image"));
                            resultDetail.setLargeImage(detailJson.optString("large_image"));
                            resultDetail.setMediaName(detailJson.optString("media_name"));
                            resultDetail.setDuration(detailJson.optString("duration"));
                            resultDetail.setTags(detailJson.optString("tags"));
                            resultDetail.setStance(detailJson.optString("stance"));
                            resultDetail.setStatus(detailJson.optString("status"));
                            resultDetail.setSourceType(detailJson.optString("type"));
                            resultDetail.setApprovedDate(detailJson.optString("approved_date"));
                            resultDetail.setTotalComments(detailJson.optString("comments"));
                            resultDetail.setCreatedAs(detailJson.optString("created_as"));
                            resultDetail.setViewCount(detailJson.optString("views"));
                            resultDetail.setLikes(detailJson.optString("likes"));
                            resultDetail.setDislikes(detailJson.optString("dislikes"));
                            resultDetail.setCreated(detailJson.optString("created"));
                            resultDetail.setModified(detailJson.optString("modified"));
                            resultDetail.setOutletName(detailJson.optString("outlet_name"));
                            resultDetail.setUserName(detailJson.optString("user_name"));
                            resultDetail.setProfileImage(detailJson.optString("profile_image"));
                            resultDetail.setName(detailJson.optString("name"));
                            resultDetail.setSubOutletName(detailJson.optString("sub_outlet_name"));
                            // Only "1" (any case) marks a favourite; a missing field gives "" and
                            // counts as not favourite.
                            resultDetail.setFavourite(detailJson.optString("is_fav").equalsIgnoreCase("1"));
                            // adding Search result to array.
                            results.add(resultDetail);
                        }
                    }
                } else {
                    // Status "4" for a logged-in user clears the flag, shows the message and
                    // searches again as a guest. The empty list below is installed until the
                    // retry's reply arrives. A guest with status "4" falls into the else branch,
                    // so the retry cannot repeat.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                        performSearch();
                    } else {
                        // displaying empty view.
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setImageResource(R.drawable.img_no_data);
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                    }
                }

                // Setting Search result.
                setupResultList();
            } catch (Exception ex) {
                // Any parse failure skips setupResultList, so the previously built list stays on
                // screen.
                ex.printStackTrace();
            }
        }
    }

    // Overriding class methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No search runs on open; the list stays empty until the first search action. Setup
        // exceptions are only printed.
        try {
            setContentView(R.layout.activity_search);

            // storing context
            initContext();

            // Setting layout views.
            bindViews();

            // Setting progress dialog
            setupProgressDialog();

            // Setting listeners
            setupClickListeners();

            // Setting search action
            setupSearchAction();

            // Registering listeners
            registerListeners();

            // Setting up toolbar
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This relies on onDetailAt having set selectedPosition before the launched screen
        // returns, and on resultAdapter existing, which holds once a search reply has built the
        // list.
        super.onActivityResult(requestCode, resultCode, data);
        // result OK for request code 9 carries the modified media
        if (resultCode == RESULT_OK && requestCode == 9) {
            // retrieving modified media
            CommentDetail resultDetail = (CommentDetail) data.getSerializableExtra("KEY_MEDIA");
            // replacing the result at the selected position
            results.set(selectedPosition, resultDetail);
            // notifying result adapter
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancel:
                // Clears only the text; the current results stay on screen.
                searchInput.setText("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes both registrations made in registerListeners before the activity is torn down.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.SEARCH, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        super.onDestroy();
    }
}
