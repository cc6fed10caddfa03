/*
 * Sends blocking JSON requests to the HAL3 backend and turns each non-success answer into a
 * HAL3Exception. All four verb methods go through request. It prefixes the path with the current
 * app mode's base URL, adds a bearer token when the account has one, and parses the body. An error
 * code of 401 also posts a sticky LoginEvent, so a subscriber that registers later still receives
 * it.
 */
package de.fenvonia.flinkster.api.hal3;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.events.LoginEvent;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.persistent.Account;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous JSON requests to the HAL3 API of the app mode; not on the main thread.
 */
public class HAL3Api {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int ERROR_LOGIN_INVALID = 401;

    private final AppMode appMode;
    /**
     * There is one client per HAL3Api; the singleton provider makes it shared, so its connection
     * pool is reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    public HAL3Api(AppMode appMode) {
        this.appMode = appMode;
    }

    public JSONObject get(String path, Account account) throws HAL3Exception {
        return request("GET", path, account, null);
    }

    public JSONObject post(String path, Account account, JSONObject body) throws HAL3Exception {
        return request("POST", path, account, body);
    }

    public JSONObject put(String path, Account account, JSONObject body) throws HAL3Exception {
        return request("PUT", path, account, body);
    }

    public JSONObject delete(String path, Account account) throws HAL3Exception {
        return request("DELETE", path, account, null);
    }

    private JSONObject request(String method, String path, Account account, JSONObject body)
            throws HAL3Exception {
        Request.Builder builder = new Request.Builder()
                .url(appMode.getHal3Url() + path)
                .method(method, body == null ? null : RequestBody.create(body.toString(), JSON));
        if (account != null && account.getToken() != null) {
            builder.header("Authorization", "Bearer " + account.getToken());
        }
        HAL3Error error;
        try (Response response = client.newCall(builder.build()).execute()) {
            String text = response.body().string();
            // An empty body becomes an empty object. A bodiless success then returns {}, and a
            // failure builds its error from defaults.
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (response.isSuccessful()) {
                return json;
            }
            // The server's errorCode wins; without one, the HTTP status is used. For example, a
            // plain 401 response with no JSON gives errorCode 401.
            error = new HAL3Error(json.optInt("errorCode", response.code()),
                    json.optString("title", null), json.optString("message", null));
        } catch (IOException | JSONException e) {
            // Network and parse failures carry code 0, so they never post the login event.
            throw new HAL3Exception(new HAL3Error(0, null, e.getMessage()));
        }
        if (error.getErrorCode() == ERROR_LOGIN_INVALID) {
            EventBus.getDefault().postSticky(new LoginEvent());
        }
        throw new HAL3Exception(error);
    }
}
