// Stand-in for pager-bottom-tab-strip's Controller, written for this app from its callers.
package me.majiajie.pagerbottomtabstrip;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

/**
 * Handle on a built PagerBottomTabLayout.
 */
public interface Controller {

    void addTabItemClickListener(OnTabItemSelectListener listener);

    /**
     * Shows or hides the small red dot on the tab at index.
     */
    void setDisplayOval(int index, boolean display);
}
