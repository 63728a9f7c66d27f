/*
 * Shows the user's own uploads in two swipeable tabs, videos at position 0 and audio at position
 * 1, with a floating button that opens the upload screen. onCreate inflates the layout, stores the
 * activity as context, binds the views and builds the pager, clears the upload flag, then attaches
 * the click handlers. The handlers must come after binding because they use the bound views. An
 * upload tap checks the stored login flag and either starts UploadActivity or shows a login popup.
 */
package com.TalraVio.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.fragments.MyAudioUploadsFragment;
import com.TalraVio.fragments.MyVideoUploadsFragment;

import java.util.ArrayList;
import java.util.List;

public class MyUploadsActivity extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton uploadFab;
    private Context context;
    /**
     * Public so other classes can read it; it is set true only when a logged-in user taps upload,
     * and cleared again in onCreate.
     */
    public boolean uploadStarted = false;
    private ImageView backButton;



    private void setListeners() {
        backButton.setOnClickListener(this);
        uploadFab.setOnClickListener(this);
    }

    private void resetUploadFlag() {
        uploadStarted = false;
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        uploadFab = (FloatingActionButton) findViewById(R.id.fab_upload);
        setupTabs();
    }


    /**
     * Tab order follows the addFragment calls, and setupWithViewPager takes each tab's label from
     * the adapter's getPageTitle. MODE_FIXED with GRAVITY_FILL splits the width evenly between the
     * two tabs.
     */
    private void setupTabs() {
        MyVideoUploadsFragment videosFrag = new MyVideoUploadsFragment();
        MyAudioUploadsFragment audiosFrag = new MyAudioUploadsFragment();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(videosFrag, getResources().getString(R.string.title_tab_my_videos));
        adapter.addFragment(audiosFrag, getResources().getString(R.string.title_tab_my_audios));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.fab_upload:
                // Login state is read from preferences on every tap, so a logout done elsewhere
                // takes effect without recreating this screen.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    uploadStarted = true;
                    // The extra carries MyAudioUploadsFragment.visibleToUser as read at tap time. It is
                    // a static value, not the pager's current index.
                    Intent intent = new Intent(context, UploadActivity.class).putExtra("KEY_UPLOAD_AUDIO", MyAudioUploadsFragment.visibleToUser);
                    startActivity(intent);
                } else {
                    AppUtils.showSimpleLoginPopup(context);
                }
                break;
        }
    }




    // Pager adapter holding the tab fragments and their titles.
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * These are parallel lists: the fragment at index i is paired with the title at index i.
         */
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Both lists grow together, so getItem(), getCount() and getPageTitle() share one index range; a position outside
         * it throws IndexOutOfBoundsException.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_uploads);
        // Must be set before bindViews and setListeners, since onClick passes context to
        // preferences, intents and popups.
        context = this;
        bindViews();
        resetUploadFlag();
        setListeners();
    }
}
