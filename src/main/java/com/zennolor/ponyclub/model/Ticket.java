package com.zennolor.ponyclub.model;

/**
 * Whether a reservation day asks for entry tickets. ticketFee is per person, in hundredths.
 */
public class Ticket implements UnProguardAble {
    public boolean needTicket;
    public String ticketDesc;
    public int ticketFee;
}
