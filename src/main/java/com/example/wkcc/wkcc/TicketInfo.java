/*
 * Serializable ticket name, play date and count, read by TicketingSureActivity.
 */
package com.example.wkcc.wkcc;

import java.io.Serializable;

public class TicketInfo implements Serializable {
    public String ticketCount;
    public String playDate;
    public String refName;
}
