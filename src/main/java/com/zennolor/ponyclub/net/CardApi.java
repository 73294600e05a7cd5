/*
 * Wraps card requests: ordering a number of cards, listing the user's cards, giving a card to
 * another mobile number, and binding a card to a family. Binding builds a members array for
 * father, mother and child, uploads the certified photo through ApiAliyun, then posts the uploaded
 * URL with the card number and members, and finally stores the returned user profile. Each request
 * goes through the shared ApiClient and reads one named section of the reply.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.model.Card;
import com.zennolor.ponyclub.model.CardsOrder;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiAliyun;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import java.util.List;

public class CardApi extends AbstractApi {
    private static CardApi apiInstance;

    protected CardApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static CardApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new CardApi(context);
        }
        return apiInstance;
    }

    /**
     * 生成华模宝订单
     */
    public CardsOrder cardsCreate(int cardNumber) throws ApiException {
        JsonObject json = new JsonObject();
        // The count is sent as a JSON number, e.g. {"count":3}; the order section of the reply
        // becomes the returned CardsOrder.
        json.add("count", new JsonPrimitive(cardNumber));
        String content = ApiClient.getInstance(context).post("https://api.v2.service.example/api/cards/create", json.toString());
        return fromJson(content, "order", CardsOrder.class);
    }

    public List<Card> listCard() throws ApiException {
        String content = ApiClient.getInstance(context).get("https://api.v2.service.example/api/cards/listCards");
        // The anonymous TypeToken captures List<Card>, so each entry of the cards array is parsed
        // as a Card.
        return fromJsonList(content, "cards", new TypeToken<List<Card>>() {
        }.getType());
    }

    public void cardGive(String mobileNumber, String cardNumber) throws ApiException {
        JsonObject json = new JsonObject();
        json.add("mobileNumber", new JsonPrimitive(mobileNumber));
        // The card number is sent as a string, not a number, unlike the count in cardsCreate; the
        // reply is ignored.
        json.add("cardNumber", new JsonPrimitive(cardNumber));
        ApiClient.getInstance(context).post("https://api.v2.service.example/api/cards/giveCard", json.toString());
    }

    public void bindCard(String certifiedPhoto, String cardNumber, String fatherNickName, String matherNickName, String childNickName) throws ApiException {
        // Members are always sent in the fixed order father, mother, child, each tagged with its
        // memberType string; matherNickName fills the Mother entry.
        JsonArray relations = new JsonArray();
        JsonObject father = new JsonObject();
        father.add("memberType", new JsonPrimitive("Father"));
        father.add("nickname", new JsonPrimitive(fatherNickName));

        JsonObject mother = new JsonObject();
        mother.add("memberType", new JsonPrimitive("Mother"));
        mother.add("nickname", new JsonPrimitive(matherNickName));

        JsonObject child = new JsonObject();
        child.add("memberType", new JsonPrimitive("Child"));
        child.add("nickname", new JsonPrimitive(childNickName));

        relations.add(father);
        relations.add(mother);
        relations.add(child);

        // The photo is uploaded before anything is posted to the card service, so a failing upload
        // stops the bind. The value uploadAvatar returns, not the argument, goes into
        // certifiedPhoto.
        String certifiedPhotoUrl = ApiAliyun.getInstance(context).uploadAvatar(certifiedPhoto);
        JsonObject json = new JsonObject();
        json.add("certifiedPhoto", new JsonPrimitive(certifiedPhotoUrl));
        json.add("cardNumber", new JsonPrimitive(cardNumber));
        json.add("members", relations);

        String result = ApiClient.getInstance(context).post("https://api.v2.service.example/api/cards/bindCard", json.toString());
        // The stored profile is replaced with the userProfile section of the bind reply.
        UserProfile userProfile = fromJson(result, "userProfile", UserProfile.class);
        UserProfile.keep(context, userProfile);
    }
}
