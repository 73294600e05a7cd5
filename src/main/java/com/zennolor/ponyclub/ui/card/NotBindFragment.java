/*
 * Shows the user's cards that are not yet bound, and each row offers bind and give actions.
 * loadDataList fetches the cards from CardApi and keeps that same list in the cards field. When a
 * CardEvent arrives after a successful gift, the given card is removed from that list and the
 * adapter is refreshed without a reload. The fragment stays registered with EventBus from onCreate
 * to onDestroy, and an empty-state layout is attached each time loading finishes.
 */
package com.zennolor.ponyclub.ui.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Card;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.CardEvent;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotBindFragment extends BaseRecyclerFragment<Card> {

    /**
     * Holds the list last returned by loadDataList; onCardGive edits it in place and pushes it
     * back into the adapter.
     */
    private List<Card> cards = new ArrayList<>();

    public static NotBindFragment newInstance() {
        return new NotBindFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are received for the fragment's whole
        // lifetime, not only while its view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardGive(CardEvent event) {
        // Matching relies on Card.equals through contains and remove; events for cards not in this
        // list, or arriving before any load, are ignored.
        if (cards != null && !cards.isEmpty() && cards.contains(event.card)) {
            cards.remove(event.card);
            adapter.setNewData(cards);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_toolbar_main, container, false);
        initView(inflater, view);
        return view;
    }

    public void setData(List<Card> cards) {
        this.cards = cards;
    }

    @Override
    public List<Card> loadDataList() throws ApiException {
        List<Card> cards = CardApi.getInstance(context).listCard();
        setData(cards);
        return cards;
    }

    @Override
    protected void onLoadFinish() {
        // Set on every load finish, before the base class handles completion, so an empty result
        // shows layout_bind_empty.
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_bind_empty, recyclerView, false));
        super.onLoadFinish();
    }

    @Override
    public BaseQuickAdapter<Card> getAdapter() {
        return new CardAdapter();
    }

    private class CardAdapter extends BaseQuickAdapter<Card> {

        public CardAdapter() {
            // Passes a null initial list; rows are filled in later from the loaded data.
            super(R.layout.row_not_bind, null);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, final Card card) {
            StringBuffer sb = new StringBuffer(String.valueOf(card.cardNumber));
            String time = String.format("有效期 %1$s 至 %2$s", card.memberStart, card.memberEnd);
            baseViewHolder.setText(R.id.tv_number, sb.insert(4, " "))
                    .setText(R.id.tv_time, time);
            TextView tvBind = baseViewHolder.getView(R.id.tv_bind);
            final TextView tvGive = baseViewHolder.getView(R.id.tv_give);

            // The bind action is offered only while the stored profile has no family members;
            // UserProfile is read again each time a row is bound.
            tvBind.setVisibility(UserProfile.read(context).familyMembers.isEmpty() ? View.VISIBLE : View.GONE);

            tvBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindCardActivity.launch(context, card.cardNumber);
                }
            });

            tvGive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiveCardActivity.launch(context, card);
                }
            });
        }
    }

}
