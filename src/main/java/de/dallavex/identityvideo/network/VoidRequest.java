/*
 * Sends one HTTP request synchronously when only the outcome matters. The result records the
 * status code and a success flag; the body is never read.
 */
package de.dallavex.identityvideo.network;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VoidRequest extends NetworkRequest<Void> {

    public VoidRequest(final String serviceUrl,
                       final int method,
                       VoidRequestResultCallback callback) {
        super(serviceUrl, method, callback);
    }

    @Override
    protected RequestResult<Void> run(final Request request) {
        OkHttpClient client = getClient();

        RequestResult<Void> voidResult = new RequestResult<>();

        try {
            Response voidResponse = client.newCall(request).execute();
            voidResult.statusCode = voidResponse.code();
            String responseMessage = voidResponse.message();
            // Closing the response releases its body and connection, since nothing else consumes
            // them.
            voidResponse.close();
            Log.d("VoidRequest", request.url().toString() + " > (" + voidResult.statusCode + ") " + responseMessage);

            // As with the JSON request, any completed call counts as success, even with a 4xx or
            // 5xx status.
            voidResult.success = true;
        } catch (Exception e) {
            voidResult.success = false;
            // The caught exception is stored as it is, not wrapped.
            voidResult.exception = e;
        }

        return voidResult;
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }

    public interface VoidRequestResultCallback extends RequestResultCallback<Void> {
    }
}
