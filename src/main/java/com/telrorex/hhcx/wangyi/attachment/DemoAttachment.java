/*
 * Holds a message text and an image URL as a chat attachment and turns them into one JSON object
 * keyed by TAG_STRING and TAG_URL.
 */
package com.telrorex.hhcx.wangyi.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoAttachment implements MsgAttachment {

    public static final String TAG_STRING = "tag_string";
    public static final String TAG_URL = "tag_url";

    private String imgUrl;
    private String msgContent;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * The flag is ignored. JSONObject.put with a null value drops that key, so with only text set
     * the result is {"tag_string":"hi"}; a JSONException is swallowed and the partial object is
     * returned.
     */
    @Override
    public String toJson(boolean b) {
        JSONObject object = new JSONObject();
        try {
            object.put(TAG_STRING, getMsgContent());
            object.put(TAG_URL, getImgUrl());
        } catch (JSONException e) {

        }
        return object.toString();
    }
}
