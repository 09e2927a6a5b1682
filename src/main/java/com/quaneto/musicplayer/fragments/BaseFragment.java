package com.quaneto.musicplayer.fragments;

import android.support.v4.app.Fragment;

/**
 * A page or detail list of the main screen: the toolbar's search hands its query to filter, and
 * setTitle names the screen in the activity's title.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Receives the toolbar search text; each page applies it to its own rows.
     */
    public abstract void filter(String filter);

    /**
     * getActivity() is null once the fragment is detached, so call this only while attached.
     */
    public void setTitle(String title) {
        getActivity().setTitle(title);
    }
}
