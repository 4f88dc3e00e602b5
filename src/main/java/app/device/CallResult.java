/*
 * Builds JSON result strings as two-element arrays: a flag followed by the payload or error
 * message, serialized through JsonUtil.
 */
package app.device;

import java.util.ArrayList;

import json.JsonUtil;

public final class CallResult {
    public static String[] permissions = {"android.permission.INTERNET"};

    /**
     * The flag is added as the String "true", not a Boolean.
     */
    public static String success(Object result) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("true");
        arrayList.add(result);
        return JsonUtil.toJson(arrayList);
    }

    public static String failure(String errorMessage) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("false");
        arrayList.add(errorMessage);
        return JsonUtil.toJson(arrayList);
    }
}
