/*
 * Shows the course list as one unpaged list: the inherited recycler code asks loadDataList for
 * every course from CourseApi and getAdapter for the adapter that draws them. onCreateView
 * inflates the shared main layout, sets its toolbar title and adds a fixed header row above the
 * courses. CourseAdapter binds each Course to a row, loads its cover with Glide, styles the row by
 * courseState and opens the course's url in WebViewActivity on tap.
 */
package com.zennolor.ponyclub.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Course;
import com.zennolor.ponyclub.net.CourseApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerFragment;
import com.zennolor.ponyclub.ui.main.MainActivity;
import com.zennolor.ponyclub.ui.main.WebViewActivity;

import java.util.List;
import java.util.Locale;

public class CourseFragment extends BaseRecyclerFragment<Course> {

    public static CourseFragment newInstance() {
        return new CourseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initToolbar(view);
        initView(inflater, view);
        // The header is inflated with recyclerView as parent but not attached, so it takes that
        // parent's layout params, while the adapter places it as the first row above every course.
        adapter.addHeaderView(inflater.inflate(R.layout.layout_course_head, recyclerView, false));
        return view;
    }

    private void initToolbar(View view) {
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setText(MainActivity.FRAGMENT_TITLES[0]);
    }

    @Override
    public List<Course> loadDataList() throws ApiException {
        // Returns the whole list in one call with no page argument; an ApiException goes up to the
        // inherited loading code and is not handled here.
        return CourseApi.getInstance(context).getCourse();
    }

    @Override
    public BaseQuickAdapter<Course> getAdapter() {
        return new CourseAdapter();
    }

    private class CourseAdapter extends BaseQuickAdapter<Course> {

        CourseAdapter() {
            // Passing null as the data makes the adapter start empty; rows arrive later from
            // loadDataList.
            super(R.layout.row_course, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Course course) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so a period of 12
            // shows as 12 followed by the lessons label.
            helper.setText(R.id.tv_name, course.label)
                    .setText(R.id.tv_detail, String.format(Locale.ENGLISH, "%1$d课时", course.period));
            ImageView imgPoster = helper.getView(R.id.img_poster);
            // The default poster shows while the cover loads and stays if loading fails.
            Glide.with((Context) context)
                    .load(course.coverImage)
                    .error(R.drawable.default_poster)
                    .placeholder(R.drawable.default_poster)
                    .crossFade()
                    .into(imgPoster);
            // Rows are recycled, so both tips are hidden and the colours and tip outline of
            // row_course.xml set back first, and only the matching state shows a tip again or
            // greys the row. Any other state shows neither tip.
            helper.getView(R.id.tv_tip).setVisibility(View.GONE);
            helper.getView(R.id.img_tip).setVisibility(View.GONE);
            helper.getView(R.id.tv_tip).setBackground(getResources().getDrawable(R.drawable.bg_tip_line_red));
            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.text_primary))
                    .setTextColor(R.id.tv_detail, ContextCompat.getColor(context, R.color.text_secondary))
                    .setTextColor(R.id.tv_tip, ContextCompat.getColor(context, R.color.red_default));
            // Only the three listed states change the reset row: Ended shows the image tip,
            // Started the red text tip, and Waiting the text tip with a grey outline plus grey
            // name, detail and tip text.
            switch (course.courseState) {
                case "Ended":
                    helper.getView(R.id.img_tip).setVisibility(View.VISIBLE);
                    break;
                case "Started":
                    helper.getView(R.id.tv_tip).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_tip, "学习中");
                    break;
                case "Waiting":
                    helper.getView(R.id.tv_tip).setVisibility(View.VISIBLE);
                    TextView tvTip = helper.getView(R.id.tv_tip);
                    tvTip.setText("待学习");
                    tvTip.setBackground(getResources().getDrawable(R.drawable.bg_tip_line_grey));
                    helper.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.grey_600))
                            .setTextColor(R.id.tv_detail, ContextCompat.getColor(context, R.color.grey_600));
                    tvTip.setTextColor(ContextCompat.getColor(context, R.color.grey_600));
                    break;
            }
            // A new listener is set on each bind, so a recycled row opens the url of the course it
            // now shows and not of the one it showed before.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(context, course.url, "课程介绍");
                }
            });
        }
    }
}
