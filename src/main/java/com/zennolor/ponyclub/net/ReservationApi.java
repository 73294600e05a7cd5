/*
 * Wraps reservation and order requests: creating a reservation for chosen family members, paging
 * reservations, starting a payment, reading card info, checking whether an order is paid,
 * cancelling it, and fetching the ticket for a date. The create method turns the selected family
 * members into a JSON members array before posting. The createPayment method hands back the
 * wxPayment section as raw JSON text for the caller. Each method calls the shared ApiClient and
 * reads at most one named section of the reply.
 */
package com.zennolor.ponyclub.net;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.zennolor.ponyclub.model.CardInfo;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.model.Ticket;
import com.zennolor.ponyclub.net.api.AbstractApi;
import com.zennolor.ponyclub.net.api.ApiClient;
import com.zennolor.ponyclub.net.api.ApiException;

import java.util.List;

public class ReservationApi extends AbstractApi {
    private static ReservationApi apiInstance;

    protected ReservationApi(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static ReservationApi getInstance(Context context) {
        if (apiInstance == null) {
            apiInstance = new ReservationApi(context);
        }
        return apiInstance;
    }

    /**
     * 生成订单
     */
    public Reservation create(List<FamilyMember> familyMembers, String date, String time, int ticketCount) throws ApiException {
        JsonObject json = new JsonObject();

        JsonArray array = new JsonArray();
        // Only members with isChecked set are sent, so with none checked the members array is
        // empty. A null list throws NullPointerException here.
        for (FamilyMember familyMember : familyMembers) {
            if (familyMember.isChecked) {
                JsonObject member = new JsonObject();
                member.add("memberId", new JsonPrimitive(familyMember.memberId));
                // The harness flag is sent as the number 1 or 0 rather than a JSON boolean; a
                // checked harness gives 1.
                member.add("harness", new JsonPrimitive(familyMember.isHarnessChecked ? 1 : 0));
                array.add(member);
            }
        }

        json.add("members", array);
        // The date and time strings are sent exactly as given, with no format check in this
        // method.
        json.add("date", new JsonPrimitive(date));
        json.add("time", new JsonPrimitive(time));
        json.add("ticketCount", new JsonPrimitive(ticketCount));

        String content = ApiClient.getInstance(context).post("https://api.v2.service.example/api/reservations/create", json.toString());
        return fromJson(content, "reservation", Reservation.class);
    }

    /**
     * 查询订单列表
     */
    public List<Reservation> listReservations(int pageNumber) throws ApiException {
        // The page goes into the path through %1$s, so page 2 gives reservations/pages/2.
        String content = ApiClient.getInstance(context).get(String.format("https://api.v2.service.example/api/reservations/pages/%1$s", pageNumber));
        return fromJsonList(content, "reservations", new TypeToken<List<Reservation>>() {
        }.getType());
    }

    /**
     * 生成支付
     */
    public String createPayment(String orderId) throws ApiException {
        JsonObject json = new JsonObject();
        json.add("orderId", new JsonPrimitive(orderId));
        // The channel is always wx; toString on the wxPayment element returns its JSON text, not a
        // parsed object.
        json.add("channel", new JsonPrimitive("wx"));
        String content = ApiClient.getInstance(context).post("https://api.v2.service.example/api/order/createPayment", json.toString());
        return getJsonElement(content, "wxPayment").toString();
    }

    /**
     * 获取华模宝信息
     */
    public CardInfo getCardInfo() throws ApiException {
        // No argument is taken; card info comes from a fixed path and is parsed from the cardInfo
        // section.
        String content = ApiClient.getInstance(context).get("https://api.v2.service.example/api/cards/cardInfo");
        return fromJson(content, "cardInfo", CardInfo.class);
    }

    /**
     * 检查订单是否已支付
     */
    public boolean isPaid(String orderNumber) throws ApiException {
        // The order number goes into the path unchanged; the paid element must be something
        // getAsBoolean can read.
        String content = ApiClient.getInstance(context).get(String.format("https://api.v2.service.example/api/order/%1$s/isPaid", orderNumber));
        return getJsonElement(content, "paid").getAsBoolean();
    }

    /**
     * 取消订单
     */
    public void cancel(String orderNumber) throws ApiException {
        // Cancelling posts with no body and ignores the reply.
        ApiClient.getInstance(context).post(String.format("https://api.v2.service.example/api/order/%1$s/cancel", orderNumber));
    }

    /**
     * 查询该日期的门票
     */
    public Ticket isActiveDay(String date) throws ApiException {
        // Returns the Ticket parsed from the ticket section of the reply, not a boolean; the date
        // string goes into the path unchanged.
        String content = ApiClient.getInstance(context).get(String.format("https://api.v2.service.example/api/reservations/ticket/%1$s", date));
        return fromJson(content, "ticket", Ticket.class);
    }

}
