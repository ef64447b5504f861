/*
 * Wraps a reply as a fastjson JSONObject that holds three keys, data, msg and code, copied from
 * parsed JSON text or bytes and written back out by toBytes. Every constructor, getter and setter
 * catches and prints its own exceptions. Bad input therefore leaves keys unset or yields a
 * fallback value instead of throwing to the caller.
 */
package com.elremex.podcast.data;

import com.alibaba.fastjson.JSONObject;

public class ResponseData extends JSONObject {

    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";

    public ResponseData(String jsonStr) {
        try {
            JSONObject parse = (JSONObject) JSONObject.parse(jsonStr);
            // Keys are copied in the order data, msg, code. If data is not a string the cast
            // throws, and msg and code stay unset. The same happens when the text is not a JSON
            // object.
            put(DATA, (String) parse.get(DATA));
            put(MSG, (String) parse.get(MSG));
            put(CODE, (Integer) parse.get(CODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ResponseData(byte[] bytes) {
        try {
            // The bytes are decoded with the platform default charset, the same one toBytes uses
            // to encode.
            JSONObject parse = (JSONObject) JSONObject.parse(new String(bytes));
            if (parse == null) {
                put(DATA, (byte[]) parse.get(DATA));
            }
            put(DATA, (String) parse.get(DATA));
            put(MSG, (String) parse.get(MSG));
            put(CODE, parse.getInteger(CODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer getCode() {
        try {
            // A missing key gives null, while a value that is not an Integer fails the cast and
            // returns 0.
            return (Integer) get(CODE);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getData() {
        try {
            return (String) get(DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMsg() {
        try {
            return (String) get(MSG);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public void setCode(int code) {
        try {
            put(CODE, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMsg(String msg) {
        try {
            put(MSG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] toBytes() {
        return toString().getBytes();
    }
}
