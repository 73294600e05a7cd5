// Stand-in for pager-bottom-tab-strip's PagerBottomTabLayout, written for this app from its callers.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

/**
 * Bottom tab bar. Each tab is one child of this layout, in the order of the addTabItem calls: a
 * clickable frame holding the icon and the title, plus a red dot that is hidden by default. Tab 0
 * is selected when the bar is built.
 */
public class PagerBottomTabLayout extends LinearLayout {
    /**
     * Title color of the selected tab when the theme gives no colorPrimary.
     */
    private static final int FALLBACK_SELECTED_COLOR = 0xff3f51b5;

    private final List<TabItem> items = new ArrayList<>();
    private final List<OnTabItemSelectListener> listeners = new ArrayList<>();
    private int defaultColor = 0xff888888;
    private int selectedColor;
    private int selectedIndex = -1;

    public PagerBottomTabLayout(Context context) {
        this(context, null);
    }

    public PagerBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        selectedColor = resolveSelectedColor(context);
    }

    public Builder builder() {
        return new Builder();
    }

    private int resolveSelectedColor(Context context) {
        int attr = context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
        TypedValue value = new TypedValue();
        if (attr != 0 && context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return FALLBACK_SELECTED_COLOR;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < items.size(); i++) {
            TabItem item = items.get(i);
            boolean selected = i == index;
            item.icon.setImageResource(selected ? item.selectedIconRes : item.iconRes);
            item.title.setTextColor(selected ? selectedColor : defaultColor);
            item.view.setSelected(selected);
        }
    }

    private void onTabClick(int index) {
        TabItem item = items.get(index);
        if (index == selectedIndex) {
            for (OnTabItemSelectListener listener : new ArrayList<>(listeners)) {
                listener.onRepeatClick(index, item.tag);
            }
        } else {
            select(index);
            for (OnTabItemSelectListener listener : new ArrayList<>(listeners)) {
                listener.onSelected(index, item.tag);
            }
        }
    }

    private TabItem createItem(final int index, int iconRes, int selectedIconRes, String title) {
        Context context = getContext();
        TabItem item = new TabItem();
        item.iconRes = iconRes;
        item.selectedIconRes = selectedIconRes;
        item.tag = title;

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        frame.setClickable(true);
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(index);
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        frame.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        item.icon = new ImageView(context);
        item.icon.setImageResource(iconRes);
        content.addView(item.icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        item.title = new TextView(context);
        item.title.setText(title);
        item.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.title.setTextColor(defaultColor);
        content.addView(item.title, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(0xffff0000);
        item.oval = new View(context);
        item.oval.setBackground(oval);
        item.oval.setVisibility(GONE);
        FrameLayout.LayoutParams ovalParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Sits at the top right corner of the icon.
        ovalParams.leftMargin = dp(24);
        ovalParams.topMargin = dp(4);
        frame.addView(item.oval, ovalParams);

        item.view = frame;
        return item;
    }

    /**
     * Collects the tabs, then build() puts them into the layout.
     */
    public class Builder {
        private final List<int[]> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public Builder addTabItem(int icon, int selectedIcon, String title) {
            icons.add(new int[]{icon, selectedIcon});
            titles.add(title);
            return this;
        }

        /**
         * Title color of the tabs that are not selected.
         */
        public Builder setDefaultColor(int color) {
            defaultColor = color;
            return this;
        }

        public Controller build() {
            removeAllViews();
            items.clear();
            for (int i = 0; i < titles.size(); i++) {
                TabItem item = createItem(i, icons.get(i)[0], icons.get(i)[1], titles.get(i));
                items.add(item);
                addView(item.view);
            }
            if (!items.isEmpty()) {
                select(0);
            }
            return new Controller() {
                @Override
                public void addTabItemClickListener(OnTabItemSelectListener listener) {
                    listeners.add(listener);
                }

                @Override
                public void setDisplayOval(int index, boolean display) {
                    items.get(index).oval.setVisibility(display ? VISIBLE : GONE);
                }
            };
        }
    }

    private static class TabItem {
        View view;
        ImageView icon;
        TextView title;
        View oval;
        int iconRes;
        int selectedIconRes;
        Object tag;
    }
}
