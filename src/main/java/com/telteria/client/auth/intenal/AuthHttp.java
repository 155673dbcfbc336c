/*
 * Sends auth HTTP calls with OkHttp and reports back through AuthCallback. postJson and getJson
 * enqueue the call and report on OkHttp's callback thread; deleteForString blocks the calling
 * thread. For the two JSON calls, transport failures and unparsable bodies report code 789, and
 * non-2xx replies report the HTTP status with the response's text form. A 2xx body carrying an
 * error code reports that code. Each call builds its own OkHttpClient.
 */
package com.telteria.client.auth.intenal;

import com.telteria.client.auth.AuthCallback;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHttp {


    /**
     * Builds the JSON body by hand in the map's iteration order. Example: {name="a", ids="[1,2]"}
     * gives {"name":"a","ids":[1,2]}, with order following the map; a null value becomes an empty
     * string.
     */
    public static void postJson(String url, Map<String, String> params, final AuthCallback<JSONObject> callback) {
        OkHttpClient okHttpClient = new OkHttpClient();
        StringBuffer stringBuffer = new StringBuffer();
        Iterator iter = params.entrySet().iterator();
        // An empty map leaves the buffer empty, and the body falls back to "{}" below.
        if (params.size() == 0) {
            //不做任何操作
        } else if (params.size() >= 1) {
            stringBuffer.append("{");
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getValue() != null) {
                    // Such a value goes in unquoted, so it must already be valid JSON text or the
                    // body will not parse on the server.
                    if (entry.getValue().toString().startsWith("[")) {
                        //value:数组[1，2，3]，需要特殊处理.
                        stringBuffer.append("\"" + entry.getKey().toString() + "\":" + entry.getValue().toString() + ",");
                    } else {
                        //value:字符串，需要特殊处理.
                        stringBuffer.append("\"" + entry.getKey().toString() + "\":" + JSONObject.quote(entry.getValue().toString()) + ",");
                    }
                } else {
                    //value:null
                    stringBuffer.append("\"" + entry.getKey().toString() + "\":" + "\"\"" + ",");
                }
            }
            //注意删除最后一个逗号
            if (stringBuffer.length() > 1) {
                // At least one entry was written, so this drops the trailing comma and never the
                // opening brace.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            stringBuffer.append("}");
        }

        RequestBody jsonBody;
        if (stringBuffer.length() > 0) {
            jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), stringBuffer.toString());
        } else {
            jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
        }

        final Request request = new Request.Builder()
                .url(url)
                .post(jsonBody)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Transport failures such as no connection or a timeout use code 789 and the
                // IOException's message.
                callback.onError(789,e.getMessage());
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // body().string() reads the whole body and closes it, so this path needs
                        // no separate close.
                        JSONObject object = new JSONObject(response.body().string());
                        // optInt gives 0 when errcode is absent or not numeric, so such replies
                        // count as success; a nonzero errcode fails with the body's message field.
                        int errcode = object.optInt("errcode");
                        if (errcode != 0) {
                            callback.onError(errcode, object.optString("message"));
                        } else {
                            callback.onSuccess(object);
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON fails with 789, as a transport failure does.
                        e.printStackTrace();
                        callback.onError(789, e.getMessage());
                    }
                } else {
                    // The message is the Response's toString, not the body; the response is closed
                    // here because its body is never read.
                    callback.onError(response.code(), response.toString());
                    response.close();
                }
            }
        });
    }

    /**
     * 执行的是get请求，并进行回调
     *
     * @param url
     * @param params   请求参数
     * @param callback 回调函数
     */
    public static void getJson(String url, Map params, final AuthCallback<JSONObject> callback) {

        OkHttpClient client = new OkHttpClient();
        StringBuffer stringBuffer = new StringBuffer();     //注意使用StringBuffer对象.
        Iterator iter = params.entrySet().iterator();
        // Example: {a=1, b=x} gives "?a=1&b=x", with order following the map; keys and values go
        // in through toString as they are.
        if (params.size() > 0) {
            stringBuffer.append("?");
        }
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            stringBuffer.append(entry.getKey().toString() + "=" + entry.getValue().toString() + "&");
        }
        //注意删除最后一个&
        if (stringBuffer.length() > 0) {
            // Removes the trailing "&"; with an empty map the buffer stays empty and the URL is
            // used unchanged.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        Request request = new Request.Builder()
                .url(url + stringBuffer.toString())
                .get()
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                // Unlike postJson, the message here is e.toString(), which includes the exception
                // class name.
                callback.onError(789,e.toString());
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        // Here the mere presence of errcode fails the call, even with value 0, and
                        // the message comes from the error field, not message.
                        if (result.has("errcode")) {
                            callback.onError(result.optInt("errcode"), result.optString("error"));
                        } else {
                            callback.onSuccess(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(789, e.getMessage());
                    }

                } else {
                    callback.onError(response.code(), response.toString());
                    response.close();
                }
            }
        });
    }

    /**
     * Runs the DELETE synchronously on the calling thread; the URL always gets "?", even with no
     * params, and a null callback means the body is never read.
     */
    public static void deleteForString(String url, Map params, final AuthCallback<String> callBack) {
        OkHttpClient client = new OkHttpClient();
        StringBuffer stringBuffer = new StringBuffer();     //注意使用StringBuffer对象.
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            stringBuffer.append(entry.getKey().toString() + "=" + entry.getValue().toString() + "&");
        }
        //注意删除最后一个&
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        Request request = new Request.Builder()
                .url(url + "?" + stringBuffer.toString())
                .delete()
                .build();

        Call call = client.newCall(request);

        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                if (callBack != null) {
                    String result = response.body().string();
                    callBack.onSuccess(result);
                }
            } else {
                if (callBack != null) {
                    // For non-2xx replies the body text is the message.
                    callBack.onError(response.code(), response.body().string());
                }
            }
            response.close();
        } catch (IOException e) {
            // An IOException, from the call or from reading the body, is only printed: the
            // callback gets neither onSuccess nor onError.
            e.printStackTrace();
        }
    }

}
