// Stand-in for an Audience Network internal (com.facebook.ads, not served): JSON text of a map.
package com.facebook.ads.internal.util;

import org.json.JSONObject;

import java.util.Map;

public final class JsonStrings {

    public static String fromMap(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
