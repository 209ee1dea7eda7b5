/*
 * Reads an Alipay auth result. The superclass keeps resultStatus and result, and the constructor
 * splits result on '&' to pick out result_code and auth_code. With removeBrackets set, one double
 * quote is stripped from each end of those two values.
 */
package com.tordarex.muyi.alipay;

import java.util.Map;

/**
 * Result map of Alipay's AuthTask. Its "result" reads like
 * result_code="200"&auth_code="abc"&...
 */
public class AuthResult extends PayResult {

    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        String result = getResult();
        // A failed or cancelled auth may come without a result.
        if (result != null) {
            // Fields without either prefix are skipped. If a prefix appears twice, the later field
            // wins.
            for (String value : result.split("&")) {
                if (value.startsWith("result_code=")) {
                    resultCode = getValue("result_code=", value, removeBrackets);
                } else if (value.startsWith("auth_code=")) {
                    authCode = getValue("auth_code=", value, removeBrackets);
                }
            }
        }
    }

    /**
     * Returns the text after header. For example, with header auth_code= the field auth_code="abc"
     * gives "abc", or abc when removeBrackets is set.
     */
    private String getValue(String header, String data, boolean removeBrackets) {
        String value = data.substring(header.length());
        if (removeBrackets) {
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
