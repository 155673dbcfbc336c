package com.telteria.wilddogcore.utils;

public class UrlUtils {

    //通过 url 中提取 app name
    public static String extractAppName(String url) {
        // Without a scheme the name starts at the beginning.
        int appNameIndex = url.indexOf("//") < 0 ? 0 : url.indexOf("//") + 2;
        int appNameEndIndex = url.indexOf(".");
        return url.substring(appNameIndex, appNameEndIndex);
    }
}
