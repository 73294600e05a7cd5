/*
 * Binds each social status post to a list row, showing the author, text, time, images, like state,
 * likers and comments, and turns taps on those parts into profile jumps, detail views, likes,
 * comments and deletions. Every tap that acts on content first reads the stored UserProfile, and a
 * user who is not VIP gets a dialog built on the shared viewBind view instead. Likes, comments and
 * deletions run CircleApi calls on ApiAsyncTask, then change the bound Status in place and ask the
 * list to redraw that row. Some of these results are also posted on the default EventBus so that
 * other screens can apply the same change.
 */
package com.zennolor.ponyclub.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zennolor.ponyclub.model.event.StatusListEvent;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.utils.TimeHelper;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.utils.Utils;
import com.zennolor.ponyclub.widget.GlideRoundTransform;
import com.zennolor.ponyclub.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * One row per Status, built from R.layout.row_status, with the data list supplied later rather
 * than in the constructor.
 */
class StatusAdapter extends BaseQuickAdapter<Status> {
    /**
     * Pixel size that single-image posts are requested at, both as width and height; it is fixed
     * once at construction.
     */
    private final int maxWidth;
    private Context context;
    /**
     * One inflated view reused as the body of every non-VIP dialog, so the same view object is
     * shown again each time such a dialog opens.
     */
    private final View viewBind;
    /**
     * Tells the adapter which screen hosts it; only STATUS_USER makes like and comment results
     * also post a StatusListEvent.
     */
    private StatusFrom statusFrom;

    StatusAdapter(Activity activity, StatusFrom statusFrom) {
        super(R.layout.row_status, null);
        this.statusFrom = statusFrom;
        // Screen width less the status padding, e.g. a 1080 px screen with 60 px of padding gives
        // 1020, so a lone image is loaded no wider than the row's content area.
        maxWidth = Utils.getDeviceWidth(activity) - activity.getResources().getDimensionPixelOffset(R.dimen.status_padding);
        context = activity;
        // Inflated with a null parent, because it has no place in the row layout and is only
        // attached when a dialog shows it.
        viewBind = LayoutInflater.from(context).inflate(R.layout.layout_not_vip, null);
        viewBind.findViewById(R.id.tv_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至卡片选择页面
                CardSelectActivity.launch(context, false);
            }
        });
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Status status) {
        // The nickname, text and relative creation time are set on every bind, so a recycled row
        // never keeps the previous post's values.
        helper.setText(R.id.tv_nickname, status.user.nickname)
                .setText(R.id.tv_content, status.text)
                .setText(R.id.tv_time, TimeHelper.buildTimeAgo(status.createTime));

        ImageView imgAvatar = helper.getView(R.id.img_avatar);
        Glide.with(mContext)
                .load(status.user.avatar)
                .crossFade()
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .transform(new GlideRoundTransform(mContext, 42))
                .into(imgAvatar);

        // One listener is shared by the avatar and the nickname, so both behave the same and both
        // open this post author's profile.
        UserProfileClickListener userProfileClickListener = new UserProfileClickListener(status.user);
        imgAvatar.setOnClickListener(userProfileClickListener);
        helper.getView(R.id.tv_nickname).setOnClickListener(userProfileClickListener);

        // The position is read at bind time and captured by the like handler, which later uses it
        // to find the Status to update.
        fillLike(helper.getView(R.id.tv_like),
                status.statusId,
                helper.getLayoutPosition(),
                status.liked,
                status.likeCount);

        // The comment block shows when there is at least one liker or at least one comment. A
        // missing list counts as empty, as in fillLiker and fillComment.
        boolean noLikers = status.likers == null || status.likers.isEmpty();
        boolean noComments = status.comments == null || status.comments.isEmpty();
        helper.getView(R.id.ll_comment).setVisibility((noLikers && noComments) ? View.GONE : View.VISIBLE);
        // The divider shows only when both likers and comments exist, e.g. 2 likers and 0 comments
        // hides it while 2 likers and 3 comments shows it; with neither, the whole comment block
        // is already GONE.
        helper.getView(R.id.view_line).setVisibility((!noLikers && noComments) || (noLikers && !noComments) ? View.GONE : View.VISIBLE);
        fillLiker(helper.getView(R.id.ll_like), helper.getView(R.id.tv_like_person), status.likers, context);
        fillComment(helper.getView(R.id.tv_comment), helper.getView(R.id.img_comment), status.statusId, helper.getLayoutPosition(), status.comments);

        // Called on every bind so that image views left over from a recycled row are reset even
        // when this post has no images.
        fillImages(helper.getView(R.id.img_poster), helper.getView(R.id.recycler_view), status.images);

        // 点击发布说说 启动详情页面
        helper.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP status is read fresh on each click rather than at bind time, so a change in
                // the stored profile applies at once without rebinding.
                if (UserProfile.read(context).isVip) {
                    StatusDetailActivity.launch(mContext, status);
                } else {
                    new MaterialDialog.Builder(context)
                            .customView(viewBind, true)
                            .show();
                }
            }
        });

        TextView tvDelete = helper.getView(R.id.tv_delete);
        // The delete action is offered only when the post's author equals the stored current user;
        // in every other case it is hidden so that a recycled row does not keep it.
        if (status.user.equals(UserProfile.read(mContext))) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so it reflects
                    // where the row currently sits.
                    showDelDialog(status, helper.getLayoutPosition());
                }
            });
        } else {
            tvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one large image for exactly one URL, a three-column grid for two or more, and nothing
     * for a null or empty list.
     */
    private void fillImages(ImageView imgPoster, RecyclerView recyclerView, final List<String> images) {
        // Both views are hidden first, so only the branch that matches the image count makes one
        // of them visible again.
        imgPoster.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (images == null || images.isEmpty())
            return;

        if (images.size() == 1) {
            imgPoster.setVisibility(View.VISIBLE);
            // The override caps decoding at maxWidth on each side, and the default poster stands
            // in while loading and after a failure.
            Glide.with(mContext)
                    .load(images.get(0))
                    .crossFade()
                    .override(maxWidth, maxWidth)
                    .error(R.drawable.default_poster)
                    .placeholder(R.drawable.default_poster)
                    .into(imgPoster);

            imgPoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewActivity.launch(mContext, images.get(0));
                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are set on each bind, so the grid always reflects
            // the current post's images.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            recyclerView.setAdapter(new ImagesAdapter(images));
        }
    }

    /**
     * Colour, icon and count come from the values passed in; the click handler toggles the liked
     * value that was captured at bind time.
     */
    private void fillLike(final TextView tvLike, final long statusId, final int position, final boolean liked, int likeCount) {
        tvLike.setTextColor(ContextCompat.getColor(mContext, liked ? R.color.orange_default : R.color.text_hint));
        tvLike.setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.ic_like : R.drawable.ic_unlike, 0, 0, 0);
        tvLike.setText(String.valueOf(likeCount));
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserProfile.read(context).isVip) {
                    // Sends the opposite of the state shown; once the row is redrawn, the new
                    // handler captures the updated flag.
                    like(tvLike, statusId, position, !liked);
                } else {
                    new MaterialDialog.Builder(context)
                            .customView(viewBind, true)
                            .show();
                }
            }
        });
    }

    private void like(final TextView tvLike, final long statusId, final int position, final boolean doLiked) {
        // The button is disabled while the request runs so that repeated taps cannot send
        // overlapping like and unlike calls; onPostExecute turns it back on on success and on
        // error alike.
        tvLike.setEnabled(false);
        new ApiAsyncTask<Void>(mContext) {
            @Override
            protected Void doInBackground() throws ApiException {
                // Chooses the endpoint from the requested state, a like for true and an unlike for
                // false, and runs off the main thread inside doInBackground.
                if (doLiked)
                    CircleApi.getInstance(mContext).like(statusId);
                else
                    CircleApi.getInstance(mContext).unlike(statusId);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                tvLike.setEnabled(true);

                // On failure the row is left as it was, so what it shows still matches its last
                // known state.
                if (isError()) {
                    return;
                }

                // Applies the change locally instead of reloading: the liked flag, the count and
                // the likers list are changed together so the row stays consistent. The current
                // user goes to the front, and un-liking removes them by equals(). A status without
                // likers gets a list first.
                Status status = getItem(position);
                status.liked = doLiked;
                if (status.likers == null) status.likers = new ArrayList<>();

                UserProfile user = UserProfile.read(context);
                if (doLiked) {
                    status.likeCount++;
                    status.likers.add(0, user);
                } else {
                    status.likeCount--;
                    status.likers.remove(user);
                }
                // Passes the updated Status as the payload for the changed row at the captured
                // position.
                notifyItemChanged(position, status);
                // Only the user screen forwards the change, as a StatusListEvent on the default
                // EventBus.
                if (statusFrom == StatusFrom.STATUS_USER) {
                    EventBus.getDefault().post(new StatusListEvent(status));
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the comment lines from scratch on every bind and wires the comment icon to open the
     * input dialog.
     */
    private void fillComment(LinearLayout llComment, View viewComment, final long statusId, final int position, List<StatusComment> comments) {
        // Clears lines added by an earlier bind of this recycled view, or they would pile up.
        llComment.removeAllViews();
        if (comments != null && comments.size() != 0) {
            llComment.setVisibility(View.VISIBLE);
        } else llComment.setVisibility(View.GONE);

        if (comments != null && !comments.isEmpty()) {
            for (final StatusComment comment : comments) {

                // Inflated with the container as parent but not attached, so the row's layout
                // params apply before addView.
                View view = LayoutInflater.from(context).inflate(R.layout.row_comment, llComment, false);

                // Each line is the commenter's nickname and separator, styled as a clickable user
                // span, followed by the comment text in grey.
                String nickname = String.format(Locale.ENGLISH, "%1$s：", comment.user.nickname);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                spannable.append(nickname);
                // The span starts at the current length less the nickname length, so it covers
                // exactly the text just appended.
                spannable.setSpan(new UserSpan(comment.user), spannable.length() - nickname.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append(comment.content);
                spannable.setSpan(new ForegroundColorSpan(0xff666666), spannable.length() - comment.content.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvComment = (TextView) view.findViewById(R.id.tv_comment);
                tvComment.setText(spannable);
                // Without LinkMovementMethod the TextView would not pass touches on to the
                // ClickableSpan, and nickname taps would do nothing.
                tvComment.setMovementMethod(LinkMovementMethod.getInstance());
                tvComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserProfile.read(context).isVip) {
                            // Only the comment's own author gets the delete prompt; a VIP tapping
                            // someone else's comment sees no response.
                            if (UserProfile.read(context).userId == comment.user.userId) {
                                new MaterialDialog.Builder(context)
                                        .title("你确定删除评论吗")
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .negativeColor(ContextCompat.getColor(context, R.color.grey_600))
                                        .positiveColorRes(R.color.red_default)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                delStatusComment(comment, position);
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            new MaterialDialog.Builder(context)
                                    .customView(viewBind, true)
                                    .show();
                        }
                    }
                });
                llComment.addView(view);
            }
        }

        viewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserProfile.read(context).isVip) {
                    comment(statusId, position);
                } else {
                    new MaterialDialog.Builder(context)
                            .customView(viewBind, true)
                            .show();
                }
            }
        });
    }

    /**
     * Builds one line of comma-separated liker nicknames, each a clickable span, and hides the
     * liker row when there are none.
     */
    private void fillLiker(LinearLayout llLike, TextView tvLiker, List<UserProfile> likers, Context context) {
        llLike.setVisibility(View.GONE);
        if (likers == null || likers.isEmpty()) {
            return;
        }
        llLike.setVisibility(View.VISIBLE);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        for (UserProfile user : likers) {
            // Each nickname is followed by a one-character separator, and its span includes that
            // separator.
            String nickname = String.format(Locale.ENGLISH, "%1$s，", user.nickname);
            spannable.append(nickname);
            spannable.setSpan(new UserSpan(user), spannable.length() - nickname.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spannable.length() > 0) {
            // Removes the trailing separator, e.g. likers A and B give "A，B，" which becomes "A，B".
            spannable.delete(spannable.length() - 1, spannable.length());
        }
        tvLiker.setText(spannable);
        tvLiker.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void jumpUserProfile(UserProfile user) {
        UserProfileActivity.launch(mContext, user);
    }

    /**
     * Opens a text dialog of at most 200 characters; the empty input callback means the text is
     * read only when the positive button is pressed.
     */
    private void comment(final long statusId, final int position) {
        new MaterialDialog.Builder(mContext)
                .title("请输入评论内容")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("评论内容", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .inputRange(0, 200)
                .positiveText("评论")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText editText = dialog.getInputEditText();
                        // Input that is blank after trimming, or a missing input field, closes the
                        // dialog without sending anything.
                        if (editText == null || TextUtils.isEmpty(editText.getText().toString().trim())) {
                            return;
                        }
                        doComment(statusId, dialog.getInputEditText().getText().toString().trim(), position);
                    }
                })
                .show();
    }

    /**
     * Posts the comment, then puts the returned comment into the bound Status so it shows without
     * reloading the list.
     */
    private void doComment(final long statusId, final String content, final int position) {
        new ApiAsyncTask<StatusComment>(mContext) {
            @Override
            protected StatusComment doInBackground() throws ApiException {
                return CircleApi.getInstance(mContext).comment(statusId, content);
            }

            @Override
            protected void onPostExecute(StatusComment result) {
                super.onPostExecute(result);
                if (isError()) {
                    return;
                }

                // The Status is looked up by the position captured when the row was bound, and the
                // comment count is raised by one.
                Status status = getItem(position);
                status.commentCount++;
                // A new comment goes to index 0, so the newest is shown first. A status without
                // comments gets a list first.
                if (status.comments == null) status.comments = new ArrayList<>();
                status.comments.add(0, result);
                notifyItemChanged(position, status);
                if (statusFrom == StatusFrom.STATUS_USER) {
                    EventBus.getDefault().post(new StatusListEvent(status));
                }
            }
        }.execute();
    }

    /**
     * Opens the given user's profile for VIP users; others get the shared non-VIP dialog.
     */
    private class UserProfileClickListener implements View.OnClickListener {
        private UserProfile user;

        private UserProfileClickListener(UserProfile user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (UserProfile.read(context).isVip) {
                jumpUserProfile(user);
            } else {
                new MaterialDialog.Builder(context)
                        .customView(viewBind, true)
                        .show();
            }
        }
    }

    /**
     * Clickable nickname text that follows the same VIP check as the profile listener and is drawn
     * in a fixed blue without an underline.
     */
    private class UserSpan extends ClickableSpan {
        private UserProfile user;

        UserSpan(UserProfile user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            if (UserProfile.read(context).isVip) {
                jumpUserProfile(user);
            } else {
                new MaterialDialog.Builder(context)
                        .customView(viewBind, true)
                        .show();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff4eb3e9);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Grid cell adapter for posts with more than one image; each cell is square and
     * centre-cropped.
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
                    // Passes the whole image list and the clicked cell's index so the preview
                    // opens at that image; the cast relies on getData returning an ArrayList.
                    ImagePreviewActivity.launch(mContext, (ArrayList<String>) getData(), baseViewHolder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Asks for confirmation before deleting; it is reached only from the delete view that convert
     * shows to the author.
     */
    private void showDelDialog(final Status status, final int position) {
        new MaterialDialog.Builder(mContext)
                .title("你确定要删除吗？")
                .positiveText("确定")
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(context, R.color.grey_600))
                .positiveColorRes(R.color.red_default)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        delStatus(status.statusId, position);
                    }
                }).show();
    }

    /**
     * Deletes on the server while a progress message shows, then either toasts the error message
     * or removes the row.
     */
    private void delStatus(final long statusId, final int position) {
        new ApiAsyncTask<Void>(mContext, "正在删除…") {
            @Override
            protected Void doInBackground() throws ApiException {
                CircleApi.getInstance(mContext).delete(statusId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(mContext, message);
                } else {
                    // The event is built before remove(position), since after removal the same
                    // position would refer to a different post or to none.
                    StatusDelEvent statusDelEvent = new StatusDelEvent(getItem(position));
                    remove(position);
                    ToastHelper.makeText(mContext, "删除成功！");
                    // Posted after the local removal so that other screens holding this post can
                    // drop it too.
                    EventBus.getDefault().post(statusDelEvent);
                }
            }
        }.execute();
    }

    /**
     * Deletes one comment, then lowers the count and removes the comment from the bound Status by
     * equals() before redrawing the row.
     */
    private void delStatusComment(final StatusComment comment, final int position) {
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
                    Status status = getItem(position);
                    status.commentCount--;
                    status.comments.remove(comment);
                    notifyItemChanged(position, status);
                }
            }
        }.execute();
    }

    /**
     * Identifies the hosting screen; STATUS_USER is the only value that makes like and comment
     * results post StatusListEvent.
     */
    enum StatusFrom {
        STATUS_LIST, STATUS_USER
    }
}
