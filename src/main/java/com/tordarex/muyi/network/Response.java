/*
 * Reads the server's JSON reply into a code, a message and the Data map. A missing Code becomes 0
 * through getIntValue, and a missing Msg or Data stays null. The constructor is package-private,
 * so instances are made inside this package, as RequestClient does.
 */
package com.tordarex.muyi.network;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The server's body {"Code":0,"Msg":"","Data":{…}}. Each Data section stays a JSONObject.
 */
public class Response {

    private int code;
    private String msg;
    private Map<String, Object> data;

    Response(JSONObject json) {
        code = json.getIntValue("Code");
        msg = json.getString("Msg");
        data = json.getJSONObject("Data");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
