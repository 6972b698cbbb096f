package com.nordafen.miwidgets;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Fragment base that sets up its activity's action bar when it starts.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The action bar title's string id, 0 to leave the title alone.
     */
    protected int actionBarTitle;

    @Override
    public void onStart() {
        super.onStart();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBarTitle != 0) {
                actionBar.setTitle(actionBarTitle);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            setupActionBar(actionBar);
        }
    }

    /**
     * Hook for the fragment's own action bar setup.
     */
    public void setupActionBar(ActionBar actionBar) {
    }
}
