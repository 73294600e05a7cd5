// A stand-in for the club's server, written for the tests and the launcher: the records it keeps in
// memory. Each class is serialized with Gson, so a public field's name is its JSON key; transient
// fields are the server's own bookkeeping and never leave it.
package com.zennolor.ponyclub.stubs.server;

import java.util.ArrayList;
import java.util.List;

public class ClubData {

    /** A user as the app's UserProfile reads it. */
    public static class User {
        public long userId;
        public String mobileNumber;
        public String createTime;
        public String updateTime;
        public String avatar;
        public String nickname;
        public String gender;
        public int playCount;
        public String certifiedPhoto;
        public boolean certified;
        public String memberStart;
        public String memberEnd;
        public String cardNumber;
        public boolean isVip;
        public List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();

        /** Unread circle messages, answered as messageCount.circleCount. */
        public transient int circleCount;
    }

    public static class FamilyMember {
        public long memberId;
        /** Father, Mother or Child. */
        public String memberType;
        public String nickname;
    }

    /** A circle status. likeCount, commentCount and liked (for the asking user) are filled in on each answer. */
    public static class Status {
        public long statusId;
        public long userId;
        public User user;
        public String text;
        public List<String> images = new ArrayList<String>();
        public String createTime;
        public int likeCount;
        public boolean liked;
        /** Newest first. */
        public List<User> likers = new ArrayList<User>();
        public int commentCount;
        /** Newest first. */
        public List<Comment> comments = new ArrayList<Comment>();
    }

    /** A comment as the app's StatusComment reads it. */
    public static class Comment {
        public long statusCommentId;
        public long statusId;
        public long userId;
        public User user;
        public String content;
        public String createTime;
    }

    /** A circle message (StatusMessage): user and userId are who liked or commented. */
    public static class Message {
        public long messageId;
        public long userId;
        public User user;
        public Status status;
        /** Like or Comment. */
        public String category;
        public String content;
        public String createTime;

        /** The status author, who gets this message. */
        public transient long receiverId;
    }

    public static class Card {
        public String cardNumber;
        public String cardType;
        public long buyerId;
        public long ownerId;
        public boolean used;
        public String createTime;
        /** yyyy-MM-dd, shown as the card's validity. */
        public String memberStart;
        public String memberEnd;

        public transient String orderId;
    }

    /**
     * One row of the order table, shared by card orders and reservations. As JSON it is the app's
     * CardsOrder. paid is set by tests only: the billing stand-in never pays.
     */
    public static class Order {
        public String orderId;
        /** Cards bought; 0 for a reservation. */
        public int count;
        public String createTime;
        public int totalFee;
        public long userId;
        /** WaitPay, Complete or Cancel. */
        public String payState;

        public transient boolean paid;
        /** Set for a reservation's order, null for a card order. */
        public transient Reservation reservation;
        public transient boolean cardsIssued;
    }

    /** A ride reservation; reservationId is its orderId in the order table. */
    public static class Reservation {
        public String reservationId;
        public long userId;
        public int userNumber;
        /** NotUse or Used. */
        public String reservationState;
        /** WaitPay, Complete or Cancel. */
        public String payState;
        public int totalFee;
        public int ticketFee;
        public int ticketCount;
        public int harnessCount;
        /** yyyy-MM-dd */
        public String reservationDate;
        /** Am or Pm */
        public String reservationTime;
        public String createTime;
        public String updateTime;
        public List<ReservationMember> members = new ArrayList<ReservationMember>();
    }

    public static class ReservationMember {
        public String memberType;
        public String nickname;
        public boolean hasHarness;
    }

    public static class Feedback {
        public long userId;
        public String content;
        public String createTime;
    }

    public static class Course {
        public String label;
        public int period;
        public String coverImage;
        /** Ended, Started or Waiting. */
        public String courseState;
        public String url;
    }

    /** An event, answered under the key "activities". */
    public static class Activity {
        public String content;
        public String coverImage;
        public String url;
    }

    public static class CardInfo {
        public String name;
        public String icon;
        /** In hundredths. */
        public int cardFee;
        public String desc;
        public String notice;
        public String service;
    }

    public static class AppVersion {
        public int versionCode;
        public String versionLabel;
        public String changeLog;
        public String url;
        public boolean isForce;
    }
}
