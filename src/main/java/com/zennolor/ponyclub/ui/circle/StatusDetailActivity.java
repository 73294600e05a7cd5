/*
 * Shows one status with its author, text, time, images, like button, likers and comments, and lets
 * the user like, comment, delete their own comments and delete their own status. The status
 * arrives as a Parcelable intent extra and is drawn at once by fillContent, then loadDetail
 * fetches the server copy and fillDetail redraws the like, liker and comment sections from it.
 * Every write goes through an ApiAsyncTask whose onPostExecute edits the shared status field only
 * on success and then calls fillDetail. fillDetail posts a StatusDetailEvent so other subscribers
 * receive the updated status, and a StatusListEvent for the same statusId triggers a reload here.
 */
package com.zennolor.ponyclub.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Status;
import com.zennolor.ponyclub.model.StatusComment;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.StatusDelEvent;
import com.zennolor.ponyclub.model.event.StatusDetailEvent;
import com.zennolor.ponyclub.model.event.StatusListEvent;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.TimeHelper;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.utils.Utils;
import com.zennolor.ponyclub.widget.GlideRoundTransform;
import com.zennolor.ponyclub.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusDetailActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNickname;
    private TextView tvContent;
    private TextView tvTime;
    private TextView tvLike;
    private TextView tvDelete;
    private ImageView imgAvatar;
    private ImageView imgPoster;
    private RecyclerView recyclerImage;
    private LikerAdapter likerAdapter;
    private CommentAdapter commentAdapter;
    private View llDetail;
    private View llLiker;
    private View llComment;
    private View lineSpace;
    /**
     * The status being shown, shared by every fill method and API task; it is replaced wholesale
     * by loadDetail and mutated in place by like, doComment and delStatusComment.
     */
    private Status status;
    /**
     * Pixel size passed to Glide's override for a single poster image; for example, a 1080 px wide
     * device with a 48 px status_padding gives 1032.
     */
    private int maxWidth;

    /**
     * Status must be Parcelable, because onNewIntent reads it back with getParcelableExtra under
     * the same "status" key.
     */
    public static void launch(Context context, Status status) {
        context.startActivity(new Intent(context, StatusDetailActivity.class)
            .putExtra("status", status)
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        // Registration happens before onNewIntent so that an event arriving during the first load
        // still reaches onStatusListEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setupActionBar();
        // Computed before onNewIntent runs, because fillImages reads it when the status has
        // exactly one image.
        maxWidth = Utils.getDeviceWidth(this) - getResources().getDimensionPixelOffset(R.dimen.status_padding);
        // Views must be looked up before onNewIntent, since fillContent writes into them straight
        // away.
        initView();
        // Reuses onNewIntent for the first launch so the extra is read, and the screen is drawn
        // and loaded, by one path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so loadDetail and its UI updates run where views may be
     * touched; events for other statusIds are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusListEvent(StatusListEvent event) {
        if (status != null && status.statusId == event.status.statusId) {
            loadDetail();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            status = intent.getParcelableExtra("status");
        }
        if (status == null) {
            finish();
            return;
        }
        fillContent();
        loadDetail();
    }

    /**
     * Binds every view and sets up the refresh gesture and both adapters; the detail, liker and
     * comment sections start hidden until fillDetail decides what to show.
     */
    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.red_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLike = (TextView) findViewById(R.id.tv_like);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgPoster = (ImageView) findViewById(R.id.img_poster);
        recyclerImage = (RecyclerView) findViewById(R.id.recycler_image);
        llDetail = findViewById(R.id.ll_detail);
        llLiker = findViewById(R.id.ll_liker);
        llComment = findViewById(R.id.ll_comment);
        lineSpace = findViewById(R.id.line_space);

        llDetail.setVisibility(View.GONE);
        llLiker.setVisibility(View.GONE);
        llComment.setVisibility(View.GONE);

        RecyclerView recyclerLiker = (RecyclerView) findViewById(R.id.recycler_liker);
        // Likers show as avatars eight to a row, so ten likers fill one row of eight and a second
        // row of two.
        recyclerLiker.setLayoutManager(new GridLayoutManager(context, 8));
        likerAdapter = new LikerAdapter();
        recyclerLiker.setAdapter(likerAdapter);

        RecyclerView recyclerComment = (RecyclerView) findViewById(R.id.recycler_comment);
        recyclerComment.setLayoutManager(new LinearLayoutManager(context));
        commentAdapter = new CommentAdapter();
        recyclerComment.setAdapter(commentAdapter);

        // The listeners read the status field when tapped, not when set, so they follow whichever
        // status loadDetail last stored.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpUserProfile(status.user);
            }
        });
        tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpUserProfile(status.user);
            }
        });

        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Opens the comment input dialog; the post is sent by doComment only after the user
        // confirms.
        findViewById(R.id.img_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });

        tvDelete = (TextView) findViewById(R.id.tv_delete);
    }

    private void jumpUserProfile(UserProfile user) {
        UserProfileActivity.launch(context, user);
    }

    /**
     * The order matters: both containers are hidden first, fillLiker may show llDetail, and
     * fillComment then shows lineSpace only if llDetail is already visible. Likers plus comments
     * show both with a divider, comments alone show no divider, and neither leaves llDetail
     * hidden.
     */
    private void fillDetail() {
        llDetail.setVisibility(View.GONE);
        lineSpace.setVisibility(View.GONE);
        fillLike();
        fillLiker();
        fillComment();
        // Lets other subscribers pick up the new like and comment state without refetching it.
        EventBus.getDefault().post(new StatusDetailEvent(status));
    }

    /**
     * Draws the parts that come from the intent's copy. loadDetail does not call it again, so the
     * nickname, text, time, avatar and images keep what was drawn here.
     */
    private void fillContent() {
        tvNickname.setText(status.user.nickname);
        tvContent.setText(status.text);
        tvTime.setText(TimeHelper.buildTimeAgo(status.createTime));
        Glide.with(context)
                .load(status.user.avatar)
                .crossFade()
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .transform(new GlideRoundTransform(context, 42))
                .into(imgAvatar);
        fillLike();
        fillImages(status.images);

        // The delete action appears only when the author equals the profile returned by
        // UserProfile.read; for anyone else the button is hidden.
        UserProfile user = status.user;
        if (user.equals(UserProfile.read(context))) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(status);
                }
            });
        } else {
            tvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Colour, icon and count all follow status.liked and status.likeCount, and the click listener
     * set here replaces the one from initView.
     */
    private void fillLike() {
        tvLike.setTextColor(ContextCompat.getColor(context, status.liked? R.color.orange_default: R.color.text_secondary));
        tvLike.setCompoundDrawablesWithIntrinsicBounds(status.liked? R.drawable.ic_like: R.drawable.ic_unlike, 0, 0, 0);
        tvLike.setText(String.valueOf(status.likeCount));
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads liked at click time, so each tap asks for the opposite of the state
                // currently stored.
                like(!status.liked);
            }
        });
    }

    /**
     * Reset to hidden each time so that a status whose last liker was removed hides the row again;
     * an empty or null list leaves llDetail as fillDetail set it.
     */
    private void fillLiker() {
        llLiker.setVisibility(View.GONE);
        if (status.likers != null && status.likers.size() > 0) {
            llLiker.setVisibility(View.VISIBLE);
            llDetail.setVisibility(View.VISIBLE);
        }
        likerAdapter.setNewData(status.likers);
    }

    /**
     * Sends like or unlike to the server and, on success, updates the liked flag, count and liker
     * list locally before redrawing through fillDetail.
     */
    private void like(final boolean doLiked) {
        // Disabled while the request is in flight, so repeated taps cannot send a second like or
        // unlike before the first returns.
        tvLike.setEnabled(false);
        new ApiAsyncTask<Void>(context) {
            @Override
            protected Void doInBackground() throws ApiException {
                if (doLiked) {
                    CircleApi.getInstance(context).like(status.statusId);
                } else {
                    CircleApi.getInstance(context).unlike(status.statusId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Re-enabled whether or not the call failed; on failure the local state is left as
                // it was.
                tvLike.setEnabled(true);
                if (!isError()) {
                    // Local state changes only after the server call succeeds, with no refetch.
                    // The current user goes to the head of likers, and unliking removes by
                    // UserProfile equality. A status without likers gets a list first.
                    status.liked = doLiked;
                    UserProfile user = UserProfile.read(context);
                    if (status.likers == null) status.likers = new ArrayList<>();
                    if (doLiked) {
                        status.likeCount++;
                        status.likers.add(0, user);
                    } else {
                        status.likeCount--;
                        status.likers.remove(user);
                    }
                    fillDetail();
                }
            }
        }.execute();
    }

    /**
     * Shows llDetail itself when no likers opened it, and adds lineSpace only to separate the
     * comments from a visible liker row.
     */
    private void fillComment() {
        llComment.setVisibility(View.GONE);
        if (status.comments != null && status.comments.size() > 0) {
            llComment.setVisibility(View.VISIBLE);
            if (llDetail.getVisibility() == View.VISIBLE) {
                lineSpace.setVisibility(View.VISIBLE);
            } else {
                llDetail.setVisibility(View.VISIBLE);
            }
        }
        commentAdapter.setNewData(status.comments);
    }

    /**
     * The input allows 0 to 200 characters. Empty or whitespace-only input is dropped when the
     * positive button is pressed, and other text is sent trimmed.
     */
    private void comment() {
        new MaterialDialog.Builder(context)
                .title("请输入评论内容")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("评论内容", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                }).inputRange(0, 200)
                .positiveText("评论")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText editText = dialog.getInputEditText();
                        if (editText != null && !TextUtils.isEmpty(editText.getText().toString().trim())) {
                            doComment(dialog.getInputEditText().getText().toString().trim());
                        }
                    }
                }).show();
    }

    /**
     * Posts the comment and, on success, raises commentCount and inserts the returned comment
     * locally. A failed call leaves the status untouched and shows no toast here.
     */
    private void doComment(final String content) {
        new ApiAsyncTask<StatusComment>(context) {
            @Override
            protected StatusComment doInBackground() throws ApiException {
                return CircleApi.getInstance(context).comment(status.statusId, content);
            }

            @Override
            protected void onPostExecute(StatusComment result) {
                super.onPostExecute(result);
                if (!isError()) {
                    status.commentCount++;
                    // The new comment goes first in the list, ahead of older ones. A status
                    // without comments gets a list first.
                    if (status.comments == null) status.comments = new ArrayList<>();
                    status.comments.add(0, result);
                    fillDetail();
                }
            }
        }.execute();
    }

    /**
     * Runs with a progress message; on failure the task's message is shown as a toast. On success
     * the count drops by one and the comment is removed by equality with the object that was
     * tapped.
     */
    private void delStatusComment(final StatusComment comment) {
        new ApiAsyncTask<Void>(context, "正在删除…") {
            @Override
            protected Void doInBackground() throws ApiException {
                CircleApi.getInstance(context).delComment(comment.statusId, comment.statusCommentId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(context, message);
                } else {
                    ToastHelper.makeText(context, "删除成功！");
                    status.commentCount--;
                    status.comments.remove(comment);
                    fillDetail();
                }
            }
        }.execute();
    }

    /**
     * Both image views are hidden first, so no images hides both. One image shows as a single
     * poster capped at maxWidth square; two or more go into a three-column grid, for example five
     * images as rows of three and two.
     */
    private void fillImages(final List<String> images) {
        imgPoster.setVisibility(View.GONE);
        recyclerImage.setVisibility(View.GONE);
        if (images == null || images.isEmpty()) {
            return;
        }
        if (images.size() == 1) {
            imgPoster.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(images.get(0))
                    .crossFade()
                    .override(maxWidth, maxWidth)
                    .error(R.drawable.default_poster)
                    .placeholder(R.drawable.default_poster)
                    .into(imgPoster);
            imgPoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewActivity.launch(context, images.get(0));
                }
            });
        } else {
            recyclerImage.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are built on every call, so each call rebinds the
            // grid to the list it is given.
            recyclerImage.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerImage.setAdapter(new ImagesAdapter(images));
        }
    }

    /**
     * Starts with no data; fillLiker supplies the list through setNewData.
     */
    private class LikerAdapter extends BaseQuickAdapter<UserProfile> {
        LikerAdapter() {
            super(R.layout.row_status_liker, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final UserProfile liker) {
            SquareImageView imgAvatar = helper.getView(R.id.img_avatar);
            Glide.with(mContext)
                    .load(liker.avatar)
                    .crossFade()
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new GlideRoundTransform(context, 32))
                    .into(imgAvatar);
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpUserProfile(liker);
                }
            });
        }
    }

    /**
     * Each row opens the author's profile from the avatar or nickname, and offers deletion from
     * the content area.
     */
    private class CommentAdapter extends BaseQuickAdapter<StatusComment> {
        CommentAdapter() {
            super(R.layout.row_status_comment, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final StatusComment comment) {
            helper.setText(R.id.tv_comment, comment.content)
                    .setText(R.id.tv_nickname, comment.user.nickname)
                    .setText(R.id.tv_time, TimeHelper.buildTimeAgo(comment.createTime));
            TextView tvNickname = helper.getView(R.id.tv_nickname);
            ImageView imgAvatar = helper.getView(R.id.img_avatar);
            Glide.with(mContext)
                    .load(comment.user.avatar)
                    .crossFade()
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new GlideRoundTransform(context, 32))
                    .into(imgAvatar);
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpUserProfile(comment.user);
                }
            });
            tvNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpUserProfile(comment.user);
                }
            });
            // Deletion is offered only when the current user's userId equals the comment's userId;
            // for other users a tap on the content does nothing.
            helper.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfile user = UserProfile.read(context);
                    if (user.userId == comment.userId) {
                        new MaterialDialog.Builder(context)
                                .title("提示")
                                .content("您正在删除评论：\n" + comment.content)
                                .positiveText("删除")
                                .negativeText("取消")
                                .positiveColorRes(R.color.red_default)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        delStatusComment(comment);
                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Holds the list passed in, so the preview receives every image of the status along with the
     * tapped position.
     */
    private class ImagesAdapter extends BaseQuickAdapter<String> {
        ImagesAdapter(List<String> data) {
            super(R.layout.row_status_push_image, data);
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, String image) {
            SquareImageView imgPic = baseViewHolder.getView(R.id.img_pic);
            Glide.with(mContext)
                    .load(image)
                    .crossFade()
                    .centerCrop()
                    .error(R.drawable.default_poster)
                    .placeholder(R.drawable.default_poster)
                    .into(imgPic);
            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the preview opens on the image
                    // that is shown at that position when tapped.
                    ImagePreviewActivity.launch(mContext, (ArrayList<String>) getData(), baseViewHolder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * The fetched status replaces the field, and fillDetail redraws the like, liker and comment
     * sections from it; the task goes through setTask from BaseActivity.
     */
    private void loadDetail() {
        setTask(new ApiAsyncTask<Status>(context) {
            @Override
            protected Status doInBackground() throws ApiException {
                return CircleApi.getInstance(context).getStatusDetail(status.statusId);
            }

            @Override
            protected void onPostExecute(Status status) {
                super.onPostExecute(status);
                // Stops the swipe spinner on success and on failure alike, so a failed refresh
                // does not leave it spinning.
                swipeRefreshLayout.setRefreshing(false);
                if (!isError()) {
                    // The qualified name is needed because the parameter of the same name shadows
                    // the field.
                    StatusDetailActivity.this.status = status;
                    fillDetail();
                }
            }
        }.execute());
    }

    /**
     * Asks for confirmation before deleting; only the positive button calls delStatus with this
     * status's id.
     */
    private void showDelDialog(final Status status) {
        new MaterialDialog.Builder(context)
                .title("你确定要删除吗？")
                .positiveText("确定")
                .negativeText("取消")
                .positiveColorRes(R.color.red_default)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        delStatus(status.statusId);
                    }
                }).show();

    }

    /**
     * On success it posts a StatusDelEvent carrying the current status so other subscribers can
     * drop it, then closes the screen. On failure it shows the task's message and stays open.
     */
    private void delStatus(final long statusId) {
        new ApiAsyncTask<Void>(context, "正在删除…") {
            @Override
            protected Void doInBackground() throws ApiException {
                CircleApi.getInstance(context).delete(statusId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(context, message);
                } else {
                    StatusDelEvent statusDelEvent = new StatusDelEvent(status);
                    ToastHelper.makeText(context, "删除成功！");
                    EventBus.getDefault().post(statusDelEvent);
                    finish();
                }
            }
        }.execute();
    }
}
