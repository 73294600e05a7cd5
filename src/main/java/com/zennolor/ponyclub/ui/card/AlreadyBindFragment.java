/*
 * Shows the member card screen from the locally stored UserProfile. If the profile lists any
 * family members, the card layout is filled with the certified photo, the parent and child
 * nicknames and the validity dates. Otherwise a no-card layout is shown whose button opens
 * BuyMemberCardActivity. The profile is read once in onCreateView and kept in a field for the
 * photo's click handler.
 */
package com.zennolor.ponyclub.ui.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.ui.base.BaseFragment;
import com.zennolor.ponyclub.ui.circle.ImagePreviewActivity;
import com.zennolor.ponyclub.utils.TimeHelper;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

import java.util.List;

/**
 * 已绑定的fragment
 */
public class AlreadyBindFragment extends BaseFragment {
    /**
     * Set in onCreateView and later read by initView and by the photo click listener.
     */
    private UserProfile userProfile;

    public static AlreadyBindFragment newInstance() {
        return new AlreadyBindFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        userProfile = UserProfile.read(context);
        View view;
        List<FamilyMember> familyMembers = userProfile.familyMembers;
        // An empty familyMembers list is taken to mean that no card is bound.
        if (familyMembers.size() > 0) {
            view = inflater.inflate(R.layout.fragment_member_card, container, false);
            initView(view);
        } else {
            view = inflater.inflate(R.layout.fragment_not_card, container, false);
            view.findViewById(R.id.btn_buy_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyMemberCardActivity.launch(context);
                }
            });
        }
        return view;
    }

    private void initView(View view) {
        ImageView imgCard = (ImageView) view.findViewById(R.id.img_card);
        TextView tvFather = (TextView) view.findViewById(R.id.tv_father);
        TextView tvMother = (TextView) view.findViewById(R.id.tv_mother);
        TextView tvChild = (TextView) view.findViewById(R.id.tv_child);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

        imgCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview opens the full certifiedPhoto URL, while the thumbnail below uses a
                // resized copy.
                ImagePreviewActivity.launch(context, userProfile.certifiedPhoto);
            }
        });
        // The split uses an escaped regex to cut at the first literal "?". For example,
        // "a.jpg?v=1" becomes "a.jpg", and a URL without "?" stays whole before the resize query
        // is appended.
        String[] split = userProfile.certifiedPhoto.split("\\?");
        String url = split[0] + "?x-oss-process=image/resize,m_fill,h_200,w_200";
        // The default avatar covers both loading and failure, and GlideRoundTransform rounds the
        // image.
        Glide.with(context)
                .load(url)
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .crossFade()
                .transform(new GlideRoundTransform(context, 80))
                .into(imgCard);

        List<FamilyMember> familyMembers = userProfile.familyMembers;
        // Member types are matched exactly and case-sensitively, and other types are skipped. If
        // two members share a type, the later nickname overwrites the earlier one, and only
        // matched rows are made visible.
        for (int i = 0; i < familyMembers.size(); i++) {
            switch (familyMembers.get(i).memberType) {
                case "Father":
                    tvFather.setVisibility(View.VISIBLE);
                    tvFather.setText(familyMembers.get(i).nickname);
                    break;
                case "Mother":
                    tvMother.setVisibility(View.VISIBLE);
                    tvMother.setText(familyMembers.get(i).nickname);
                    break;
                case "Child":
                    tvChild.setVisibility(View.VISIBLE);
                    tvChild.setText(familyMembers.get(i).nickname);
                    break;
            }
        }
        // Both ends of the validity range go through TimeHelper.parseToYYYYMMDD.
        tvTime.setText("有效期：" + TimeHelper.parseToYYYYMMDD(userProfile.memberStart) + "——" + TimeHelper.parseToYYYYMMDD(userProfile.memberEnd));
    }
}
