/*
 * Runs the screen where a user picks a video or audio file, hands it to amazonUploader for
 * transfer in the background, and then publishes it with a title, description, outlet, sub-outlet,
 * tags and stance. A picked video is checked for length and size, copied into a private media
 * folder, compressed by VideoCompressor and then transferred, while audio skips compression. When
 * amazonUploader reports completion, the upload_amazon request registers the file, and its reply
 * stores the media_id that the later upload request sends with the form. uploadInProgress and
 * hasMediaSelected are shared by the click handlers, dialogs and callbacks, and decide whether a
 * click acts at once or first asks to cancel. All server replies arrive through onResponse and
 * onError, keyed by RequestManager.ApiAction.
 */
package com.TalraVio.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.Utilities.upload.S3UploadManager;
import com.TalraVio.Utilities.upload.UploadListener;
import com.TalraVio.Utilities.upload.UploadRequest;
import com.TalraVio.video.CompressionListener;
import com.TalraVio.video.LibraryLoadListener;
import com.TalraVio.video.VideoCompressor;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.model.Option;
import com.TalraVio.custom.CircularProgressBar;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the UploadListener that receives amazonUploader's transfer
 * callbacks, and as the ResponseListener for RequestManager, so every event of the upload flow
 * ends in one of this class's methods.
 */
public class UploadActivity extends BaseActivity implements View.OnClickListener, UploadListener, ResponseListener {

    /**
     * Static flag set in onStart and cleared in onStop; updateNotificationDot does nothing while
     * it is false.
     */
    private static boolean uploadScreenVisible;
    private TextView tvStanceNotApplicable, tvTitleLimitNotifier, tvDescriptionLimitNotifier;
    private ImageView ivHome, ivMenuSettings, ivFav, ivNotification, ivSearch, ivMenu, ivUpload, ivBack, ivThumb, ivRemove;
    private View dropShadowView;
    /**
     * Bound to the main looper so updateNotificationDot can be called from any thread and still
     * change the view on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText etOutlet, etSuboutlet, etTitle, etDescription, etOtherSuboutlet, etTags;
    private Button btnPublish;
    private RadioGroup rgMedia;
    private RadioButton rbVideo, rbAudio;
    private ProgressDialog progressDialog;
    /**
     * Static and set to the activity in onCreate; the static updateNotificationDot, the dialogs,
     * Snackbars and preference reads all go through it, so it points at the most recently created
     * instance.
     */
    private static Context appContext;
    private LinearLayout llProgressBar, llCompressingProgressbar;
    private RelativeLayout layoutRoot, layoutThumb, bottomRelativeLayout;
    /**
     * Static because updateNotificationDot is static; it is bound in bindViews.
     */
    private static RelativeLayout rlNotificationDot;
    private TextView tvActionUpload, tvStanceFor, tvStanceAgainst, textCompressingPercent;
    private CircularProgressBar uploadProgress;
    /**
     * Reports back through onProgress, onComplete and onError of UploadListener.
     */
    private S3UploadManager amazonUploader;
    /**
     * Carries the picked file's kind, local path, format and duration; onComplete replaces it with
     * the finished request, and a successful upload_amazon reply sets its media id.
     */
    private UploadRequest uploadMedia;
    private final String tag = getClass().getSimpleName();
    /**
     * uploadInProgress is true from the moment a file is accepted until the upload_amazon
     * response or failure, a compression or upload failure, or a confirmed cancel. While it is true,
     * navigation and publish clicks ask to cancel first. hasMediaSelected gates publishing and the
     * switch-media prompt.
     */
    private boolean uploadInProgress = false,hasMediaSelected = false;
    /**
     * Form state read by submitUpload: title and description are kept in step by the text
     * watchers, outletId and subOutletId hold server ids from Option.getName(), a sub-outlet id of
     * "0" stands for "Everything Else", and stance "0" means none chosen.
     */
    private String title = "", description = "", outletId = "0", subOutletId = "0", stance = "0";
    private ArrayList<Option> outlets = new ArrayList<>(), subOutlets = new ArrayList<>();
    /**
     * Checked positions in the outlet and sub-outlet dialogs; -1 leaves no item checked.
     */
    private int outletIndex = -1, subOutletIndex = -1;
    /**
     * suppressMediaChange is raised only while showSwitchMediaDialog reverts the radio choice, so
     * the group's listener ignores that change.
     */
    private boolean isFromComments = false,suppressMediaChange = false;
    private CommentDetail sourceMedia;
    private ProgressBar progressCompressing;
    private VideoCompressor videoCompressor;
    /**
     * These paths and cmd are replaced in onActivityResult before each compressVideo call, which
     * is the only caller of compressVideo.
     */
    private String inputVideoPath = "/storage/sdcard1/Videos/Lat_test.mp4";
    private String outputVideoPath = "/storage/emulated/0/Videos/output.mp4";
    String cmd = "-y -i "+inputVideoPath+" -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -aspect 32:18 "+outputVideoPath;
    /**
     * Length of the picked video in seconds with the fraction kept; parseCompressProgress divides
     * by it, and 0 makes it return "0".
     */
    private Double videoLengthSeconds = 0.0;
    /**
     * -1 while no transfer id is known; onProgress stores the id, and the cancel dialog passes it
     * to cancelUpload.
     */
    private int uploadId = -1;
    private static final int REQUEST_CODE_CAMERA = 6;
    private final static int REQUEST_CODE_SELECT_VIDEO = 7;
    private final static int REQUEST_CODE_SELECT_AUDIO = 8;
    /**
     * Rotation tag read from the video's metadata and sent as rotation to upload_amazon; it stays
     * "0" until a video is read.
     */
    String rotation = "0";
    /**
     * Diagnostic lines mailed by sendErrorReport; cleared on each accepted pick result.
     */
    ArrayList<String> reportLog = new ArrayList<>();
    /**
     * Private directory holding the copied input and the compressed output; deleted after a video
     * transfer ends or fails, and null for audio.
     */
    private File mediaDir;
    /**
     * Set to "yes" by the compressor's onStart; the first progress line after that only resets the
     * bar and sets it back to "no".
     */
    public String compressStatus = "no";


    /**
     * Asks a camera app to record at most 239 seconds, the same limit onActivityResult enforces,
     * and at most 500 * 1024 * 1024 = 524,288,000 bytes. If no app can handle the intent, nothing
     * happens and no result arrives.
     */
    private void launchCamera() {
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (i.resolveActivity(getPackageManager()) != null) {
            i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 239);
            i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
            i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 500 * 1024 * 1024);
            i.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            startActivityForResult(i, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Offers only video/mp4; the result comes back under REQUEST_CODE_SELECT_VIDEO, where the
     * path's extension is checked again.
     */
    private void pickVideoFromGallery() {
        Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mediaIntent.setAction(Intent.ACTION_GET_CONTENT);
        mediaIntent.setType("video/mp4");
        startActivityForResult(mediaIntent, REQUEST_CODE_SELECT_VIDEO);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, as a Snackbar. For a
     * comment reply the outlet and sub-outlet checks are skipped, since populateFields filled them
     * from the source media. The other-sub-outlet text is required only while that field is
     * visible, which follows choosing "Everything Else".
     */
    private boolean validateForm() {
        //showing popup if media not selected
        if (!hasMediaSelected) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_upload_audio_video_file), Snackbar.LENGTH_SHORT).show();
            etTitle.requestFocus();
            return false;
        } else if (etTitle.getText().toString().trim().length() == 0) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_enter_title), Snackbar.LENGTH_SHORT).show();
            etTitle.requestFocus();
            return false;
        } else if (etDescription.getText().toString().trim().length() == 0) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_enter_description), Snackbar.LENGTH_SHORT).show();
            etDescription.requestFocus();
            return false;
        } else if (etOutlet.getText().toString().trim().length() == 0 && !isFromComments) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_select_outlet), Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (etSuboutlet.getText().toString().trim().length() == 0 && !isFromComments) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_select_suboutlet), Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (etOtherSuboutlet.getVisibility() == View.VISIBLE &&
                etOtherSuboutlet.getText().toString().trim().length() == 0) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_enter_other_suboutlet), Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (stance.trim().equalsIgnoreCase("0")) {
            Snackbar.make(layoutRoot, getResources().getString(R.string.validation_choose_stance), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the form to the upload endpoint. media_id is the one that the upload_amazon response
     * stored in uploadMedia.
     */
    private void submitUpload() {
        if (validateForm()) {
            // Not cancelable, so the user cannot dismiss it before the answer; onResponse and
            // onError dismiss it.
            progressDialog.show();
            progressDialog.setCancelable(false);
            Map<String, String> apiParam = new HashMap<>();
            try {
                // The media id exists only after a successful upload_amazon reply; publish is held
                // back while uploadInProgress is true, which lasts until that reply or a failure.
                apiParam.put("media_id", uploadMedia.getMediaId());
                apiParam.put("user_id", AppPreferences.getString(appContext, "user_id"));
                apiParam.put("mobile_auth_token", AppPreferences.getString(appContext, "mobile_auth_token"));
                // Title and description are URL-encoded with spaces as %20 instead of +: "My clip"
                // becomes "My+clip" and then "My%20clip".
                apiParam.put("title", URLEncoder.encode(title, "UTF-8").replaceAll("\\+", "%20"));
                apiParam.put("description", URLEncoder.encode(description, "UTF-8").replaceAll("\\+", "%20"));
                apiParam.put("outlet_id", outletId);
                apiParam.put("sub_outlet_id", subOutletId);
                // A sub-outlet id of "0" marks the "Everything Else" choice, so the free text
                // typed for it is sent along.
                if (subOutletId.equalsIgnoreCase("0")) {
                    apiParam.put("other_sub_outlet", etOtherSuboutlet.getText().toString().trim());
                }
                apiParam.put("tags", etTags.getText().toString().trim());
                apiParam.put("stance", stance);
                // created_as is "2" for a reply started from the comments screen, which also needs
                // parent_id from sourceMedia, and "1" otherwise.
                apiParam.put("created_as", isFromComments ? "2" : "1");
                if (isFromComments) {
                    apiParam.put("parent_id", sourceMedia.getMediaId());
                }
                // media_type is 1 for video and 2 for audio, the same coding
                // sendUploadAmazonRequest uses.
                apiParam.put("media_type", (uploadMedia.isVideo() ? 1 : 2) + "");
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.UPLOAD, UrlBuilder.buildUrl("upload"), apiParam);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onComplete once the file transfer has finished, to register the stored file with
     * the server; the reply, handled in onResponse under UPLOAD_AMAZON, ends uploadInProgress and
     * supplies the media id. media_name is the URL carried by the finished UploadRequest, and
     * rotation is the value read from the video when it was picked.
     */
    private void sendUploadAmazonRequest() {
        Map<String, String> apiParam = new HashMap<>();
        try {
            apiParam.put("user_id", AppPreferences.getString(appContext, "user_id"));
            apiParam.put("mobile_auth_token", AppPreferences.getString(appContext, "mobile_auth_token"));
            apiParam.put("format", uploadMedia.getFormat());
            apiParam.put("media_type", (uploadMedia.isVideo() ? 1 : 2) + "");
            apiParam.put("user_name", AppPreferences.getString(appContext,"user_name"));
            apiParam.put("media_name", uploadMedia.getUrl());
            // The duration is in whole seconds, set when the file was
            // picked.
            apiParam.put("duration", uploadMedia.getDuration()+"");
            apiParam.put("mobile_type","android");
            apiParam.put("rotation",rotation);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.UPLOAD_AMAZON, UrlBuilder.buildUrl("upload_amazon"), apiParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Offers to mail the collected reportLog lines and is opened after compression, transfer and
     * server failures. After show(), the window's current attributes are copied and only width and
     * height are changed, giving a full-width dialog fitted to its content.
     */
    private void showErrorReportDialog() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirmation);
        final Button btnPositive = (Button) dialog.findViewById(R.id.btn_yes);
        final Button btnNegative = (Button) dialog.findViewById(R.id.btn_no);
        final TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_msg);
        tvMessage.setText("Do you want to send error report to developer?");
        btnPositive.setOnClickListener(view -> {
            dialog.dismiss();
            sendErrorReport();
        });

        btnNegative.setOnClickListener(view -> {
            dialog.dismiss();

        });
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
    /**
     * Opened when the audio/video choice changes while a file is selected; since both radio
     * buttons are disabled during an upload, this only happens after the transfer has ended.
     * Confirming clears the form, thumbnail, stance and mediaDir so a file of the other kind can
     * be picked, while uploadMedia itself is left as it is.
     */
    private void showSwitchMediaDialog(Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirmation);
        final Button btnPositive = (Button) dialog.findViewById(R.id.btn_yes);
        final Button btnNegative = (Button) dialog.findViewById(R.id.btn_no);
        final TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_msg);
        tvMessage.setText(getResources().getString(R.string.confirmation_msg_switch_media));

        btnPositive.setOnClickListener(view -> {
            dialog.dismiss();
            mediaDir = null;
            uploadInProgress = false;
            hasMediaSelected = false;
            layoutThumb.setVisibility(View.GONE);
            etTitle.setText("");
            etDescription.setText("");
            etOutlet.setText("");
            etSuboutlet.setText("");
            etOtherSuboutlet.setVisibility(View.GONE);
            etTags.setText("");
            tvStanceFor.setTextColor(android.support.v4.content.ContextCompat.getColor(c ,R.color.color_gray_login_screen_subtitle));
            tvStanceAgainst.setTextColor(android.support.v4.content.ContextCompat.getColor(c, R.color.color_gray_login_screen_subtitle));
            tvStanceNotApplicable.setTextColor(android.support.v4.content.ContextCompat.getColor(c, R.color.color_gray_login_screen_subtitle));
            tvStanceFor.setBackground(android.support.v4.content.ContextCompat.getDrawable(c, R.drawable.background_rounded_light_gray_border));
            tvStanceAgainst.setBackground(android.support.v4.content.ContextCompat.getDrawable(c, R.drawable.background_rounded_light_gray_border));
            tvStanceNotApplicable.setBackground(android.support.v4.content.ContextCompat.getDrawable(c, R.drawable.background_rounded_light_gray_border));
            stance="0";
        });

        // Declining puts the check back on the previous button: if audio is now checked, video is
        // checked again, and the reverse. suppressMediaChange is raised around that change so the
        // group listener does not open this dialog a second time for the revert.
        btnNegative.setOnClickListener(view -> {
            dialog.dismiss();
            suppressMediaChange = true;
            if (rbAudio.isChecked()) {
                rbVideo.setChecked(true);
            } else {
                rbAudio.setChecked(true);
            }
            suppressMediaChange = false;
        });
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * v is the view whose click was held back because uploadInProgress was true. Confirming stops
     * compression and any transfer, returns to the no-file state and replays that click through
     * performClick; pressing Home during an upload and answering yes therefore goes on to
     * MainActivity.
     */
    private void showCancelUploadDialog(View v, Activity c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirmation);
        final Button btnPositive = (Button) dialog.findViewById(R.id.btn_yes);
        final Button btnNegative = (Button) dialog.findViewById(R.id.btn_no);
        final TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_msg);
        tvMessage.setText(getResources().getString(R.string.confirmation_msg_cancel_upload));

        btnPositive.setOnClickListener(view -> {
            dialog.dismiss();
            mediaDir = null;
            uploadInProgress = false;
            rbAudio.setEnabled(true);
            rbVideo.setEnabled(true);
            hasMediaSelected = false;
            layoutThumb.setVisibility(View.GONE);
            progressCompressing.setProgress(0);
            // Called even when no compression is running, such as for audio; any exception it
            // throws is only printed so the rest of the reset still completes.
            try {
                videoCompressor.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
            // A transfer id is known only after amazonUploader's first onProgress call; before
            // that no cancelUpload call is made.
            if (uploadId != -1) {
                amazonUploader.cancelUpload(uploadId);
                uploadProgress.setProgress(0);
                uploadId = -1;
            }
            // For the remove icon and the progress area the reset is itself the requested action,
            // so nothing is replayed. For iv_back the replay reaches onBackPressed again, which
            // now navigates because uploadInProgress is false.
            if (v.getId() != R.id.iv_remove && v.getId() != R.id.ll_progress_bar)
                performClick(v);
        });

        btnNegative.setOnClickListener(view -> {
            dialog.dismiss();

        });
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Runs the given encoder arguments through videoCompressor and drives the compress bar from
     * its callbacks; on success the compressed file replaces the local path in uploadMedia and the
     * transfer starts. Callers must first set inputVideoPath, outputVideoPath, mediaDir and
     * videoLengthSeconds, which the callbacks read. Any file already at outputVideoPath is deleted
     * before compression starts.
     */
    private void compressVideo(String cmd) {
        ProgressDialog progressDialog = new ProgressDialog(this);


        File out = new File(outputVideoPath);
        if (out.exists()){
            out.delete();
        }

        progressCompressing.setProgress(0);
        videoCompressor.compress(cmd, new CompressionListener() {


            // Swaps the circular upload progress for the compress bar; compressStatus "yes" makes
            // the next onProgress call reset the bar rather than show a value.
            @Override
            public void onStart() {
                Log.e("compress","start");
                compressStatus = "yes";
                llProgressBar.setVisibility(View.GONE);
                progressCompressing.setProgress(0);
                llCompressingProgressbar.setVisibility(View.VISIBLE);
                progressCompressing.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progressbar));
            }

            // Hides the compress bar, shows the upload circle again and logs the input and output
            // sizes through formatFileSize.
            @Override
            public void onSuccess(String s) {
                llCompressingProgressbar.setVisibility(View.GONE);
                progressCompressing.setProgress(0);
                progressCompressing.setProgressDrawable(null);
                Log.e("compress", "success "+s);

                Log.e("compress", getString(R.string.compress_result_input_output,
                        inputVideoPath,formatFileSize(inputVideoPath),outputVideoPath,formatFileSize(outputVideoPath)
                ));
                llProgressBar.setVisibility(View.VISIBLE);
                // The compressed output, not the copied input, is what gets uploaded. Without a
                // network only a Snackbar is shown and no transfer is started.
                if (AppUtils.isNetworkConnected(appContext)) {
                    uploadMedia.setLocalPath(outputVideoPath);
                    amazonUploader.upload(uploadMedia, UploadActivity.this);
                }
                else
                    Snackbar.make(layoutRoot, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String reason) {
                Log.e("compress", "fail reason: "+reason+" |");
                uploadInProgress = false;
                rbAudio.setEnabled(true);
                rbVideo.setEnabled(true);
                llProgressBar.setVisibility(View.GONE);
                progressCompressing.setProgress(0);
                progressCompressing.setProgressDrawable(null);
                hasMediaSelected = false;
                layoutThumb.setVisibility(View.GONE);
                MessageDisplay.showMessage(appContext, layoutRoot, "Uploading failed", 2, true);
                reportLog.add("Upload Screen - In Compress Video Methode ( Uploading failed )"+ "- onExecFail - reason : "+reason);
                showErrorReportDialog();
                File out = new File(outputVideoPath);
                if(out.exists()){
                    out.delete();
                }
                try {
                    if(mediaDir != null && mediaDir.exists())
                        AppUtils.deleteRecursively(mediaDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaDir = null;
            }

            @Override
            public void onProgress(String s) {
                // Each progress line is reduced to a percent. parseCompressProgress gives the
                // elapsed/total ratio, and the two characters after the first dot of the formatted
                // text, padded with a 0, are taken as the percent: a ratio of 0.25 gives "25" and
                // 0.5 gives "50". Lines whose text has no dot are ignored.
                Log.e("compress", getString(R.string.compress_progress,parseCompressProgress(s)));
                String str = getString(R.string.compress_progress,parseCompressProgress(s));
                String[] arr = str.split("\\.");
                if (arr.length > 1) {
                    // With a fractional part of "05", secondPart is "050", firstTwoChars gives
                    // "05" and the bar is set to 5.
                    String secondPart = arr[1] + "0";
                    // The first progress line after onStart finds "yes", resets the bar and text
                    // to 0% and sets "no"; from the next line on, the parsed percent is shown.
                    if(compressStatus.equalsIgnoreCase("no")){
                        progressCompressing.setProgress(Integer.parseInt(firstTwoChars(secondPart)));
                        textCompressingPercent.setText("Compressing..."+firstTwoChars(secondPart)+"%");
                    }

                    else {
                        compressStatus = "no";
                        progressCompressing.setProgress(0);
                        textCompressingPercent.setText("Compressing...0%");
                    }
                    Log.e("Compressing"," compressing :  "+ firstTwoChars(secondPart)+"%");

                }
            }
        });
    }


    /**
     * From Android 6.0 storage write and camera must both be granted at run time. If either is
     * missing, only the missing ones are requested with request code 1 and false is returned, so
     * the pick resumes in onRequestPermissionsResult instead of here. Older versions grant at
     * install time, so true is returned.
     */
    private boolean checkPermissions(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(c, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                List<String> permissionsNeeded = new ArrayList<>();
                if (android.support.v4.content.ContextCompat.checkSelfPermission(c, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                    permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (android.support.v4.content.ContextCompat.checkSelfPermission(c, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    permissionsNeeded.add(android.Manifest.permission.CAMERA);
                String[] string = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
                Log.v("Marshmallow_permission", "Permission is revoked");
                android.support.v4.app.ActivityCompat.requestPermissions(this, string, 1);
                return false;
            } else {
                Log.v("Marshmallow_permission", "Permission is granted");
                return true;
            }
        } else {
            Log.v("Marshmallow_permission", "Permission is granted");
            return true;
        }
    }


    /**
     * Finds the first hh:mm:ss time whose hours are 00 in one progress line and returns elapsed
     * seconds divided by videoLengthSeconds, as text. For "time=00:01:30.50" and a 120-second
     * video: 1 * 60 + 30 = 90, and 90 / 120 gives "0.75". A line without such a time gives "".
     */
    private String parseCompressProgress(String progress) {
        String time = progress;
        Pattern pattern = Pattern.compile("00:\\d{2}:\\d{2}");    // the pattern to search for
        Matcher matcher = pattern.matcher(time);

        if (matcher.find())
        {
            String currentTime = matcher.group(0);
            String[] parts = currentTime.split(":");
            // In seconds
            Double currentSecond = Double.parseDouble(parts[1]) * 60 + Double.parseDouble(parts[2]);
            Log.v(tag, "current second = " + currentSecond);
            // Compares the unboxed Double with zero; without this guard a length of 0 would give a
            // ratio of Infinity.
            if (0 != videoLengthSeconds) {
                Double percent = currentSecond / videoLengthSeconds;
                return percent + "";
            } else {
                return 0 + "";
            }
        } else
        {
            return "";
        }
    }

    /**
     * Megabytes as a float with the unit appended: 5,242,880 bytes gives "5.0MB", and a missing
     * file gives "0 MB". It is used only in the compression success log.
     */
    private String formatFileSize(String file) {
        File f = new File(file);
        if (!f.exists()) return "0 MB";
        return f.length() / 1024.0F / 1024.0F + "MB";
    }

    
    /**
     * Being static, it can be called without a reference to this screen; it reads the static
     * appContext and rlNotificationDot from the latest onCreate. The view change is posted to the
     * main looper and skipped unless the screen is between onStart and onStop. The dot shows only
     * when the user is logged in and the per-user key user_id + "isUnreadNotification" is true.
     */
    public static void updateNotificationDot() {
        if (uploadScreenVisible)
            mainHandler.postDelayed(() -> {
                if (AppPreferences.getBoolean(appContext, AppPreferences.getString(appContext, "user_id") + "isUnreadNotification") &&
                        AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
                    rlNotificationDot.setVisibility(View.VISIBLE);
                else
                    rlNotificationDot.setVisibility(View.GONE);
            }, 0);
    }

    /**
     * All four API results come back through onResponse or onError, keyed by ApiAction.
     */
    private void registerApiListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.UPLOAD_AMAZON, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.UPLOAD, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_OUTLET_LIST, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.SUBOUTLET_LIST, this);
    }

    /**
     * Every registered view goes to onClick and on to performClick, which the cancel dialog also
     * calls to replay a held-back click.
     */
    private void setClickListeners() {
        ivMenuSettings.setOnClickListener(this);
        ivNotification.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        ivFav.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        tvActionUpload.setOnClickListener(this);
        tvStanceFor.setOnClickListener(this);
        tvStanceAgainst.setOnClickListener(this);
        tvStanceNotApplicable.setOnClickListener(this);
        etOutlet.setOnClickListener(this);
        etSuboutlet.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llProgressBar.setOnClickListener(this);
    }

    /**
     * Must run before populateFields, which reads isFromComments and sourceMedia. For a comment
     * reply the outlet and sub-outlet ids are copied from the source media, so the form never asks
     * for them. The compressor library load is started here, before any compression can be started
     * from onActivityResult, and its result is only logged.
     */
    private void initServices() {
        progressDialog = new ProgressDialog(this);
        uploadMedia = new UploadRequest();
        amazonUploader = S3UploadManager.getInstance(appContext, this);
        isFromComments = getIntent().getBooleanExtra("KEY_IS_FROM_COMMENTS", false);
        if (isFromComments) {
            sourceMedia = (CommentDetail) getIntent().getSerializableExtra("KEY_MEDIA");
            outletId = sourceMedia.getOutletId();
            subOutletId = sourceMedia.getSubOutletId();
        }
        videoCompressor = new VideoCompressor(this);
        videoCompressor.loadLibrary(new LibraryLoadListener() {
            @Override
            public void onLoaded() {
                Log.v(tag, "load library succeed");
            }

            @Override
            public void onLoadFailed(String s) {
                Log.i(tag,"load library fail:" + s);

            }
        });
    }

    /**
     * KEY_UPLOAD_AUDIO preselects the audio button. For a comment reply the outlet fields come
     * from sourceMedia and performClick keeps their dialogs closed; a sub-outlet id of "0" is
     * shown as "Everything Else" with the stored name in the disabled other field, which, being
     * visible, is checked by validateForm and sent by submitUpload.
     */
    private void populateFields() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(true);
        rbAudio.setChecked(getIntent().getBooleanExtra("KEY_UPLOAD_AUDIO", false));
        if (isFromComments) {
            etOutlet.setText(sourceMedia.getOutletName());
            if (subOutletId.equalsIgnoreCase("0")) {
                etOtherSuboutlet.setText(sourceMedia.getSubOutletName());
                etOtherSuboutlet.setVisibility(View.VISIBLE);
                etSuboutlet.setText("Everything Else");
                etOtherSuboutlet.setEnabled(false);
            } else {
                etSuboutlet.setText(sourceMedia.getSubOutletName());
            }
            ivUpload.setVisibility(View.GONE);
            bottomRelativeLayout.setVisibility(View.GONE);
            dropShadowView.setVisibility(View.GONE);
            ivMenu.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            ivSearch.setVisibility(View.GONE);
        }
        // lets the description field scroll inside its parent once it has more than two lines
        etDescription.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.et_description && etDescription.getLineCount() > 2) {
                // While the finger is down the parent is told not to intercept, so the field can
                // scroll; lifting it hands scrolling back to the parent. Returning false keeps the
                // EditText's own touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
            return false;
        });
    }

    /**
     * Runs first in onCreate, because every later step uses these views; the toolbar also becomes
     * the support action bar.
     */
    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
        layoutThumb = (RelativeLayout) findViewById(R.id.layout_thumb);
        bottomRelativeLayout = (RelativeLayout) findViewById(R.id.bottom_relative_layout);
        rlNotificationDot = (RelativeLayout) findViewById(R.id.rl_notification_dot);
        llProgressBar = (LinearLayout) findViewById(R.id.ll_progress_bar);
        uploadProgress = (CircularProgressBar) findViewById(R.id.pb_upload_progress);

        llCompressingProgressbar = (LinearLayout) findViewById(R.id.ll_compressing_progressbar);
        textCompressingPercent = (TextView) findViewById(R.id.text_compressing_percent);
        progressCompressing = (ProgressBar) findViewById(R.id.progressCompressing);
        progressCompressing.setProgress(0);

        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivMenuSettings = (ImageView) findViewById(R.id.iv_menu_settings);
        ivFav = (ImageView) findViewById(R.id.fav_iv);
        ivNotification = (ImageView) findViewById(R.id.notification_iv);
        ivSearch = (ImageView) findViewById(R.id.search_iv);
        ivMenu = (ImageView) findViewById(R.id.menu_iv);
        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        ivRemove = (ImageView) findViewById(R.id.iv_remove);
        ivUpload = (ImageView) findViewById(R.id.upload_iv);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvActionUpload = (TextView) findViewById(R.id.tv_action_upload);
        tvStanceFor = (TextView) findViewById(R.id.tv_stance_for);
        tvStanceAgainst = (TextView) findViewById(R.id.tv_stance_against);
        tvStanceNotApplicable = (TextView) findViewById(R.id.tv_stance_not_applicable);
        tvTitleLimitNotifier = (TextView) findViewById(R.id.tv_title_limit_notifier);
        tvDescriptionLimitNotifier = (TextView) findViewById(R.id.tv_description_limit_notifier);
        btnPublish = (Button) findViewById(R.id.btn_publish);
        etOutlet = (EditText) findViewById(R.id.et_outlet);
        etSuboutlet = (EditText) findViewById(R.id.et_suboutlet);
        etOtherSuboutlet = (EditText) findViewById(R.id.et_other_suboutlet);
        etTitle = (EditText) findViewById(R.id.et_title);
        etDescription = (EditText) findViewById(R.id.et_description);
        etTags = (EditText) findViewById(R.id.et_tags);
        rgMedia = (RadioGroup) findViewById(R.id.rg_media);
        rbVideo = (RadioButton) findViewById(R.id.rb_video);
        rbAudio = (RadioButton) findViewById(R.id.rb_audio);
        dropShadowView = (View) findViewById(R.id.dropShadow_view);
    }

    /**
     * title and description mirror the fields, trimmed, because submitUpload sends these fields
     * rather than the views' text, while the counters show the untrimmed length against 60 and
     * 250: "  ab" shows "4/60". The radio listener is set here as well: once a file is selected,
     * changing media type asks whether to discard it.
     */
    private void addTextWatchers() {
        etTitle.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                title = etTitle.getText().toString().trim();
                tvTitleLimitNotifier.setText(etTitle.getText().toString().length() + "/60");
            }
        });

        etDescription.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                description = etDescription.getText().toString().trim();
                tvDescriptionLimitNotifier.setText(etDescription.getText().toString().length() + "/250");
            }
        });

        rgMedia.setOnCheckedChangeListener((radioGroup, i) -> {
            if (hasMediaSelected && !suppressMediaChange)
                showSwitchMediaDialog(appContext);
        });
    }

    /**
     * Called once from onCreate; without a network nothing is requested and the outlet list stays
     * empty. The progress dialog shown here is dismissed in onResponse or onError.
     */
    private void fetchOutlets() {
        if (AppUtils.isNetworkConnected(appContext)) {
            progressDialog.show();
            Map<String, String> apiParam = new HashMap<>();
            apiParam.put("user_id", AppPreferences.getString(appContext, "user_id"));
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_OUTLET_LIST, UrlBuilder.buildUrl("outlet_list"), apiParam);
        }
    }

    /**
     * Requests the sub-outlets of the current outletId after a new outlet is picked; onResponse
     * replaces subOutlets with the reply.
     */
    private void fetchSubOutlets() {
        if (AppUtils.isNetworkConnected(appContext)) {
            progressDialog.show();
            Map<String, String> apiParam = new HashMap<>();
            apiParam.put("outlet_id", outletId);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.SUBOUTLET_LIST, UrlBuilder.buildUrl("sub_outlet_list"), apiParam);
        }
    }

    /**
     * Lists the outlet names from the last outlet reply, with outletIndex checked and -1 for none.
     * Option keeps the server id in name and the label in value, which is why outletId takes
     * getName().
     */
    private void showOutletDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
        builder.setTitle(getResources().getString(R.string.title_popup_select_outlet));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < outlets.size(); i++) {
            arrayAdapter.add(outlets.get(i).getValue());
        }
        builder.setSingleChoiceItems(arrayAdapter, outletIndex, (dialog, which) -> {
            // Picking a different outlet invalidates the sub-outlet, so its index, text and
            // other-text are cleared and the new list is fetched; picking the same outlet only
            // closes the dialog.
            if (outletIndex != which) {
                outletIndex = which;
                subOutletIndex = -1;
                String strName = arrayAdapter.getItem(which);
                outletId = outlets.get(which).getName();
                etOutlet.setText(strName);
                etOtherSuboutlet.setText("");
                etOtherSuboutlet.setVisibility(View.GONE);
                etSuboutlet.setText("");
                fetchSubOutlets();
            }
            dialog.cancel();
        });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showSubOutletDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
        builder.setTitle(getResources().getString(R.string.title_popup_select_suboutlet));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(appContext, android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < subOutlets.size(); i++) {
            arrayAdapter.add(subOutlets.get(i).getValue());
        }
        // "Everything Else" comes after the fetched names, so its position equals
        // subOutlets.size(); with 3 sub-outlets it is item 3.
        arrayAdapter.add("Everything Else");
        builder.setSingleChoiceItems(arrayAdapter, subOutletIndex, (dialog, which) -> {
            String strName = arrayAdapter.getItem(which);
            etSuboutlet.setText(strName);
            // The choice is told apart by its text, compared without case. "Everything Else" sets
            // subOutletId to "0" and shows the free-text field without moving subOutletIndex, so
            // on reopening the previous real choice stays checked.
            if (!strName.equalsIgnoreCase("Everything Else")) {
                subOutletIndex = which;
                subOutletId = subOutlets.get(which).getName();
                etOtherSuboutlet.setVisibility(View.GONE);
            } else {
                subOutletId = "0";
                etOtherSuboutlet.setVisibility(View.VISIBLE);
            }
            etOtherSuboutlet.setText("");
            dialog.cancel();
        });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Item 0 records with the camera and item 1 picks from the gallery; both report back to
     * onActivityResult under their own request codes.
     */
    private void showMediaSourceDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Upload Video(s)");
        builder.setItems(new String[]{"Camera", "Choose From Gallery"}, (dialog, item) -> {
            switch (item) {
                case 0:
                    launchCamera();
                    break;
                case 1:
                    pickVideoFromGallery();
                    break;
            }
            dialog.dismiss();
        });
        builder.create();
        builder.show();
    }
    /**
     * Returns value unchanged when it is shorter than two characters: "750" gives "75" and "5"
     * gives "5".
     */
    public String firstTwoChars(String value) {
        if (value.length() < 2) {
            return value;
        }
        return value.substring(0, 2);
    }

    @Override
    public void onProgress(int aId, int progress) {
        if (AppUtils.isNetworkConnected(appContext)) {
            uploadId = aId;
            uploadProgress.setProgress(progress);

        } else {
            reportLog.add("Upload Screen - Amazon uploadProgressChange : " + "Progress : " + progress + " " + "Fail Reason" + " " + "Network connection problem");
            Toast.makeText(appContext, getResources().getString(R.string.network_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete(UploadRequest uploadRequest) {
        uploadMedia = uploadRequest;
        try {
            File out = new File(outputVideoPath);
            if(out.exists() && uploadRequest.isVideo()){
                out.delete();}
            if(mediaDir != null && mediaDir.exists() && uploadRequest.isVideo())
                AppUtils.deleteRecursively(mediaDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendUploadAmazonRequest();
    }

    @Override
    public void onError(UploadRequest uploadRequest, int code, Exception e) {
        reportLog.add("Upload Screen - Amazon uploadErrorCallback : " + "error " + e.toString());
        com.crashlytics.android.Crashlytics.log("Amazon uploadErrorCallback : error is > "+e.toString());
        reportLog.add(" Audio_video_amazon_url : " + uploadRequest.getUrl() + "\n ");
        reportLog.add(" Audio_video_file_path : " + uploadRequest.getLocalPath() + "\n ");
        reportLog.add(" Format : " + uploadRequest.getFormat() + "\n ");
        reportLog.add(" Media_id : " + uploadRequest.getMediaId() + "\n ");
        reportLog.add(" Duration : " + uploadRequest.getDuration() + "\n ");
        uploadInProgress = false;
        rbAudio.setEnabled(true);
        rbVideo.setEnabled(true);
        llProgressBar.setVisibility(View.GONE);
        hasMediaSelected = false;
        layoutThumb.setVisibility(View.GONE);
        uploadId = -1;
        Snackbar.make(layoutRoot, "Failed to load", Snackbar.LENGTH_SHORT).show();
        showErrorReportDialog();
        try {
            File out = new File(outputVideoPath);
            if(out.exists() && uploadRequest.isVideo())
                out.delete();
            if(mediaDir != null && mediaDir.exists() && uploadRequest.isVideo())
                AppUtils.deleteRecursively(mediaDir);
        } catch (IOException f) {
            f.printStackTrace();
        }
    }

    /**
     * Network failure for any of the four API calls. A failed upload_amazon ends the upload as a
     * failed transfer does: the screen returns to the no-file state.
     */
    @Override
    public void onError(RequestManager.ApiAction apiname, VolleyError error) {
        // The progress dialog is dismissed for every failed call, whichever action opened it.
        progressDialog.dismiss();
        if (apiname.equals(RequestManager.ApiAction.UPLOAD_AMAZON)) {
            uploadInProgress = false;
            rbAudio.setEnabled(true);
            rbVideo.setEnabled(true);
            llProgressBar.setVisibility(View.GONE);
            hasMediaSelected = false;
            layoutThumb.setVisibility(View.GONE);
        }
        reportLog.add("Upload Screen - "+"onVolleyRequestFailure : " + error);
        showErrorReportDialog();
    }

    @Override
    public void onResponse(RequestManager.ApiAction apiname, String response) {
        // One handler serves all four actions; the shared progress dialog is dismissed first if it
        // is still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (apiname.equals(RequestManager.ApiAction.GET_OUTLET_LIST)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Every reply nests its fields under data; a reply without it throws on the next
                // line and ends in the catch below.
                JSONObject responce = jsonObject.optJSONObject("data");
                String strStatus = responce.optString("status");
                String notificationsBadge = responce.optString("badge");
                // The badge updates the unread flag only while logged in: "0" stores false and
                // anything else true; updateNotificationDot then shows or hides the dot.
                if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
                    AppPreferences.putBoolean(this, AppPreferences.getString(this, "user_id") + "isUnreadNotification", !notificationsBadge.equalsIgnoreCase("0"));
                updateNotificationDot();
                // Only status "1" rebuilds the list; any other status keeps the outlets already
                // loaded.
                if (strStatus.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + strStatus);
                    JSONArray responseArray = responce.optJSONArray("details");
                    outlets.clear();
                    if (responseArray != null) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject entry = responseArray.optJSONObject(i);
                            Option option = new Option();
                            option.setName(entry.optString("id"));
                            option.setValue(entry.optString("outlet_name"));
                            option.setOutletClass(entry.optString("outlet_class"));
                            option.setEnabled(false);
                            outlets.add(option);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiname.equals(RequestManager.ApiAction.SUBOUTLET_LIST)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject responce = jsonObject.optJSONObject("data");
                String strStatus = responce.optString("status");

                // Sub-outlets are cleared before the status is checked, so a failed reply leaves
                // only "Everything Else" in the dialog.
                subOutlets.clear();
                if (strStatus.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + strStatus);
                    JSONArray responseArray = responce.optJSONArray("details");
                    if (responseArray != null) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject entry = responseArray.optJSONObject(i);
                            Option option = new Option();
                            option.setName(entry.optString("id"));
                            option.setValue(entry.optString("sub_outlet_name"));
                            option.setEnabled(false);
                            subOutlets.add(option);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiname.equals(RequestManager.ApiAction.UPLOAD_AMAZON)) {
            Log.v("jordan", "responce : " + response);
            Log.e("responce", "uploaad responce : " + response);
            // Progress views and radio buttons are reset before the reply is read, so the screen
            // leaves the uploading state whatever the status is; hasMediaSelected stays true,
            // which lets publish through.
            llCompressingProgressbar.setVisibility(View.GONE);
            textCompressingPercent.setText("");
            progressCompressing.setProgress(0);
            llProgressBar.setVisibility(View.GONE);
            uploadInProgress = false;
            rbAudio.setEnabled(true);
            rbVideo.setEnabled(true);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject responce = jsonObject.optJSONObject("data");
                String strStatus = responce.optString("status");
                String strMessage = responce.optString("msg");
                if (strStatus.equals("1")) {
                    String strMediaId = responce.optString("media_id");
                    String strImagePath = responce.optString("image_path");
                    // This is the media_id that submitUpload sends.
                    uploadMedia.setMediaId(strMediaId);
                    // For video the server's image replaces the local thumbnail; an empty path
                    // keeps the local one.
                    if (!strImagePath.trim().equalsIgnoreCase("") && uploadMedia.isVideo()) {
                        Picasso.with(appContext).load(strImagePath.trim()).placeholder(R.drawable.img_placeholder).fit().centerCrop().into(ivThumb);
                    }
                } else {
                    // Status "4" while logged in marks the session as ended and shows the login
                    // popup instead of the error report.
                    if (AppPreferences.getBoolean(appContext, "isUserLoggedIn") && strStatus.equals("4")) {
                        AppPreferences.putBoolean(appContext, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(this, strMessage);
                    } else {
                        Snackbar.make(layoutRoot, strMessage, Snackbar.LENGTH_SHORT).show();
                        // The log is cleared first, so the report carries only this server reply.
                        reportLog.clear();
                        reportLog.add( "Upload Screen - " + "Our Server API Responce:" + " \n " + response);
                        showErrorReportDialog();
                    }
                }
            } catch (Exception e) {
                reportLog.add("Upload Screen - Our Server UPLOAD_AMAZON API Responce Enter In Exception : "+e);
                e.printStackTrace();
                showErrorReportDialog();
            }
        } else if (apiname.equals(RequestManager.ApiAction.UPLOAD)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject responce = jsonObject.optJSONObject("data");
                String strStatus = responce.optString("status");
                String strMessage = responce.optString("msg");
                if (strStatus.equals("1")) {
                    AppUtils.showInfoPopupAndFinish(this, strMessage);
                } else {
                    // Same status "4" handling as for upload_amazon: the user is marked logged out
                    // and the login popup is shown.
                    if (AppPreferences.getBoolean(appContext, "isUserLoggedIn") && strStatus.equals("4")) {
                        AppPreferences.putBoolean(appContext, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(this, strMessage);
                    } else {
                        Snackbar.make(layoutRoot, strMessage, Snackbar.LENGTH_SHORT).show();
                        reportLog.add("Upload Screen - " + "Our Server API Responce Enter else error : " + strMessage);
                        showErrorReportDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportLog.add("Upload Screen - " + "Our Server UPLOAD API Responce Exception : " + e);
                showErrorReportDialog();
            }
        }
    }

    public void configureProgressCircle() {
        uploadProgress.setProgressColor(getResources().getColor(R.color.colorAccent));
        uploadProgress.setProgressWidth(10);
        uploadProgress.setRoundedCorners(false);
        uploadProgress.setTextColor(getResources().getColor(R.color.colorWhite));
        uploadProgress.showProgressText(true);
    }

    /**
     * reportLog.toString() gives "[first, second]" and every comma, including any inside an entry,
     * becomes a blank line, so the body reads "[first" and " second]" as separate paragraphs. The
     * chooser lets the user pick the mail app.
     */
    public void sendErrorReport() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String msgNew = reportLog.toString();
        msgNew =msgNew.replace(",", "\n\n");
        emailIntent.setType("plain/text");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "alex.morgan@devteam.example", "sam.reed@devteam.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Send Report to Developer");

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgNew);

        this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Each accepted result starts a fresh report log.
            if(reportLog != null)
                reportLog.clear();
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VIDEO:
                    try {
                        Uri selectedVideo = data.getData();
                        String path = AppUtils.getPathFromUri(appContext,selectedVideo);
                        String format = "";
                        // The format is the text after the last dot of the resolved path:
                        // "/x/clip.MOV" gives "MOV", accepted because the compare ignores case.
                        String[] temp = path.split("\\.");
                        format = temp[temp.length -1];

                        if (format.equalsIgnoreCase("mp4") || format.equalsIgnoreCase("avi") ||format.equalsIgnoreCase("mov")) {
                            // MediaPlayer.create returns null for a file it cannot open; the
                            // exception that follows ends in the catch at the end of this case and
                            // nothing is selected. The player exists only to read the length in
                            // milliseconds and is released at once.
                            MediaPlayer mp = MediaPlayer.create(this, data.getData());
                            int duration = mp.getDuration();
                            mp.release();
                            /*
                                Video duration calculation According to second
                             */
                            try {
                                // Milliseconds to seconds with the fraction kept, for the progress
                                // ratio: 95,400 ms gives 95.4.
                                videoLengthSeconds = Double.parseDouble(duration + "") / 1000;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                videoLengthSeconds = 0.0;
                                reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "REQUEST_CODE_SELECT_VIDEO - videoLength catch Issue : "+ex);
                            }
                            Log.v(tag, "videoLength = " + videoLengthSeconds + "s");
                            reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "REQUEST_CODE_SELECT_VIDEO - videoLength : "+videoLengthSeconds);

                            // Integer division of milliseconds: 239,999 gives 239 and passes,
                            // 240,000 gives 240 and is too long, 800 gives 0 and is too short.
                            // Every value below one whole second, including a negative duration,
                            // gets the minimum message.
                            if ((duration/1000) > 239 || (duration/1000) <= 0) {// duration is in milliseconds
                                if ((duration / 1000) < 1) {
                                    AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_duration_minimum));
                                } else {
                                    AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_duration_exceeding));
                                }
                            } else {
                                //show upload form
                                Log.d("upload", "less than 4 mins");
                                //checking file size here
                                if (Integer.parseInt(String.valueOf(new File(path).length() / 1024)) <= 512000) {
                                    // Offline, the file is not accepted and nothing on the form
                                    // changes.
                                    if(!AppUtils.isNetworkConnected(appContext)){
                                        MessageDisplay.showMessage(appContext, layoutRoot, getResources().getString(R.string.network_message), 2, true);
                                        return;
                                    }
                                    hasMediaSelected = true;
                                    layoutThumb.setVisibility(View.VISIBLE);
                                    //load local thumbnail to view
                                    Bitmap bitmap =  ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                    ivThumb.setImageBitmap(bitmap);
                                    //load into uploadRequest object for the background upload
                                    uploadMedia.setVideo(true);
                                    uploadMedia.setLocalPath(path);
                                    uploadMedia.setFormat("video/" + format);
                                    // The duration is carried in seconds, sent as
                                    // duration to upload_amazon.
                                    uploadMedia.setDuration((duration/1000));

                                    // The picked file is copied into the app's private media
                                    // directory as inputFile.<ext> and the compressed result goes
                                    // beside it as fileToUpload.mp4, so both can be deleted
                                    // together through mediaDir.
                                    inputVideoPath = path;
                                    ContextWrapper contextWrapper = new ContextWrapper(appContext);
                                    File mDir = contextWrapper.getDir("media", Context.MODE_PRIVATE);
                                    mediaDir = mDir;
                                    outputVideoPath = mDir.getAbsolutePath()+File.separator+"fileToUpload.mp4";
                                    String inputFileName = inputVideoPath;
                                    // Strips one leading segment per pass until no slash remains,
                                    // leaving the file name: "/storage/emulated/0/DCIM/clip.mp4"
                                    // becomes "clip.mp4". The length bound only caps the passes;
                                    // once no slash is left the name stops changing.
                                    for(int i=0; i < inputFileName.length(); i++){
                                        if(inputFileName.contains("/")){
                                            inputFileName = inputFileName.substring(inputFileName.indexOf("/")+1);
                                        }
                                    }

                                    // copy selected video to our media folder
                                    File initialFile = new File(inputVideoPath);

                                    try {
                                        String[] nameParts = inputFileName.split("\\.");
                                        String extension = nameParts[nameParts.length -1];
                                        inputFileName = "inputFile." + extension;
                                        File newFile = new File(mDir, inputFileName);
                                        File copiedFile = AppUtils.copyFile(initialFile, newFile);
                                        inputVideoPath = copiedFile.getAbsolutePath();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "REQUEST_CODE_SELECT_VIDEO - Catch IOException : "+e);

                                    }
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    // Rotation is read from the file that compression will use and
                                    // is later sent to upload_amazon; a video without the tag
                                    // gives null.
                                    retriever.setDataSource(inputVideoPath);
                                    String retriever_rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                    Log.e("rotation" , "input file rotaition "+retriever_rotation);
                                    rotation = retriever_rotation;
                                    // The upload circle shown here is hidden again by the
                                    // compressor's onStart. From here until a result, navigation
                                    // and publish ask to cancel first.
                                    llProgressBar.setVisibility(View.VISIBLE);
                                    rbAudio.setEnabled(false);
                                    rbVideo.setEnabled(false);
                                    uploadInProgress = true;

                                    // Rebuilt with the paths set above; camera recordings use the
                                    // same arguments.
                                    cmd = "-y -i "+inputVideoPath+" -r 21 -vcodec libx264 -b:v 1M -crf 32 -preset ultrafast -profile:v baseline " +
                                            "-level 3.0 -c:a copy -movflags +faststart -tune zerolatency "+outputVideoPath;
                                    compressVideo(cmd);

                                } else {
                                    AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_size_exceeding));
                                }
                            }
                        } else {
                            AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_invalid_video_format));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_CODE_SELECT_AUDIO:
                    try {
                        Uri selectedAudio = data.getData();
                        String path = AppUtils.getPathFromUri(appContext, selectedAudio);
                        if (new File(path).exists()) {
                            Log.d("upload","file exists");
                            // Audio is uploaded as picked, with nothing copied, so there is no
                            // directory to clean up afterwards.
                            mediaDir = null;
                            String v = "";
                            String[] temp = path.split("\\.");
                            v = temp[temp.length -1];

                            // The picker asks for audio/mpeg, but the path's own extension decides
                            // what is accepted.
                            if (v.equalsIgnoreCase("mp3") || v.equalsIgnoreCase("m4a") ||v.equalsIgnoreCase("mpeg")) {
                                long duration = AppUtils.getAudioDuration(appContext, path);
                                /*
                                Audio duration
                                 */
                                if ((duration/1000) > 239 || (duration/1000) <= 0) {
                                    if ((duration / 1000) < 1) {
                                        AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_duration_minimum));
                                    } else {
                                        AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_duration_exceeding));
                                    }
                                } else {
                                    //show upload form
                                    Log.d("upload", "less than 4 mins");
                                    //checking file size here
                                    if (Integer.parseInt(String.valueOf(new File(path).length() / 1024)) <= 102400) {
                                        // Audio has no frame to show, so a fixed image from the
                                        // server serves as the thumbnail.
                                        Picasso.with(appContext).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(ivThumb);
                                        hasMediaSelected = true;
                                        layoutThumb.setVisibility(View.VISIBLE);
                                        uploadProgress.setProgress(0);
                                        //load into uploadRequest object for the background upload
                                        uploadMedia.setVideo(false);
                                        uploadMedia.setLocalPath(path);
                                        uploadMedia.setFormat("audio/" + v);
                                        // The cast applies to duration before the division:
                                        // 185,000 becomes 185.
                                        uploadMedia.setDuration((int)duration/1000);
                                        llProgressBar.setVisibility(View.VISIBLE);
                                        uploadInProgress = true;
                                        rbAudio.setEnabled(false);
                                        rbVideo.setEnabled(false);
                                        // No compression step: the transfer starts at once, and
                                        // amazonUploader reports back through onProgress,
                                        // onComplete or onError.
                                        amazonUploader.upload(uploadMedia, UploadActivity.this);

                                    } else {
                                        AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_audio_size_exceeding));
                                    }
                                }
                            } else {
                                AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_invalid_audio_format));
                            }
                        } else {
                            AppUtils.showInfoPopup(this, "Audio doesn't exist at "+path);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    try {
                        // Same checks and steps as a gallery video, applied to the recorded clip's
                        // path.
                        Uri selectedVideo = data.getData();
                        String path = AppUtils.getPathFromUri(appContext,selectedVideo);
                        String format = "";
                        String[] temp = path.split("\\.");
                        format = temp[temp.length -1];
                        if (format.equalsIgnoreCase("mp4") || format.equalsIgnoreCase("avi") || format.equalsIgnoreCase("mov")) {
                            MediaPlayer mp = MediaPlayer.create(this, data.getData());
                            int duration = mp.getDuration();
                            mp.release();
                            /*
                                Video duration calculation According to second
                             */
                            try {
                                videoLengthSeconds = Double.parseDouble(duration + "") / 1000;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "Exception : "+ex);
                                videoLengthSeconds = 0.0;
                            }

                            if ((duration / 1000) > 239 || (duration / 1000) <= 0) {// duration is in milliseconds
                                if ((duration / 1000) < 1) {
                                    AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_duration_minimum));
                                } else {
                                    AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_duration_exceeding));
                                }
                            } else {
                                //show upload form
                                Log.d("upload", "less than 4 mins and greater than 0 seconds");
                                //checking file size here
                                if (Integer.parseInt(String.valueOf(new File(path).length() / 1024)) <= 512000) {
                                    // hasMediaSelected is set before compression, so validateForm
                                    // lets publish through once the upload_amazon reply ends
                                    // uploadInProgress.
                                    hasMediaSelected = true;
                                    layoutThumb.setVisibility(View.VISIBLE);
                                    //load local thumbnail to view
                                    Bitmap bitmap =  ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                    ivThumb.setImageBitmap(bitmap);
                                    //load into uploadRequest object for the background upload
                                    uploadMedia.setVideo(true);
                                    uploadMedia.setLocalPath(path);
                                    uploadMedia.setFormat("video/" + format);
                                    uploadMedia.setDuration(duration / 1000);

                                    ContextWrapper contextWrapper = new ContextWrapper(appContext);
                                    File mDir = contextWrapper.getDir("media", Context.MODE_PRIVATE);
                                    mediaDir = mDir;
                                    outputVideoPath = mDir.getAbsolutePath() + File.separator + "fileToUpload.mp4";
                                    inputVideoPath = path;
                                    reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "currentInputVideoPath : " + inputVideoPath);

                                    String inputFileName = inputVideoPath;
                                    for (int i = 0; i < inputFileName.length(); i++) {
                                        if (inputFileName.contains("/")) {
                                            inputFileName = inputFileName.substring(inputFileName.indexOf("/") + 1);
                                        }
                                    }

                                    // copy selected video to our media folder
                                    File initialFile = new File(inputVideoPath);

                                    try {
                                        String[] nameParts = inputFileName.split("\\.");
                                        String extension = nameParts[nameParts.length - 1];
                                        inputFileName = "inputFile." + extension;
                                        File newFile = new File(mDir, inputFileName);
                                        File copiedFile = AppUtils.copyFile(initialFile, newFile);
                                        inputVideoPath = copiedFile.getAbsolutePath();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "IOException : " + e);
                                    }

                                    // The upload circle is hidden at once; compressVideo's onStart
                                    // then shows the compress bar.
                                    llProgressBar.setVisibility(View.GONE);
                                    uploadInProgress = true;
                                    rbAudio.setEnabled(false);
                                    rbVideo.setEnabled(false);
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(inputVideoPath);
                                    String retriever_rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                    Log.e("rotation" , "input file rotaition "+retriever_rotation);
                                    reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "Camera Video : "+retriever_rotation);
                                    rotation = retriever_rotation;
                                    cmd = "-y -i "+inputVideoPath+" -r 21 -vcodec libx264 -b:v 1M -crf 32 -preset ultrafast -profile:v baseline " +
                                            "-level 3.0 -c:a copy -movflags +faststart -tune zerolatency "+outputVideoPath;
                                    reportLog.add("Upload Screen - onActivityResult - " + "RESULT_OK - " + "cmd : "+cmd);
                                    compressVideo(cmd);

                                } else {
                                    AppUtils.showInfoPopup(this, getResources().getString(R.string.validation_size_exceeding));
                                }
                            }
                        } else {
                            // The message names the rejected extension.
                            AppUtils.showInfoPopup(this, "Current format is "+ format +". "+getResources().getString(R.string.validation_invalid_video_format));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!uploadInProgress) {
            if (isFromComments)
                super.onBackPressed();
            else {
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } else
            showCancelUploadDialog(findViewById(R.id.iv_back), this);
    }

    @Override
    public void onClick(View view) {
        performClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        appContext = UploadActivity.this;
        bindViews();
        initServices();
        populateFields();
        setClickListeners();
        addTextWatchers();
        registerApiListeners();
        configureProgressCircle();
        fetchOutlets();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    if (rbVideo.isChecked()) {
                        showMediaSourceDialog();
                    } else {
                        Intent audioIntent = new Intent();
                        audioIntent.setType("audio/mpeg");
                        audioIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(audioIntent, REQUEST_CODE_SELECT_AUDIO);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        // The flag is set before refreshing the dot, since updateNotificationDot does nothing
        // while it is false.
        super.onStart();
        uploadScreenVisible = true;
        updateNotificationDot();
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so updateNotificationDot calls made while the screen is
        // hidden are ignored.
        uploadScreenVisible = false;
        super.onStop();
    }

    /**
     * Shared by onClick and the cancel dialog's replay. While uploadInProgress is true, the upload
     * action, publish, remove and every navigation open showCancelUploadDialog with the clicked
     * view instead of acting; stance and outlet clicks work at any time, and iv_back defers to
     * onBackPressed.
     */
    public void performClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_action_upload:
                if (!uploadInProgress) {
                    if (checkPermissions(appContext)) {
                        if (rbVideo.isChecked()) {
                            showMediaSourceDialog();
                        } else {
                            Intent audioIntent = new Intent();
                            audioIntent.setType("audio/mpeg");
                            audioIntent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(audioIntent, REQUEST_CODE_SELECT_AUDIO);
                        }
                    }
                } else
                    showCancelUploadDialog(view, this);
                break;
            // Stance codes are "1" for, "2" against and "3" not applicable; the chosen view gets
            // the primary colour and a green border, and the other two are reset to gray.
            case R.id.tv_stance_for:
                stance = "1";
                tvStanceFor.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.colorPrimary));
                tvStanceAgainst.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.color_gray_login_screen_subtitle));
                tvStanceNotApplicable.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.color_gray_login_screen_subtitle));
                tvStanceFor.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_green_border));
                tvStanceAgainst.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_light_gray_border));
                tvStanceNotApplicable.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_light_gray_border));
                break;
            case R.id.tv_stance_against:
                stance = "2";
                tvStanceFor.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.color_gray_login_screen_subtitle));
                tvStanceAgainst.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.colorPrimary));
                tvStanceNotApplicable.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.color_gray_login_screen_subtitle));
                tvStanceFor.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_light_gray_border));
                tvStanceAgainst.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_green_border));
                tvStanceNotApplicable.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_light_gray_border));
                break;
            case R.id.tv_stance_not_applicable:
                stance = "3";
                tvStanceFor.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.color_gray_login_screen_subtitle));
                tvStanceAgainst.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.color_gray_login_screen_subtitle));
                tvStanceNotApplicable.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.colorPrimary));
                tvStanceFor.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_light_gray_border));
                tvStanceAgainst.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_light_gray_border));
                tvStanceNotApplicable.setBackground(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.background_rounded_green_border));
                break;
            case R.id.et_outlet:
                // Outlet and sub-outlet are fixed for comment replies, so their dialogs do not
                // open.
                if (!isFromComments)
                    showOutletDialog();
                break;
            case R.id.et_suboutlet:
                if (!isFromComments)
                    showSubOutletDialog();
                break;
            case R.id.btn_publish:
                if (!uploadInProgress) {
                    if (AppUtils.isNetworkConnected(appContext))
                        submitUpload();
                    else
                        Snackbar.make(layoutRoot, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.iv_remove:
                // Without an upload running, removing only clears the selection; uploadMedia keeps
                // its values until the next pick overwrites them.
                if (!uploadInProgress) {
                    mediaDir = null;
                    uploadInProgress = false;
                    rbAudio.setEnabled(true);
                    rbVideo.setEnabled(true);
                    hasMediaSelected = false;
                    uploadProgress.setProgress(0);
                    layoutThumb.setVisibility(View.GONE);
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.iv_home:
                if (!uploadInProgress) {
                    Intent homeIntent = new Intent(appContext, MainActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    overridePendingTransition(0, 0);
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.fav_iv:
                if (!uploadInProgress) {
                    if (AppPreferences.getBoolean(appContext, "isUserLoggedIn")) {
                        intent = new Intent(appContext, MyFavoriteActivity.class);
                        startActivity(intent);
                        // Of these routes, only favourites finishes this screen after starting the
                        // next one.
                        finish();
                    } else {
                        AppUtils.showSimpleLoginPopup(appContext);
                    }
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.notification_iv:
                if (!uploadInProgress) {
                    if (AppPreferences.getBoolean(appContext, "isUserLoggedIn")) {
                        intent = new Intent(appContext, NotificationsActivity.class);
                        startActivity(intent);
                    } else {
                        AppUtils.showSimpleLoginPopup(appContext);
                    }
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.search_iv:
                if (!uploadInProgress) {
                    intent = new Intent(appContext, SearchActivity.class);
                    startActivity(intent);
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.menu_iv:
                if (!uploadInProgress) {
                    intent = new Intent(appContext, OutletMenuActivity.class);
                    startActivity(intent);
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.iv_menu_settings:
                if (!uploadInProgress) {

                    if (AppPreferences.getBoolean(appContext, "isUserLoggedIn")) {
                        intent = new Intent(appContext, SettingsActivityLoggedInUser.class);
                    } else {
                        intent = new Intent(appContext, SettingsActivity.class);
                    }
                    startActivity(intent);
                } else
                    showCancelUploadDialog(view, this);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;

            // Tapping the progress area asks to cancel whether or not an upload is running;
            // confirming resets without replaying this click.
            case R.id.ll_progress_bar:
                showCancelUploadDialog(view, this);
                break;
            // Any other view id shows the maintenance popup.
            default:
                AppUtils.showMaintenancePopup(appContext);
        }
    }

    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.UPLOAD_AMAZON, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.UPLOAD, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_OUTLET_LIST, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.SUBOUTLET_LIST, this);
        super.onDestroy();
    }
}
