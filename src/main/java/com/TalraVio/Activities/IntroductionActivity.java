/*
 * Runs a four-page introduction in a pager with a circle indicator and a rotating page transition.
 * The arrow steps forward one page, and the skip text jumps out at any time. Leaving through skip
 * or through the arrow on the last page stores false under "SHOW_INTRO", opens MainActivity and
 * finishes this activity. The last page index 3 is written out in the page listener and in
 * goToNextPage, so it must stay in step with the adapter's count of 4.
 */
package com.TalraVio.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.RotatingPageTransformer;
import com.TalraVio.intro.IntroBeforeFirstFragment;
import com.TalraVio.intro.IntroFirstFragment;
import com.TalraVio.intro.IntroSecondFragment;
import com.TalraVio.intro.IntroThirdFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroductionActivity extends FragmentActivity {

    private ImageView arrowImage;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private TextView skipText;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        // The status bar color call needs API 21, so older devices keep the theme's default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(IntroductionActivity.this, R.color.colorPrimary));
        }
        initContext();
        findViews();
        // A limit of 3 with four pages keeps every page within range of the current one, so no
        // intro fragment's view is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        skipText.setOnClickListener(view -> {
            finishIntro();
        });
        arrowImage.setOnClickListener(view -> {
            goToNextPage();
        });
        setupViewPager();
    }

    private void initContext() {
        this.context = this;
    }

    private void findViews() {
        indicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        skipText = (TextView) findViewById(R.id.skip_tv);
        arrowImage = (ImageView) findViewById(R.id.arrow_img);
    }

    private void setupViewPager() {
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(introPagerAdapter);
        indicator.setViewPager(viewPager);

        final float density = getResources().getDisplayMetrics().density;

        // The radius is given in pixels, so 5 dp is scaled by density; at density 2.0 the dots get
        // a 10 px radius.
        indicator.setRadius(5 * density);

        viewPager.setPageTransformer(false, new RotatingPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Hides the skip text on the last page.
            @Override
            public void onPageSelected(int position) {
                // Pages 0 to 2 show both controls again after the user swipes back from the last
                // page. Page 3 hides only the skip text, so the arrow stays visible and finishes
                // the intro.
                if (position < 3) {
                    skipText.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    skipText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void goToNextPage() {
        // The arrow advances to each page. From the last page (3) it ends the intro.
        if (viewPager.getCurrentItem() < 3) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            finishIntro();
        }
    }

    private void finishIntro() {
        // The flag is written before MainActivity starts, and finish() removes the intro from the
        // back stack, so Back from MainActivity does not return here.
        AppPreferences.putBoolean(context, "SHOW_INTRO", false);
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }


    /**
     * Maps each pager position to a fixed intro fragment, with the pages in order 0 to 3.
     */
    private class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = IntroBeforeFirstFragment.newInstance("");
                    break;
                case 1:
                    fragment = IntroFirstFragment.newInstance("");
                    break;

                case 2:
                    fragment = IntroSecondFragment.newInstance("");
                    break;

                case 3:
                    fragment = IntroThirdFragment.newInstance("");
                    break;

                default:
                    fragment = IntroFirstFragment.newInstance("");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count sets the last index to 3, which the listener and goToNextPage check.
            return 4;
        }
    }

}
