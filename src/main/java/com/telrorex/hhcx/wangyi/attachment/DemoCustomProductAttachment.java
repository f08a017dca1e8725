/*
 * Wraps a raw JSON attachment string and lazily pulls its "productCustomField" value, which can
 * also be set directly.
 */
package com.telrorex.hhcx.wangyi.attachment;

import android.text.TextUtils;

import com.qiyukf.unicorn.api.msg.attachment.UnicornAttachmentBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoCustomProductAttachment extends UnicornAttachmentBase {

    private String customProductString;

    /**
     * While the cached value is empty, each call parses attach again; for attach
     * {"productCustomField":"x"} it returns "x" and keeps it. Bad JSON or a missing key is logged,
     * and the old empty or null value is returned.
     */
    public String getCustomProductString() {
        if (TextUtils.isEmpty(customProductString)) {
            try {
                JSONObject object = new JSONObject(attach);
                customProductString = object.getString("productCustomField");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return customProductString;
        } else {
            return customProductString;
        }
    }

    public void setCustomProductString(String customProductString) {
        this.customProductString = customProductString;
    }

    public DemoCustomProductAttachment(String attach) {
        super(attach);
    }
}
