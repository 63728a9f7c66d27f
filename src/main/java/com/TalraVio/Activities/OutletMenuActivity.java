/*
 * Shows a full-screen, untitled menu of outlets, each with its sub-outlets, loaded from the
 * server's "menu" endpoint. onCreate binds the views and registers this activity with the shared
 * RequestManager for the MENU action. It then calls requestMenu, which posts the request. The
 * reply comes back through onResponse, which rebuilds menuOutlets, refreshes the stored profile
 * fields and only then builds the list with setupMenuList. Registration comes before the request
 * so the reply has a recipient, and onDestroy removes it.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.adapters.OutletTreeAdapter;
import com.TalraVio.model.Outlet;
import com.TalraVio.model.Setting;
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
 * Receives MENU replies through ResponseListener; onError and onResponse are the only ways the
 * progress dialog gets dismissed.
 */
public class OutletMenuActivity extends BaseActivity implements ResponseListener {
    /**
     * Set to this activity in onCreate; used for preference reads, the network check and the
     * adapter.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private ImageView closeButton;
    /**
     * Top-level outlets parsed from the last successful reply. onResponse replaces the list object
     * rather than clearing it, so the adapter that setupMenuList builds afterwards gets the fresh
     * list.
     */
    private ArrayList<Outlet> menuOutlets = new ArrayList<>();
    private RelativeLayout rootLayout;
    private TextView usernameText;
    private ImageView profilePic;

    /**
     * Only constructs the dialog. setupProgressDialog sets its message and cancel mode, so it must
     * run after this.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        profilePic = (ImageView) findViewById(R.id.iv_profile_pic);
        usernameText = (TextView) findViewById(R.id.tv_username);
    }

    /**
     * Non-cancelable, so the user can't close the spinner while the request is pending.
     */
    private void setupProgressDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    private void initCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run before requestMenu so the MENU reply is delivered here.
     */
    private void registerMenuListener() {
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.MENU, this);
    }

    /**
     * Runs after each successful reply and builds a new OutletTreeAdapter over the current
     * menuOutlets. Change animations are turned off only when the list's animator is a
     * SimpleItemAnimator, so item updates redraw without the default change animation.
     */
    private void setupMenuList() {
        RecyclerView menuList = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemAnimator itemAnimator = menuList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        OutletTreeAdapter adapter = new OutletTreeAdapter(context, menuOutlets);
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(adapter);
    }

    /**
     * Guests send an empty parameter map. When isUserLoggedIn is true, user_id and
     * mobile_auth_token are read from preferences and added. Without a connection it shows a
     * Snackbar and sends nothing, and the dialog is never shown.
     */
    private void requestMenu() {
        // first check if network connection is available
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();

            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }

            RequestManager.getInstance(getApplicationContext()).postRequest(
                    RequestManager.ApiAction.MENU,
                    UrlBuilder.buildUrl("menu"),
                    params);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is called by network helper class when service returns error.
     */
    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // Only hides the dialog, so the list stays as it was, which is empty on first load.
        progressDialog.dismiss();
    }

    /**
     * This method is called by network helper class when service response is received
     */
    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        // Dismissed before any parsing, so a reply that throws below still leaves the screen
        // usable.
        progressDialog.dismiss();
        if (action.equals(RequestManager.ApiAction.MENU)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                // The expected shape is {data:{status, msg, details:{menu:[...],
                // user_data:{...}}}}. If data or details is missing, the next call on it throws,
                // and the catch at the end prints the error.
                JSONObject jsonObject = new JSONObject(response).optJSONObject("data");
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("msg");

                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONObject details = jsonObject.optJSONObject("details");

                    JSONArray menuArray = details.optJSONArray("menu");

                    // If "menu" is absent, the previous menuOutlets is kept and shown again by
                    // setupMenuList.
                    if (menuArray != null) {
                        menuOutlets = new ArrayList<>();
                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject categoryObject = menuArray.optJSONObject(i);
                            JSONArray categoryArray = categoryObject.optJSONArray("sub_outlets");

                            ArrayList<Setting> categories = new ArrayList<>();
                            // An outlet with no sub_outlets array still appears, with an empty
                            // list. Each sub-outlet becomes a Setting of (name, id, false).
                            for (int j = 0; categoryArray != null && j < categoryArray.length(); j++) {
                                JSONObject subCategoryObject = categoryArray.optJSONObject(j);

                                categories.add(new Setting(
                                        subCategoryObject.optString("sub_outlet_name"),
                                        subCategoryObject.optString("sub_outlet_id"),
                                        false));
                            }

                            // Constructor order is name, sub-outlet list, image, id.
                            Outlet category = new Outlet(
                                    categoryObject.optString("outlet_name"),
                                    categories,
                                    categoryObject.optString("outlet_image"),
                                    categoryObject.optString("outlet_id"));

                            menuOutlets.add(category);
                        }
                    }

                    JSONObject userData = details.optJSONObject("user_data");

                    // The header is refreshed only for a logged-in user whose reply includes
                    // user_data. last_name and profile_image are cached, and the shown name joins
                    // the stored first_name with the new last_name: first "A" and last "B" display
                    // as "A B".
                    if (userData != null && AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        AppPreferences.putString(context, "last_name", userData.optString("last_name"));
                        AppPreferences.putString(context, "profile_image", userData.optString("profile_image"));

                        AppUtils.displayImage(context, UrlBuilder.buildFileUrl(userData.optString("profile_image")), profilePic, R.drawable.placeholder_menu_profile);
                        usernameText.setText(AppPreferences.getString(context, "first_name") + " " + userData.optString("last_name"));
                    }

                    setupMenuList();
                } else {
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();

                    // Status "4" for a logged-in user clears the flag, so the immediate
                    // requestMenu retry goes out without user_id and token. A guest never enters
                    // this branch, so the retry cannot repeat.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        requestMenu();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_outlet_menu_slider);

        // storing context for later use
        this.context = this;

        // setting layout views
        createProgressDialog();
        // Must run before requestMenu, because its offline branch needs rootLayout for the
        // Snackbar.
        bindViews();
        setupProgressDialog();

        // setting listeners
        initCloseListener();

        registerMenuListener();

        // requesting menu
        requestMenu();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the MENU listener so replies arriving after destruction are not delivered to
        // this activity.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.MENU, this);
        super.onDestroy();
    }
}
