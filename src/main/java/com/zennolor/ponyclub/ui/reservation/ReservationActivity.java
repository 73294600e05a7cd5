/*
 * Builds a riding reservation. The user picks which family members ride and which take a harness,
 * then picks a date and half day, submits the order and is handed to PayActivity. Family members
 * come from the stored user profile in checkCardValid, which has to run before initView builds one
 * row per member. The member checkboxes keep totalFee, checkedNumber and isAllChecked in step
 * through checkAllChecked and changeState. After a date is picked the server reports whether that
 * day needs entry tickets. If it does, a ticket count row appears whose count starts at the number
 * of riders and can rise to the family size, and each ticket adds ticketFee to the displayed
 * total.
 */
package com.zennolor.ponyclub.ui.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.model.Ticket;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.DateTimePickerHelper;
import com.zennolor.ponyclub.utils.TimeHelper;
import com.zennolor.ponyclub.utils.ToastHelper;

import java.util.List;
import java.util.Locale;

public class ReservationActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private TextView tvCheckAll;
    private TextView tvTime;
    private TextView tvTotalFee;
    private LinearLayout llContainer;
    /**
     * The same objects are drawn as rows, carry the selection in isChecked and isHarnessChecked,
     * and are sent whole to the create call.
     */
    private List<FamilyMember> familyMembers;
    /**
     * Sum of PRICE_USER for each checked rider and PRICE_HARNESS for each checked harness, rebuilt
     * from scratch by checkAllChecked. Ticket fees are never added to it, and doCreateOrder reads
     * 0 as nothing selected.
     */
    private int totalFee = 0;
    /**
     * True only while every member has both boxes checked; the check-all toggle passes its
     * negation to initContainer.
     */
    private boolean isAllChecked = true;
    private ImageView imgReduce;
    private ImageView imgIncrease;
    private TextView tvPersonNumber;
    private LinearLayout llActive;
    /**
     * The picked date string. It is set together with time only once a half day is chosen, so the
     * two are empty together until then.
     */
    private String date;
    /**
     * Number of entry tickets. It is 0 unless the chosen day needs tickets, and then it is at
     * least checkedNumber.
     */
    private int personNumber = 0;
    /**
     * Per-ticket fee for the chosen day. It is 0 until a day that needs tickets is confirmed, and
     * again after a day that needs none.
     */
    private int ticketFee = 0;
    /**
     * "Am" or "Pm", the form sent to the server and later shown by PayActivity.
     */
    private String time;
    /**
     * Number of members whose rider box is checked; initView replaces this starting value with the
     * family size.
     */
    private int checkedNumber = 2;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ReservationActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        setupActionBar();
        // Must run before initView, because it assigns familyMembers, which initContainer
        // iterates. An invalid card still gets the full screen built behind its dialog.
        checkCardValid();
        initView();
    }

    private void initView() {
        tvCheckAll = (TextView) findViewById(R.id.tv_check_all);
        tvCheckAll.setOnClickListener(this);
        tvTime = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.row_time).setOnClickListener(this);
        tvTotalFee = (TextView) findViewById(R.id.tv_total_fee);
        findViewById(R.id.btn_create).setOnClickListener(this);
        inflater = LayoutInflater.from(context);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        llActive = (LinearLayout) findViewById(R.id.ll_active);
        imgReduce = (ImageView) findViewById(R.id.img_reduce);
        imgReduce.setOnClickListener(this);
        imgIncrease = (ImageView) findViewById(R.id.img_increase);
        imgIncrease.setOnClickListener(this);
        tvPersonNumber = (TextView) findViewById(R.id.tv_person_number);
        // Every member starts with both the rider and harness boxes checked.
        initContainer(true);
        checkedNumber = familyMembers.size();
    }

    /**
     * Shows the server's ticket text. Confirming shows the ticket row with this fee; returning
     * finishes the whole activity, so a ticket day cannot be booked without accepting tickets. The
     * dialog cannot be dismissed any other way.
     */
    private void showActiveDialog(String ticket, final int ticketFee) {
        new MaterialDialog.Builder(context)
                .title("温馨提示")
                .content(ticket)
                .positiveText("确定")
                .negativeText("返回")
                .negativeColor(ContextCompat.getColor(context ,R.color.red_default))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doActive(ticketFee);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * The count starts at the rider count, and reduce is disabled because that is its floor.
     * Example: 2 riders, totalFee 300 and a fee of 50 give a count of 2 and a total of 300 + 2 ×
     * 50 = 400. The fee is stored last, so later selection changes reuse it.
     */
    private void doActive(int ticketFee) {
        llActive.setVisibility(View.VISIBLE);
        personNumber = checkedNumber;
        imgReduce.setClickable(false);
        tvPersonNumber.setText(String.valueOf(personNumber));
        tvTotalFee.setText(Reservation.formatPrice(totalFee + personNumber * ticketFee));
        this.ticketFee = ticketFee;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_all:
                // If everything is checked this clears every box; otherwise it checks every rider
                // and harness box.
                initContainer(!isAllChecked);
                break;
            case R.id.row_time:
                pickDateAPM();
                break;
            case R.id.img_reduce:
                doReduceOrIncrease(R.id.img_reduce);
                break;
            case R.id.img_increase:
                doReduceOrIncrease(R.id.img_increase);
                break;
            case R.id.btn_create:
                doCreateOrder();
                break;
        }
    }

    /**
     * Keeps the ticket count between checkedNumber and the family size. Example with 3 members and
     * 2 riders: increase takes 2 to 3 and enables reduce, a further increase is ignored at 3, and
     * reduce brings it back to 2, which equals checkedNumber and disables reduce again.
     */
    private void doReduceOrIncrease(int id) {
        switch (id) {
            case R.id.img_reduce:
                if (personNumber > 1) {
                    personNumber--;
                    tvPersonNumber.setText(String.valueOf(personNumber));
                    tvTotalFee.setText(Reservation.formatPrice(totalFee + personNumber * ticketFee));
                    if (personNumber == checkedNumber) {
                        imgReduce.setClickable(false);
                    }
                }
                break;
            case R.id.img_increase:
                if (personNumber < familyMembers.size()) {
                    personNumber++;
                    imgReduce.setClickable(true);
                    tvPersonNumber.setText(String.valueOf(personNumber));
                    tvTotalFee.setText(Reservation.formatPrice(totalFee + personNumber * ticketFee));
                }
                break;
        }
    }

    private void pickDateAPM() {
        DateTimePickerHelper.pickDate(getFragmentManager(), new DateTimePickerHelper.DatePickerListener() {
            @Override
            public void onPick(final String date) {
                CharSequence[] items;
                // When canPickAm rejects the date, only the afternoon is offered.
                if (TimeHelper.canPickAm(date)) {
                    items = new CharSequence[]{"上午", "下午"};
                } else {
                    items = new CharSequence[]{"下午"};
                }
                new MaterialDialog.Builder(context)
                        .title("选择上下午")
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which,
                                                    CharSequence text) {
                                tvTime.setText(String.format(Locale.ENGLISH, "%1$s %2$s", date, text));
                                // The callback parameter date shadows the field, so the field is
                                // qualified.
                                ReservationActivity.this.date = date;
                                time = text.equals("上午") ? "Am" : "Pm";
                                // Each new choice asks the server again, so the ticket row and fee
                                // always follow the latest date.
                                attemptIsActiveDay();
                            }
                        })
                        .show();
            }
        });
    }

    private void doCreateOrder() {
        // Checks run in this order: a selection first, then both date and time, and only then the
        // server request.
        if (totalFee == 0) {
            ToastHelper.makeText(context, "您最少需要选择一个人预约骑马。");
        } else if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
            ToastHelper.makeText(context, "请先选择预约骑马的时间");
        } else {
            setTask(new ApiAsyncTask<Reservation>(context, "正在提交预约…") {

                @Override
                protected Reservation doInBackground() throws ApiException {
                    // Sends the whole member list with its flags. personNumber is 0 on a day that
                    // needs no tickets.
                    return ReservationApi.getInstance(ReservationActivity.this.context).create(familyMembers, date, time,
                            personNumber);
                }

                @Override
                protected void onPostExecute(Reservation result) {
                    super.onPostExecute(result);
                    if (isError()) {
                        ToastHelper.makeText(ReservationActivity.this.context, message);
                    } else {
                        // Finishing here means going back from payment does not return to a form
                        // whose order already exists.
                        PayActivity.launch(ReservationActivity.this.context, result);
                        finish();
                    }
                }
            }.execute());
        }
    }

    private void attemptIsActiveDay() {
        setTask(new ApiAsyncTask<Ticket>(context, "日期选择中") {
            @Override
            protected Ticket doInBackground() throws ApiException {
                return ReservationApi.getInstance(ReservationActivity.this.context).isActiveDay(date);
            }

            @Override
            protected void onPostExecute(Ticket result) {
                super.onPostExecute(result);
                // On an error the ticket row, count and fee keep the values from the previous
                // date.
                if (isError()) {
                    ToastHelper.makeText(ReservationActivity.this.context, message);
                    return;
                }
                if (result.needTicket) {
                    showActiveDialog(result.ticketDesc, result.ticketFee);
                } else {
                    llActive.setVisibility(View.GONE);
                    // A day that needs no ticket carries no ticket fee, so no later selection
                    // change adds a ticket term to the displayed total.
                    personNumber = 0;
                    ticketFee = 0;
                    tvTotalFee.setText(Reservation.formatPrice(totalFee));
                }
            }
        }.execute());
    }

    private void checkCardValid() {
        UserProfile userProfile = UserProfile.read(context);
        // Assigned before the validity check, so the list exists even when the dialog appears;
        // that dialog's only button finishes the activity.
        familyMembers = userProfile.familyMembers;
        if (!userProfile.isMemberValid()) {
            new MaterialDialog.Builder(context)
                    .title("提示")
                    .content("您还没有认证，或者您的会员卡不在有效期内不能预约骑马，请先查看确认！")
                    .positiveText("返回")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * changeState runs with the new checkedNumber before the rows are rebuilt. The total it shows
     * still uses the old totalFee, but checkAllChecked at the end recomputes and rewrites it.
     */
    private void initContainer(boolean isAllChecked) {
        if (isAllChecked) {
            checkedNumber = familyMembers.size();
        } else {
            checkedNumber = 0;
        }
        changeState();
        llContainer.removeAllViews();
        for (FamilyMember familyMember : familyMembers) {
            // The flags are set before initItem, so each row is inflated in the new state.
            familyMember.isChecked = isAllChecked;
            familyMember.isHarnessChecked = isAllChecked;
            initItem(familyMember);
        }
        checkAllChecked();
    }

    private void initItem(final FamilyMember familyMember) {
        // The checked states are set before any listener is attached, so these setChecked calls
        // change no counts or totals.
        View view = inflater.inflate(R.layout.row_schedule, llContainer, false);
        final CheckBox cbUser = (CheckBox) view.findViewById(R.id.checkbox_user);
        cbUser.setChecked(familyMember.isChecked);
        cbUser.setText(familyMember.nickname);
        final CheckBox cbHarness = (CheckBox) view.findViewById(R.id.checkbox_harness);
        cbHarness.setChecked(familyMember.isHarnessChecked);
        final TextView tvUserFee = (TextView) view.findViewById(R.id.tv_user_fee);
        final TextView tvProtectFee = (TextView) view.findViewById(R.id.tv_protect_fee);
        cbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the rider also unchecks the harness, whose listener clears its flag.
                // Checking the harness checks the rider. Together these keep any checked harness
                // tied to a checked rider.
                if (!isChecked) {
                    cbHarness.setChecked(false);
                }
                familyMember.isChecked = isChecked;
                checkAllChecked();
                // CompoundButton calls this listener only when the state really changes, so each
                // call moves checkedNumber by exactly one.
                judgeReduceOrIncrease(isChecked);
                tvUserFee.setTextColor(ContextCompat.getColor(context ,
                        isChecked ? R.color.red_default : R.color.text_secondary));
            }
        });
        cbHarness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbUser.setChecked(true);
                }
                familyMember.isHarnessChecked = isChecked;
                checkAllChecked();
                tvProtectFee.setTextColor(ContextCompat.getColor(context ,
                        isChecked ? R.color.red_default : R.color.text_secondary));
            }
        });
        tvUserFee.setText(Reservation.formatPrice(Reservation.PRICE_USER));
        tvProtectFee.setText(Reservation.formatPrice(Reservation.PRICE_HARNESS));
        llContainer.addView(view);
    }

    private void judgeReduceOrIncrease(boolean isChecked) {
        if (!isChecked) {
            checkedNumber -= 1;
        } else {
            checkedNumber += 1;
        }
        changeState();
    }

    /**
     * Any selection change resets the ticket count, to the rider count while the ticket row shows
     * and to 0 otherwise, and disables reduce.
     */
    private void changeState() {
        personNumber = llActive.getVisibility() == View.VISIBLE ? checkedNumber : 0;
        tvPersonNumber.setText(String.valueOf(personNumber));
        imgReduce.setClickable(false);
        // While the ticket row is hidden, personNumber is 0 and ticketFee is 0, so the total
        // equals totalFee.
        tvTotalFee.setText(Reservation.formatPrice(totalFee + personNumber * ticketFee));
    }

    private void checkAllChecked() {
        // Example: two members who both ride, with only one harness, give totalFee = 2 ×
        // PRICE_USER + PRICE_HARNESS and leave isAllChecked false, so the check-all toggle would
        // then check everything.
        isAllChecked = true;
        totalFee = 0;
        for (FamilyMember familyMember : familyMembers) {
            if (familyMember.isChecked) {
                totalFee += Reservation.PRICE_USER;
            } else {
                isAllChecked = false;
            }
            if (familyMember.isHarnessChecked) {
                totalFee += Reservation.PRICE_HARNESS;
            } else {
                isAllChecked = false;
            }
        }
        tvTotalFee.setText(Reservation.formatPrice(totalFee + personNumber * ticketFee));
        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(isAllChecked ? R.drawable.ic_checked : R.drawable.ic_uncheck, 0, 0, 0);
    }
}
