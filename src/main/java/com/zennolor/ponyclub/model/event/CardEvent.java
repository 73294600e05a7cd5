/*
 * Holds one card in a public, reassignable field so it can travel as a single event object.
 */
package com.zennolor.ponyclub.model.event;

import com.zennolor.ponyclub.model.Card;

public class CardEvent {
    public Card card;

    public CardEvent(Card card) {
        this.card = card;
    }
}
