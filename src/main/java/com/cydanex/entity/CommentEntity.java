/*
 * Plain holder for one comment: its sender, time text and body.
 */
package com.cydanex.entity;

public class CommentEntity {
    public String fromuser,time,comment;
}
