/*
 * Serializable order record that nests a TicketInfo beside its contact and flag strings.
 */
package com.example.wkcc.wkcc;

import java.io.Serializable;

public class OrderInfo implements Serializable{
    public String id;
    public String isvCode;
    public TicketInfo ticketInfo;
    public String contactTel;
    public String offFlag;
}
