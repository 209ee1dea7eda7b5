/*
 * Builds the reply sent back to a page. fastjson writes the getters under the names Code, Msg and
 * Data, in the order set by ordinal. Data is a LinkedHashMap, so entries added with put keep their
 * insertion order in the output.
 */
package com.tordarex.muyi.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answer to a page's request, serialised as {"Code":0,"Msg":"…","Data":{…}}.
 */
public class Resp {

    private int code;
    private String msg;
    private Map<String, Object> data = new LinkedHashMap<String, Object>();

    @JSONField(name = "Code", ordinal = 1)
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @JSONField(name = "Msg", ordinal = 2)
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @JSONField(name = "Data", ordinal = 3)
    public Map<String, Object> getData() {
        return data;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }
}
