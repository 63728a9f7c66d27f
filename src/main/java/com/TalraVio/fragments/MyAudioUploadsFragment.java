/*
 * Shows the user's audio uploads in a list and keeps that list in step with server replies and
 * with other screens. When the view is made, the fragment registers itself with the shared
 * RequestManager for three API actions, and it removes those registrations in onDestroyView.
 * Requests go out through postRequest, and replies return to onResponse or onError, which branch
 * on the action. The list loads on view creation, when the page becomes visible, or on resume
 * after the host flags a new upload. Each tap first records a position field, so the later reply
 * or activity result edits the right entry.
 */
package com.TalraVio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.R;
import com.TalraVio.Activities.EditUploadActivity;
import com.TalraVio.Activities.MediaDetailsActivity;
import com.TalraVio.Activities.MyUploadsActivity;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.adapters.MyUploadsAdapter;
import com.TalraVio.listener.DetailListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.PositionActionListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's audio uploads. Tapping an item opens its details, the detail action toggles a
 * favourite, the position action asks before deleting, and the long action opens the editor. Every
 * server reply comes back through onResponse or onError, keyed by ApiAction.
 */
public class MyAudioUploadsFragment extends android.support.v4.app.Fragment implements DetailListener, IndexedDetailListener, PositionActionListener, ResponseListener {
    /**
     * Static, so every instance of this fragment shares it; setUserVisibleHint sets it and
     * onResume reads it to decide whether a pending upload triggers a refetch.
     */
    public static boolean visibleToUser;
    /**
     * Index of the entry opened in the details screen; a code 9 result replaces the entry at this
     * index.
     */
    private int mediaPosition;
    private Activity activity;
    private Context context;
    private ImageView emptyView;
    /**
     * Built anew in setupRecycler on each list reply and bound to whatever list object uploads
     * holds at that moment.
     */
    private MyUploadsAdapter adapter;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; a successful fetch replaces it with a new list object rather
     * than clearing it, so setupRecycler must build a new adapter to show it.
     */
    private ArrayList<CommentDetail> uploads = new ArrayList<>();
    private RelativeLayout rootLayout;
    /**
     * Indexes saved when the delete dialog or the editor is opened, and read when the delete reply
     * or edit result arrives; both start at 0.
     */
    private int deletePosition = 0, editPosition = 0;

    /**
     * Shows the empty image only when the list has no entries, then attaches a fresh adapter for
     * the current list, passing this fragment for all three listener roles.
     */
    private void setupRecycler() {
        emptyView.setVisibility(uploads.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyUploadsAdapter(getActivity(), uploads, this,this,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each action is registered separately, so only replies for these three actions reach this
     * fragment; onDestroyView removes the same three.
     */
    private void registerListeners() {
        RequestManager.getInstance(getActivity()).registerListener(RequestManager.ApiAction.MY_AUDIO_UPLOADS, this);
        RequestManager.getInstance(getActivity()).registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(getActivity()).registerListener(RequestManager.ApiAction.DELETE_UPLOAD, this);
    }

    /**
     * The progress dialog is shown only when a request is sent. It is closed in onResponse or
     * onError. The user id and token are added only for a logged-in user.
     */
    private void fetchUploads() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            // The request names audio, and onResponse reads the entries from details.audio in the
            // reply.
            params.put("action", "audio");
            if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
                params.put("user_id",
                        AppPreferences.getString(getActivity(),
                                "user_id"));
                params.put(
                        "mobile_auth_token",
                        AppPreferences.getString(getActivity(),
                                "mobile_auth_token"));
            }
            // The reply comes back to onResponse under MY_AUDIO_UPLOADS, where the dialog shown
            // above is dismissed.
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(
                    RequestManager.ApiAction.MY_AUDIO_UPLOADS,
                    UrlBuilder.buildUrl("my_upload"),
                    params);
        } else {
            // With no connection, nothing is sent and no dialog is shown, only a short snackbar.
            Snackbar snackbar = Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_my_uploads);
        rootLayout = view.findViewById(R.id.layout_root);
        emptyView = view.findViewById(R.id.iv_empty_view);
    }

    /**
     * Sends the favourite toggle for one media id without a progress dialog; the reply is checked
     * only for status 4, so no list item changes here.
     */
    private void toggleFavourite(String mediaId) {
        if (AppUtils.isNetworkConnected(getActivity())) {


            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            // Unlike fetchUploads, this adds the user id and token unconditionally; onDetail
            // reaches this only after checking the login flag.
            params.put("user_id", AppPreferences.getString(getActivity(),
                    "user_id"));
            params.put(
                    "mobile_auth_token",
                    AppPreferences.getString(getActivity(),
                            "mobile_auth_token"));

            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(
                    RequestManager.ApiAction.FAV_UNFAV,
                    UrlBuilder.buildUrl("fav_unfav"), params);
        } else {
            Snackbar snackbar = Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Not cancelable, so the dialog stays up until onResponse or onError dismisses it.
     */
    private void setupProgress() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    /**
     * Runs from the dialog's Yes button; the entry to remove is taken from deletePosition when the
     * reply arrives, not from this call.
     */
    private void deleteUpload(String mediaId) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(
                    RequestManager.ApiAction.DELETE_UPLOAD,
                    UrlBuilder.buildUrl("delete_upload"), params);
        } else {
            Snackbar snackbar = Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Must run before setupProgress and before any fetch, since both use the dialog;
     * setUserVisibleHint also treats a null dialog as no view yet.
     */
    private void createProgressDialog() {
        Log.d("recentlyUploaded", uploads.toString());
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_uploads, container, false);
        // Both fields get the same host activity, which may already have been stored by onAttach.
        context = activity = getActivity();
        createProgressDialog();
        bindViews(view);
        setupProgress();
        // Registered before the possible fetch below, so its reply has a listener to reach.
        registerListeners();
        // For a page that the pager showed before its view existed; a restored page is fetched
        // when the pager shows it again.
        if (getUserVisibleHint() && savedInstanceState == null)
            fetchUploads();
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5: back from editing an upload, 9: back from the media details screen
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // An OK result without extras returns here, leaving the list and the adapter
            // untouched.
            if (data.getExtras() == null) {
                return;
            }
            MessageDisplay.showMessage(context, rootLayout, data.getStringExtra("KEY_SUCCESS_MSG"), 2,true);
            // Title and description are the fields sent as KEY_UPLOAD_TITLE and KEY_UPLOAD_DESCRIPTION
            // in onPositionLongAction, so the edited values go back to the same slots.
            uploads.get(editPosition).setTitle(data.getStringExtra("KEY_UPLOAD_TITLE"));
            uploads.get(editPosition).setDescription(data.getStringExtra("KEY_UPLOAD_DESCRIPTION"));
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() == null) return;

            // The whole entry is replaced by the object returned under KEY_MEDIA, the same key
            // used to send it in onDetailAt.
            uploads.set(mediaPosition, (CommentDetail) data.getSerializableExtra("KEY_MEDIA"));
        } else return;
        // Only the two OK branches reach this point; any other request code or result returns
        // above.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDetailAt(int position, CommentDetail itemName) {

        // Saved before launching, so the code 9 result replaces this entry.
        mediaPosition = position;
        startActivityForResult(new Intent(context, MediaDetailsActivity.class)
                .putExtra("KEY_MEDIA", itemName), 9);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetail(CommentDetail itemName) {
        // Toggling a favourite needs login; otherwise only the login popup appears and nothing is
        // sent.
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            toggleFavourite(itemName.getMediaId());
        } else AppUtils.showSimpleLoginPopup(getActivity());
    }

    @Override
    public void onPositionAction(CommentDetail detail, final int position) {
        // Recorded even when the user is logged out or answers No; only a Yes leads to a delete
        // reply that reads it.
        deletePosition = position;
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            // One listener serves both buttons; only BUTTON_POSITIVE sends the delete, and No just
            // closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteUpload(detail.getMediaId());
                        break;
                    default:
                        break;
                }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage("Are you sure, you want to delete?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } else AppUtils.showSimpleLoginPopup(getActivity());

    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // An error for any of the three actions only closes the dialog; no message appears and the
        // list is unchanged.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, final String response) {

        // Dismissed for every action, including favourite and delete, which never show the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (action.equals(RequestManager.ApiAction.MY_AUDIO_UPLOADS)) {
            Log.e("VolleySingleton",
                    "Response " + response);
            try {
                // A parse error, a missing data object or a missing details object is caught by
                // the broad catch below, which also skips setupRecycler.
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                String status = data.optString("status");
                String msg = data.optString("msg");
                // Status is read as a string, so a numeric 1 in the JSON also matches, because
                // optString turns it into "1".
                if (status.equals("1")) {
                    Log.e("VolleySingleton",
                            "Status Message " + status);

                    JSONObject details = data.optJSONObject("details");
                    JSONArray audio = details.optJSONArray("audio");
                    // If the audio array is absent, the current list is kept and shown again by
                    // setupRecycler.
                    if (audio != null) {
                        // A new list object, so the old adapter keeps showing the old list until
                        // setupRecycler binds a new one.
                        uploads = new ArrayList<>();
                        for (int i = 0; i < audio.length(); i++) {
                            JSONObject entry = audio.optJSONObject(i);


                            CommentDetail upload = new CommentDetail();

                            // The server "id" is stored as the media id and is later sent as media_id for
                            // favourite and delete, and as KEY_MEDIA_ID for editing.
                            upload.setMediaId(entry.optString("id"));
                            upload.setUserId(entry.optString("user_id"));
                            upload.setOutletId(entry.optString("outlet_id"));
                            upload.setSubOutletId(entry.optString("sub_outlet_id"));
                            upload.setOtherSubOutlet(entry.optString("other_sub_outlet"));
                            upload.setMediaType(entry.optString("media_type"));
                            upload.setFormat(entry.optString("format"));
                            upload.setTitle(entry.optString("title"));
                            upload.setMediaSlug(entry.optString("media_slug"));
                            upload.setDescription(entry.optString("description"));
                            upload.setThumbnailUrl(entry.optString("thumb_image"));
                            upload.setLargeImage(entry.optString("large_image"));
                            upload.setMediaName(entry.optString("media_name"));
                            upload.setDuration(entry.optString("duration"));
                            upload.setTags(entry.optString("tags"));
                            upload.setStance(entry.optString("stance"));
                            upload.setStatus(entry.optString("status"));
                            upload.setApprovedDate(entry.optString("approved_date"));
                            upload.setTotalComments(entry.optString("comments"));
                            upload.setCreatedAs(entry.optString("created_as"));
                            upload.setViewCount(entry.optString("views"));
                            upload.setLikes(entry.optString("likes"));
                            upload.setDislikes(entry.optString("dislikes"));
                            upload.setCreated(entry.optString("created"));
                            upload.setModified(entry.optString("modified"));
                            upload.setOutletName(entry.optString("outlet_name"));
                            upload.setUserName(entry.optString("user_name"));
                            upload.setProfileImage(entry.optString("profile_image"));
                            upload.setName(entry.optString("name"));
                            upload.setSubOutletName(entry.optString("sub_outlet_name"));
                            // An is_fav of "1" marks a favourite; any other value, or a missing
                            // key (optString gives an empty string), is false.
                            upload.setFavourite(entry.optString("is_fav").equalsIgnoreCase("1"));
                            uploads.add(upload);
                        }
                    }
                } else if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
                    // Status 4 for a logged-in user clears the login flag and shows the login
                    // popup with the server message; other statuses other than 1 only redraw the
                    // current list.
                    if (status.equals("4")) {
                        AppPreferences.putBoolean(getActivity(), "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(getActivity(), msg);
                    }
                }
                // Runs for every reply that parses, success or not, so the empty image matches the
                // current list.
                setupRecycler();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(RequestManager.ApiAction.FAV_UNFAV)) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) return;
            String status = data.optString("status");
            String msg = data.optString("msg");

            // The favourite reply changes no list entry; only the status 4 logout case is handled.
            if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
                if (status.equals("4")) {
                    AppPreferences.putBoolean(getActivity(),
                            "isUserLoggedIn", false);
                    AppUtils.showLoginPopup(getActivity(), msg);
                }
            }
        } else if (action.equals(RequestManager.ApiAction.DELETE_UPLOAD)) {
            String status;
            String statusMessage;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) return;
            status = data.optString("status");
            statusMessage = data.optString("msg");

            // Unlike the other branches, the delete status is compared ignoring case.
            if (status.equalsIgnoreCase("1")) {
                Snackbar snackbar = Snackbar.make(rootLayout, statusMessage, Snackbar.LENGTH_SHORT);
                snackbar.show();
                // Removes the entry at the index saved in onPositionAction, then tells the adapter
                // about the removal and the shifted rows; for example, deleting index 2 of 5
                // leaves 4 entries and refreshes from index 2 with a count of 4.
                uploads.remove(deletePosition);
                adapter.notifyItemRemoved(deletePosition);
                adapter.notifyItemRangeChanged(deletePosition, uploads.size());

            } else if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn") && status.equals("4")) {
                AppPreferences.putBoolean(getActivity(),
                        "isUserLoggedIn", false);
                AppUtils.showLoginPopup(getActivity(), statusMessage);
            } else {
                // Any other status, or status 4 while logged out, shows the server message.
                MessageDisplay.showMessage(getActivity(), rootLayout, statusMessage, 2,true);
            }
        }
    }

    @Override
    public void onPositionLongAction(CommentDetail detail, int position) {
        // Saved before the login check; the code 5 result writes the edited title and description
        // back to this index.
        editPosition = position;
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn"))
            startActivityForResult(new Intent(context, EditUploadActivity.class)
                            .putExtra("KEY_UPLOAD_TITLE", detail.getTitle())
                            .putExtra("KEY_UPLOAD_DESCRIPTION", detail.getDescription())
                            .putExtra("KEY_MEDIA_ID", detail.getMediaId())
                    , 5);
        else AppUtils.showSimpleLoginPopup(getActivity());

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("myUploadedAudio", "isVisibleToUser: " + isVisibleToUser);
        // Stored before the fetch check, so onResume sees the latest visibility.
        visibleToUser = isVisibleToUser;
        // A fetch runs only when visible with an empty list and once the view exists (the dialog
        // is made with it; onCreateView fetches for a page shown before). A list that already has
        // entries is not refetched, but an empty server result is fetched again each time.
        if (isVisibleToUser && uploads.isEmpty() && progressDialog != null)
            fetchUploads();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myUploadedAudio", "onResume");
        // The host must be MyUploadsActivity; its uploadStarted flag is cleared after one refetch
        // so a later resume does not fetch again, and it stays set while this page is hidden.
        if (((MyUploadsActivity) getActivity()).uploadStarted && visibleToUser) {
            fetchUploads();
            ((MyUploadsActivity) getActivity()).uploadStarted = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the three registrations made in onCreateView, so each view creation is paired
        // with exactly one set.
        RequestManager.getInstance(getActivity()).unregisterListener(RequestManager.ApiAction.MY_AUDIO_UPLOADS, this);
        RequestManager.getInstance(getActivity()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(getActivity()).unregisterListener(RequestManager.ApiAction.DELETE_UPLOAD, this);
        super.onDestroyView();
    }
}
