/*
 * A plain message record with no behaviour of its own.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 一条消息；id 递增，最后读过的 id 决定未读数
 */
public class MessageModel implements BaseModel {

    public long id;
    public String title;
    public String content;
    /**
     * 点击打开的链接，可为空
     */
    public String url;
    /**
     * Kept as the string the server sent and not parsed here.
     */
    public String create_time;
}
