// Stand-in for pager-bottom-tab-strip's OnTabItemSelectListener, written for this app from its callers.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectListener {

    /**
     * A tab other than the selected one was tapped and is now selected; tag is its title.
     */
    void onSelected(int index, Object tag);

    /**
     * The already selected tab was tapped again.
     */
    void onRepeatClick(int index, Object tag);
}
