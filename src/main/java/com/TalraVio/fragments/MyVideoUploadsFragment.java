/*
 * Shows the user's uploaded videos in a list and lets them open, favourite, edit or delete each
 * one. onCreateView creates the progress dialog, binds views, registers for three request actions
 * on RequestManager and posts the uploads request. onResponse then routes each reply by action: it
 * rebuilds the list, reacts to a favourite reply, or removes a deleted row. Row callbacks record
 * an index in deletePosition, editPosition or selectedPosition before starting a request or a
 * child activity. The matching response or onActivityResult later reads that field to update the
 * right item, and onDestroyView removes the registrations.
 */
package com.TalraVio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.Activities.EditUploadActivity;
import com.TalraVio.Activities.MediaDetailsActivity;
import com.TalraVio.Activities.MyUploadsActivity;
import com.TalraVio.R;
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

public class MyVideoUploadsFragment extends Fragment implements ResponseListener, DetailListener, IndexedDetailListener, PositionActionListener {

    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private ImageView emptyView;
    private MyUploadsAdapter adapter;
    private Context context;
    private Activity activity;
    /**
     * Backing list for the adapter. A successful fetch replaces it with a new list object rather
     * than clearing it, which is why setupList builds a new adapter each time.
     */
    private ArrayList<CommentDetail> uploads = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Index of the row whose delete was requested. The DELETE_VIDEO_UPLOAD reply removes this
     * index, so the list must not be reordered between the confirmation and the reply.
     */
    private int deletePosition = 0;
    /**
     * Set by onDetailAt. A request-code 9 result overwrites the row at this index.
     */
    private int selectedPosition;
    /**
     * Set by onPositionLongAction. A request-code 5 result edits the row at this index.
     */
    private int editPosition = 0;

    /**
     * Shows the empty image only when uploads has no items, then attaches a fresh adapter over the
     * current list object. It runs after every parsed uploads reply, so the list shows whatever
     * onResponse just put into uploads.
     */
    private void setupList() {
        emptyView.setVisibility(uploads.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The fragment is passed for each listener argument, so row events come back to onDetail,
        // onDetailAt and the onPosition methods below.
        adapter = new MyUploadsAdapter(getActivity(), uploads, this, this, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only these three actions reach onResponse and onError. They are registered before
     * fetchUploads so the first response is not missed.
     */
    private void registerListeners() {
        RequestManager.getInstance(getActivity()).registerListener(RequestManager.ApiAction.MY_VIDEO_UPLOADS, this);
        RequestManager.getInstance(getActivity()).registerListener(RequestManager.ApiAction.VIDEO_UPLOAD_FAV_UNFAV, this);
        RequestManager.getInstance(getActivity()).registerListener(RequestManager.ApiAction.DELETE_VIDEO_UPLOAD, this);
    }

    /**
     * The progress dialog is shown only when a request is actually sent, and onResponse or
     * onError dismisses it. A logged-out user's request goes out without user_id or
     * mobile_auth_token.
     */
    private void fetchUploads() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("action", "video");
            if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            }
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.MY_VIDEO_UPLOADS, UrlBuilder.buildUrl("my_upload"), params);
        } else {
            Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_my_uploads);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        emptyView = (ImageView) view.findViewById(R.id.iv_empty_view);
    }

    /**
     * Unlike fetchUploads and deleteUpload, this shows no progress dialog. Its reply is only
     * checked for status "4". The login check is left to the caller, onDetail.
     */
    private void toggleFavourite(String post_id) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", post_id);
            params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.VIDEO_UPLOAD_FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"), params);
        } else {
            Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after initProgressDialog. Making the dialog non-cancelable means only onResponse or
     * onError can close it once a request is sent.
     */
    private void configureProgressDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    /**
     * Only the media id goes to the server. Which local row to remove is decided later from
     * deletePosition when the reply arrives.
     */
    private void deleteUpload(String mediaId) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.DELETE_VIDEO_UPLOAD, UrlBuilder.buildUrl("delete_upload"), params);
        } else {
            Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Called first in onCreateView, because configureProgressDialog and fetchUploads both use
     * progressDialog.
     */
    private void initProgressDialog() {
        Log.d("recentlyUploaded", uploads.toString());
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The dialog must exist before it is configured and shown, and views
        // must be bound before fetchUploads, whose offline branch needs rootLayout for the
        // Snackbar. No adapter is attached yet; setupList first runs when the uploads reply
        // arrives.
        View view = inflater.inflate(R.layout.fragment_my_uploads, container, false);
        activity = getActivity();
        context = getActivity();
        initProgressDialog();
        bindViews(view);
        configureProgressDialog();
        registerListeners();
        fetchUploads();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5: back from EditUploadActivity, 9: back from MediaDetailsActivity
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // A result without extras leaves the row untouched and skips the adapter refresh.
            if (data.getExtras() == null) {
                return;
            }

            MessageDisplay.showMessage(context, rootLayout, data.getStringExtra("KEY_SUCCESS_MSG"), 2, true);
            // Only the title and description of the edited row are replaced in place. All other
            // fields keep their loaded values.
            CommentDetail commentDetail = uploads.get(editPosition);
            commentDetail.setTitle(data.getStringExtra("KEY_UPLOAD_TITLE"));
            commentDetail.setDescription(data.getStringExtra("KEY_UPLOAD_DESCRIPTION"));
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() == null) {
                return;
            }
            // The whole row is replaced by the object the details screen returned, so any change
            // made there shows in the list.
            uploads.set(selectedPosition, (CommentDetail) data.getSerializableExtra("KEY_MEDIA"));
        } else {
            // Other request codes and non-OK results return before the adapter is notified.
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetailAt(int position, CommentDetail detail) {
        // Remembered so that the result with request code 9 replaces this same row.
        selectedPosition = position;
        startActivityForResult(new Intent(context, MediaDetailsActivity.class)
                .putExtra("KEY_MEDIA", detail), 9);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a reference to the host. onCreateView also sets activity from getActivity().
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetail(CommentDetail commentDetail) {
        // Logged-out users get the login popup and no request is sent.
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            toggleFavourite(commentDetail.getMediaId());
        } else {
            AppUtils.showSimpleLoginPopup(getActivity());
        }
    }

    @Override
    public void onPositionAction(CommentDetail commentDetail, int position) {
        // The index is stored before the login check, and the lambda captures commentDetail for
        // its media id.
        deletePosition = position;
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                // The "No" button uses the same listener but matches no case, so it only closes
                // the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteUpload(commentDetail.getMediaId());
                        break;
                }
            };
            new android.support.v7.app.AlertDialog.Builder(context).setMessage("Are you sure, you want to delete?").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
        } else {
            AppUtils.showSimpleLoginPopup(getActivity());
        }
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // Only closes the dialog. The list is left as it was and no message is shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        // Runs for every action, including favourite replies that never showed the dialog; the
        // isShowing check makes that harmless.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (action.equals(RequestManager.ApiAction.MY_VIDEO_UPLOADS)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                String msgStatus = data.optString("status");
                String msg = data.optString("msg");
                // Status "1" fills the list. Status "4" for a logged-in user clears the login flag
                // and shows the login popup with the server's msg. Any other status just falls
                // through to setupList.
                if (msgStatus.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + msgStatus);
                    JSONObject details = data.optJSONObject("details");
                    JSONArray videoArray = details.optJSONArray("video");
                    // Without a "video" array, uploads keeps its previous contents and setupList
                    // redraws them.
                    if (videoArray != null) {
                        // A new list is built, so the old adapter still points at the previous
                        // list until setupList replaces it.
                        uploads = new ArrayList<>();
                        for (int i = 0; i < videoArray.length(); i++) {
                            JSONObject mData = videoArray.optJSONObject(i);
                            CommentDetail commentDetail = new CommentDetail();
                            commentDetail.setMediaId(mData.optString("id"));
                            commentDetail.setUserId(mData.optString("user_id"));
                            commentDetail.setOutletId(mData.optString("outlet_id"));
                            commentDetail.setSubOutletId(mData.optString("sub_outlet_id"));
                            commentDetail.setOtherSubOutlet(mData.optString("other_sub_outlet"));
                            commentDetail.setMediaType(mData.optString("media_type"));
                            commentDetail.setFormat(mData.optString("format"));
                            commentDetail.setTitle(mData.optString("title"));
                            commentDetail.setMediaSlug(mData.optString("media_slug"));
                            commentDetail.setDescription(mData.optString("description"));
                            commentDetail.setThumbnailUrl(mData.optString("thumb_image"));
                            commentDetail.setLargeImage(mData.optString("large_image"));
                            commentDetail.setMediaName(mData.optString("media_name"));
                            commentDetail.setDuration(mData.optString("duration"));
                            commentDetail.setTags(mData.optString("tags"));
                            commentDetail.setStance(mData.optString("stance"));
                            commentDetail.setStatus(mData.optString("status"));
                            commentDetail.setApprovedDate(mData.optString("approved_date"));
                            commentDetail.setTotalComments(mData.optString("comments"));
                            commentDetail.setCreatedAs(mData.optString("created_as"));
                            commentDetail.setViewCount(mData.optString("views"));
                            commentDetail.setLikes(mData.optString("likes"));
                            commentDetail.setDislikes(mData.optString("dislikes"));
                            commentDetail.setCreated(mData.optString("created"));
                            commentDetail.setModified(mData.optString("modified"));

                            commentDetail.setOutletName(mData.optString("outlet_name"));
                            commentDetail.setUserName(mData.optString("user_name"));
                            commentDetail.setProfileImage(mData.optString("profile_image"));
                            commentDetail.setName(mData.optString("name"));
                            commentDetail.setSubOutletName(mData.optString("sub_outlet_name"));
                            // is_fav equal to "1" in any letter case gives true. Any other value,
                            // or a missing key, gives false.
                            commentDetail.setFavourite(mData.optString("is_fav").equalsIgnoreCase("1"));
                            uploads.add(commentDetail);
                        }
                    }
                } else if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn") && msgStatus.equals("4")) {
                    AppPreferences.putBoolean(getActivity(), "isUserLoggedIn", false);
                    AppUtils.showLoginPopup(getActivity(), msg);
                }
                // If data or details is missing, optJSONObject returns null and the next
                // dereference throws. The catch below then skips this call, so the list keeps its
                // old state.
                setupList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(RequestManager.ApiAction.VIDEO_UPLOAD_FAV_UNFAV)) {
            // A parse failure or a missing data object returns silently. On a good reply only
            // status "4" has an effect; success shows nothing.
            String msg, status;
            {
                JSONObject root = null;
                try {
                    root = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    return;
                }
                msg = data.optString("msg");
                status = data.optString("status");
            }
            if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn") && status.equals("4")) {
                AppPreferences.putBoolean(getActivity(), "isUserLoggedIn", false);
                AppUtils.showLoginPopup(getActivity(), msg);
            }
        } else if (action.equals(RequestManager.ApiAction.DELETE_VIDEO_UPLOAD)) {
            JSONObject root = null;
            try {
                root = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            String status = data.optString("status");
            String msg = data.optString("msg");

            // On success the row at deletePosition is removed. notifyItemRangeChanged makes the
            // rows after it rebind with their new indexes. For example, deleting index 2 of 5
            // leaves 4 items and calls notifyItemRangeChanged(2, 4).
            if (status.equalsIgnoreCase("1")) {
                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();
                uploads.remove(deletePosition);
                adapter.notifyItemRemoved(deletePosition);
                adapter.notifyItemRangeChanged(deletePosition, uploads.size());
            } else if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn") && status.equals("4")) {
                AppPreferences.putBoolean(getActivity(), "isUserLoggedIn", false);
                AppUtils.showLoginPopup(getActivity(), msg);
            } else {
                // Any other status shows the server's msg.
                MessageDisplay.showMessage(getActivity(), rootLayout, msg, 2, true);
            }
        }
    }

    @Override
    public void onPositionLongAction(CommentDetail commentDetail, int position) {
        // The index is stored before the login check. The result with request code 5 edits this
        // row.
        editPosition = position;
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            // The current title, description and media id go as extras to the edit screen.
            startActivityForResult(new Intent(context, EditUploadActivity.class)
                    .putExtra("KEY_UPLOAD_TITLE", commentDetail.getTitle())
                    .putExtra("KEY_UPLOAD_DESCRIPTION", commentDetail.getDescription())
                    .putExtra("KEY_MEDIA_ID", commentDetail.getMediaId()), 5);
        } else {
            AppUtils.showSimpleLoginPopup(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myUploadedAudio", "onResume");
        // Refetches only after the host started an upload while MyAudioUploadsFragment is not visible.
        // The flag is reset so later resumes don't fetch again. The host must be a
        // MyUploadsActivity or the cast throws.
        if (((MyUploadsActivity) getActivity()).uploadStarted && !MyAudioUploadsFragment.visibleToUser) {
            fetchUploads();
            ((MyUploadsActivity) getActivity()).uploadStarted = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the same three registrations made in registerListeners, so each onCreateView is
        // paired with one onDestroyView.
        RequestManager.getInstance(getActivity()).unregisterListener(RequestManager.ApiAction.MY_VIDEO_UPLOADS, this);
        RequestManager.getInstance(getActivity()).unregisterListener(RequestManager.ApiAction.VIDEO_UPLOAD_FAV_UNFAV, this);
        RequestManager.getInstance(getActivity()).unregisterListener(RequestManager.ApiAction.DELETE_VIDEO_UPLOAD, this);
        super.onDestroyView();
    }
}
