package com.evribex.view.fragment;

/**
 * Minimal contract for fragments hosted by the base activity.
 */

public interface IBaseActivityFragment {

    /**
     * Trigger when back pressed. Handle navigation to parent screen.
     */
    void onBackPressed();

    /**
     * Customize the action bar for this screen.
     */
    void updateActionBar();
}
