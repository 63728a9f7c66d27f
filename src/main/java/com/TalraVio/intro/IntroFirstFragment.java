/*
 * Fragment showing the inflated fragment_intro_first layout, created through a factory that puts a
 * message in its arguments.
 */
package com.TalraVio.intro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalraVio.Activities.IntroductionActivity;
import com.TalraVio.R;

public class IntroFirstFragment extends Fragment {

    private Activity        activity;

    /**
     * Storing the message in the arguments under "msg" lets it survive recreation, which a field
     * would not.
     */
    public static IntroFirstFragment newInstance(String msg) {
        IntroFirstFragment fragment = new IntroFirstFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        System.out.println("pos =b ");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_intro_first, parent, false);
        // The host must be an IntroductionActivity, or this cast throws ClassCastException.
        activity = (IntroductionActivity) getActivity();

        return rootView;
    }

    @Override
    public void onAttach(final Context mContext) {
        super.onAttach(mContext);

        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }

    }

}
