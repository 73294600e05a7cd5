/*
 * Checks the app's model classes without a server. Each parcelable type is written to a Parcel and
 * read back through its CREATOR. Equality and hash codes are shown to depend on the id field
 * alone, and the kept profile, token and message count are stored, read and cleared through the
 * application context. Membership validity is tested against dates a day either side of now, and
 * timestamps come from at, so the tests do not depend on the run date.
 */
package com.zennolor.ponyclub;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zennolor.ponyclub.model.Card;
import com.zennolor.ponyclub.model.CardInfo;
import com.zennolor.ponyclub.model.CardsOrder;
import com.zennolor.ponyclub.model.ClubMember;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.model.ReservationMember;
import com.zennolor.ponyclub.model.Status;
import com.zennolor.ponyclub.model.StatusComment;
import com.zennolor.ponyclub.model.StatusMessage;
import com.zennolor.ponyclub.model.TokenKeeper;
import com.zennolor.ponyclub.model.UserProfile;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Round-trips a value through a fresh Parcel and returns the copy read back. The reader must
     * consume exactly the bytes the writer wrote, so dataAvail must be 0; a field written but not
     * read, or read twice, fails here. Equality is then checked on the Gson JSON of both objects,
     * which compares every field, because equals on several models compares ids alone.
     */
    private static <T extends Parcelable> T travel(T in, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // Rewind before reading; otherwise the creator would start at the end of the written data.
        parcel.setDataPosition(0);
        T out = creator.createFromParcel(parcel);
        assertEquals(0, parcel.dataAvail());
        // The Parcel goes back to the pool before the JSON check, which needs only the two
        // objects.
        parcel.recycle();
        assertEquals(new Gson().toJson(in), new Gson().toJson(out));
        return out;
    }

    /**
     * Formats now plus the given number of days (negative for the past) with milliseconds and zone
     * offset, so dates stay relative to the test run.
     */
    private static String at(int days) {
        return DateTime.now().plusDays(days).toString("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    }

    /**
     * Builds a fully filled profile whose mobile, URLs, nickname and card number end in the id,
     * e.g. id 1 gives card C1. Membership runs from yesterday to tomorrow, and there is one child
     * family member.
     */
    private static UserProfile profile(long id) {
        UserProfile p = new UserProfile();
        p.userId = id;
        p.mobileNumber = "1380013800" + id;
        p.createTime = at(-9);
        p.updateTime = at(-8);
        p.avatar = "http://a/" + id;
        p.nickname = "nick" + id;
        p.gender = "F";
        p.playCount = 7;
        p.certifiedPhoto = "http://p/" + id;
        p.certified = true;
        p.memberStart = at(-1);
        p.memberEnd = at(1);
        p.cardNumber = "C" + id;
        p.isVip = true;
        FamilyMember m = new FamilyMember();
        m.memberId = 5;
        m.memberType = "Child";
        m.nickname = "kid";
        p.familyMembers = new ArrayList<FamilyMember>(Collections.singletonList(m));
        return p;
    }

    /**
     * A comment by user 2 on status 9; only statusCommentId varies, and that is what equality is
     * checked against below.
     */
    private static StatusComment comment(long id) {
        StatusComment c = new StatusComment();
        c.statusCommentId = id;
        c.user = profile(2);
        c.statusId = 9;
        c.userId = 2;
        c.content = "hi";
        c.createTime = at(0);
        return c;
    }

    private static Card card(String number) {
        Card c = new Card();
        c.cardNumber = number;
        return c;
    }

    @Test
    public void profileReservationCardAndOrderTravelInParcels() {
        // The nested family list comes back with its one member.
        assertEquals(1, travel(profile(1), UserProfile.CREATOR).familyMembers.size());
        Reservation r = new Reservation();
        r.reservationId = "R1";
        r.userId = 1;
        r.userNumber = 2;
        r.reservationState = Reservation.STATE_NOT_USE;
        r.payState = Reservation.PAY_WAIT_PAY;
        r.totalFee = 14000;
        r.ticketFee = 3000;
        r.ticketCount = 1;
        r.harnessCount = 2;
        r.reservationDate = "2026-12-20";
        r.reservationTime = Reservation.TIME_PM;
        r.createTime = at(0);
        r.updateTime = at(0);
        // A null members list stays null after the trip rather than becoming empty.
        assertNull(travel(r, Reservation.CREATOR).members);
        ReservationMember m = new ReservationMember();
        m.memberType = "Father";
        m.nickname = "dad";
        m.hasHarness = true;
        // The second member is default-constructed, so a member with nothing set must also travel.
        r.members = Arrays.asList(m, new ReservationMember());
        assertTrue(travel(r, Reservation.CREATOR).members.get(0).hasHarness);
        Card c = card("N1");
        c.memberStart = "a";
        c.memberEnd = "b";
        c.cardType = "Year";
        c.buyerId = 1;
        c.ownerId = 2;
        c.used = true;
        c.createTime = "c";
        travel(c, Card.CREATOR);
        CardsOrder o = new CardsOrder();
        o.orderId = "O1";
        o.count = 3;
        o.createTime = "t";
        o.totalFee = 300;
        o.userId = 4;
        o.payState = "WaitPay";
        travel(o, CardsOrder.CREATOR);
        CardInfo i = new CardInfo();
        i.name = "n";
        i.icon = "i";
        i.cardFee = 100;
        i.desc = "d";
        i.notice = "no";
        i.service = "s";
        travel(i, CardInfo.CREATOR);
    }

    @Test
    public void circleDataTravelsInParcels() {
        Status s = new Status();
        s.statusId = 9;
        s.user = profile(1);
        s.text = "ride";
        s.images = Arrays.asList("http://i/1", "http://i/2");
        s.createTime = at(0);
        s.likeCount = 1;
        s.liked = true;
        s.likers = Collections.singletonList(profile(3));
        s.commentCount = 1;
        s.comments = Collections.singletonList(comment(4));
        // Status nests a profile, a liker list and a comment that itself nests a profile, so the
        // JSON check covers nested parcelables.
        travel(s, Status.CREATOR);
        // An empty comment keeps its null user.
        assertNull(travel(new StatusComment(), StatusComment.CREATOR).user);
        StatusMessage m = new StatusMessage();
        m.messageId = 1;
        m.userId = 3;
        m.status = s;
        m.category = "Comment";
        m.createTime = at(0);
        m.user = profile(3);
        m.content = "nice";
        // The message nests the full status built above.
        travel(m, StatusMessage.CREATOR);
        ClubMember c = new ClubMember();
        c.userId = 5;
        c.nickname = "n";
        c.avatar = "a";
        c.playCount = 3;
        travel(c, ClubMember.CREATOR);
    }

    @Test
    public void equalityGoesByIds() {
        // Cards compare by cardNumber. Two null numbers count as equal, but null against a number
        // does not, in either order.
        assertEquals(card("N1"), card("N1"));
        assertEquals(card(null), card(null));
        assertNotEquals(card(null), card("N1"));
        assertNotEquals(card("N1"), card(null));
        assertEquals(card("N1").hashCode(), card("N1").hashCode());
        UserProfile other = profile(1);
        other.nickname = "x";
        // A profile with a changed nickname is still found at index 1, beside profile 2, because
        // profiles match by userId; the hash code follows the same rule.
        assertEquals(1, Arrays.asList(profile(2), profile(1)).indexOf(other));
        assertNotEquals(profile(1), profile(2));
        assertEquals(profile(1).hashCode(), other.hashCode());
        StatusComment c = comment(4);
        c.content = "other";
        ArrayList<StatusComment> comments = new ArrayList<StatusComment>(Arrays.asList(comment(3), comment(4)));
        // remove finds comment 4 despite its different content, leaving only comment 3.
        assertTrue(comments.remove(c));
        assertEquals(Collections.singletonList(comment(3)), comments);
        Status a = new Status();
        a.statusId = 9;
        Status b = new Status();
        b.statusId = 9;
        b.text = "other";
        // Statuses match by statusId whatever their text, and stop matching once the id changes.
        assertTrue(Collections.singletonList(a).contains(b));
        assertEquals(a.hashCode(), b.hashCode());
        b.statusId = 8;
        assertNotEquals(a, b);
        ClubMember m = new ClubMember();
        m.userId = 5;
        ClubMember n = new ClubMember();
        n.userId = 5;
        n.nickname = "other";
        // Club members likewise match by userId alone.
        assertEquals(0, Collections.singletonList(m).indexOf(n));
        n.userId = 6;
        assertNotEquals(m, n);
    }

    @Test
    public void keptProfileTokenAndCount() {
        // With nothing kept, read returns a profile of defaults instead of null: id -1, empty
        // strings and an empty family list.
        UserProfile none = UserProfile.read(app);
        assertEquals(-1, none.userId);
        assertEquals("", none.mobileNumber);
        assertEquals("", none.nickname);
        assertEquals("", none.memberEnd);
        assertTrue(none.familyMembers.isEmpty());
        UserProfile p = profile(1);
        UserProfile.keep(app, p);
        UserProfile read = UserProfile.read(app);
        // The kept copy matches field for field, including the nested family members.
        assertEquals(new Gson().toJson(p), new Gson().toJson(read));
        assertEquals("kid", read.familyMembers.get(0).nickname);
        UserProfile.clear(app);
        assertEquals(-1, UserProfile.read(app).userId);

        // No token has been kept yet, so the session is invalid.
        assertFalse(TokenKeeper.read(app).isSessionValid());
        TokenKeeper t = new TokenKeeper();
        t.token = "tk";
        // Expiry is an ISO date-time string; the session is valid 30 days before it and invalid
        // one minute after it.
        t.expireAt = DateTime.now().plusDays(30).toString(ISODateTimeFormat.dateTime());
        TokenKeeper.keep(app, t);
        assertEquals("tk", TokenKeeper.read(app).token);
        assertEquals(t.expireAt, TokenKeeper.read(app).expireAt);
        assertTrue(TokenKeeper.read(app).isSessionValid());
        t.expireAt = DateTime.now().minusMinutes(1).toString(ISODateTimeFormat.dateTime());
        // Validity is checked on the object itself, without keeping it again.
        assertFalse(t.isSessionValid());

        MessageCount.keep(app, new MessageCount(3));
        assertEquals(3, MessageCount.read(app).circleCount);
        MessageCount.clear(app);
        // Clearing the message count leaves the kept token in place; each kept value is cleared on
        // its own.
        assertEquals(0, MessageCount.read(app).circleCount);
        assertEquals("tk", TokenKeeper.read(app).token);
        TokenKeeper.clear(app);
        // After clearing, the token reads back as an empty string and the session is invalid.
        assertEquals("", TokenKeeper.read(app).token);
        assertFalse(TokenKeeper.read(app).isSessionValid());
    }

    @Test
    public void membershipValidity() {
        UserProfile p = new UserProfile();
        // A default profile is not a valid member.
        assertFalse(p.isMemberValid());
        p = profile(1);
        assertTrue(p.isMemberValid());
        p.memberEnd = at(-1);
        // Moving the end to yesterday makes the membership invalid.
        assertFalse(p.isMemberValid());
    }
}
