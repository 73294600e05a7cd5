/*
 * Wraps one club member in a final field for posting as an event; UserApi posts one after each
 * profile fetch or edit.
 */
package com.zennolor.ponyclub.model.event;

import com.zennolor.ponyclub.model.ClubMember;

public class ClubMemberEvent {
    public final ClubMember clubMember;

    public ClubMemberEvent(ClubMember clubMember) {
        this.clubMember = clubMember;
    }
}
