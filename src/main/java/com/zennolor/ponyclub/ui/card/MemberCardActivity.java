/*
 * Shows a two-page pager whose labels both drive it and follow it: clicking a label sets the
 * pager's page, and the page-change listener recolours the labels. launch passes the starting page
 * as the "tab" extra, which initView reads only after the adapter and listener are attached.
 * selectTab is also called directly there, so the labels are coloured for the starting page
 * without relying on the listener firing.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.ui.base.BaseActivity;

/**
 * Member card screen with two tabs: 0 the bound card, 1 the cards not yet bound.
 */
public class MemberCardActivity extends BaseActivity {
    /**
     * Page index of the bound-card page, and the default when the extra is absent; every other
     * index gets the unbound page in getItem.
     */
    private static final int TAB_BIND = 0;

    /**
     * Label views in page order: a label's index is its page index, and the array length is the
     * page count.
     */
    private TextView[] tabs;
    private ViewPager viewPager;

    public static void launch(Context context, int tab) {
        context.startActivity(new Intent(context, MemberCardActivity.class).putExtra("tab", tab));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card);
        setupActionBar();
        initView();
    }

    private void initView() {
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tv_tab_bind),
                (TextView) findViewById(R.id.tv_tab_not_bind)
        };
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own index rather than the
            // loop's last value.
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewPager is assigned only below this loop, but clicks arrive after initView
                    // has returned, so it is set by then.
                    viewPager.setCurrentItem(position);
                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == TAB_BIND) {
                    return AlreadyBindFragment.newInstance();
                }
                return NotBindFragment.newInstance();
            }

            @Override
            public int getCount() {
                // Tied to the label count, so adding a label adds a page, which getItem would fill
                // with the unbound page.
                return tabs.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // ViewPager clamps an out-of-range value to the last page, but selectTab still receives
        // the raw value and would then colour no label as selected.
        int tab = getIntent().getIntExtra("tab", TAB_BIND);
        viewPager.setCurrentItem(tab);
        selectTab(tab);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected label gets colorPrimary and all others text_secondary; for example,
            // position 1 colours the unbound label primary and the bound label secondary.
            tabs[i].setTextColor(ContextCompat.getColor(context,
                    i == position ? R.color.colorPrimary : R.color.text_secondary));
        }
    }
}
