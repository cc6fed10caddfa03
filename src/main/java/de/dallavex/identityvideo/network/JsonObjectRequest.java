/*
 * Sends one HTTP request synchronously and turns the reply body into a JSONObject inside a
 * RequestResult. The client comes from getClient() in the superclass, and the callback type passes
 * through to it. Any failure while calling, reading or parsing is caught and reported through the
 * result's success and exception fields instead of being thrown.
 */
package de.dallavex.identityvideo.network;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class JsonObjectRequest extends NetworkRequest<JSONObject> {

    public JsonObjectRequest(final String serviceUrl,
                             final int method,
                             JsonObjectRequestCallback callback) {
        super(serviceUrl, method, callback);
    }

    @Override
    protected RequestResult<JSONObject> run(final Request request) {
        RequestResult<JSONObject> result = new RequestResult<>();

        OkHttpClient client = getClient();

        try {
            Response response = client.newCall(request).execute();

            // The status code is stored before the body is read, so a later read or parse failure
            // still leaves it in the result.
            result.statusCode = response.code();

            String responseText = response.body().string();

            Log.d("JsonObjectRequest", request.url().toString() + " > " + responseText);

            // A body of zero or one character, such as an empty reply or a lone newline, becomes
            // an empty object instead of a parse error.
            if (responseText.length() <= 1) {
                result.result = new JSONObject("{}");
            } else {
                result.result = new JSONObject(responseText);
            }

            // Success means the call finished and the body parsed, whatever the HTTP status, so a
            // 404 with a JSON body counts as success.
            result.success = true;
        } catch (Exception e) {
            e.printStackTrace();

            result.exception = new Exception(e);
            result.success = false;
        }

        return result;
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }

    public interface JsonObjectRequestCallback extends RequestResultCallback<JSONObject> {
    }

}
