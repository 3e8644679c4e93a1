/*
 * Serializable song record, so it can pass between screens in a Bundle; iden ties it to server
 * records.
 */
package com.cydanex.entity;

import java.io.Serializable;

public class SongEntity implements Serializable{
    public int iden,lovecount;
    public String username,songname,song;
}
