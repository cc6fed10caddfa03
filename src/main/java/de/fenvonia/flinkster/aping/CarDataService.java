/*
 * Builds URLs under the app mode's APING base URL and runs each HTTP request synchronously inside
 * an Observable. Nothing is sent until a subscriber subscribes. Each public method wraps its
 * request in a Callable through call, fetches JSON through get or execute, and maps the JSON into
 * rental objects with rentalPoint and rentalObject. execute turns a non-success reply into an
 * ApingException, and the subscriber's onError receives that like any other failure.
 */
package de.fenvonia.flinkster.aping;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.utils.Timeframe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

import zweidenker.de.broker.model.proposal.RentalObject;

/**
 * The APING API. Each call runs on the io scheduler; an error the server answers arrives as an ApingException.
 */
public class CarDataService {

    private final AppMode appMode;
    /**
     * One client is shared by every request this service makes.
     */
    private final OkHttpClient client = new OkHttpClient();

    public CarDataService(AppMode appMode) {
        this.appMode = appMode;
    }

    public Observable<List<FlinksterRentalPoint>> searchRentalPoints(final LatLng position,
                                                                     final Timeframe timeframe) {
        return call(new Callable<List<FlinksterRentalPoint>>() {
            @Override
            public List<FlinksterRentalPoint> call() throws Exception {
                // The URL carries the time frame plus "lat" and "lng" from the position. If
                // "rentalPoints" is missing, a JSONException reaches onError.
                JSONArray json = get(timeframeUrl("rentalpoints", timeframe)
                        .addQueryParameter("lat", String.valueOf(position.latitude))
                        .addQueryParameter("lng", String.valueOf(position.longitude))
                        .build()).getJSONArray("rentalPoints");
                List<FlinksterRentalPoint> rentalPoints = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    rentalPoints.add(rentalPoint(json.getJSONObject(i)));
                }
                return rentalPoints;
            }
        });
    }

    public Observable<FlinksterRentalPoint> getRentalPoint(final String uid,
                                                          final Timeframe timeframe) {
        return call(new Callable<FlinksterRentalPoint>() {
            @Override
            public FlinksterRentalPoint call() throws Exception {
                // addPathSegments splits on '/', so the uid becomes one or more path segments
                // after "rentalpoints".
                return rentalPoint(get(timeframeUrl("rentalpoints/" + uid, timeframe).build()));
            }
        });
    }

    public Observable<RentalObject> getRentalObjectById(final String uid) {
        return call(new Callable<RentalObject>() {
            @Override
            public RentalObject call() throws Exception {
                return rentalObject(get(url("rentalobjects/" + uid).build()));
            }
        });
    }

    /**
     * fromCallable defers the blocking request until subscription. subscribeOn(io) keeps it off
     * the subscriber's thread, and an exception thrown by the callable is delivered to onError.
     */
    private <T> Observable<T> call(Callable<T> callable) {
        return Observable.fromCallable(callable).subscribeOn(Schedulers.io());
    }

    private HttpUrl.Builder url(String path) {
        // HttpUrl.get throws IllegalArgumentException if the app mode's URL is not a valid http or
        // https URL. The path is appended below the base.
        return HttpUrl.get(appMode.getApingUrl()).newBuilder().addPathSegments(path);
    }

    private HttpUrl.Builder timeframeUrl(String path, Timeframe timeframe) {
        // Both bounds must be non-null. They are sent as epoch milliseconds, so a begin of new
        // Date(1000) gives "begin=1000".
        return url(path)
                .addQueryParameter("begin", String.valueOf(timeframe.getBegin().getTime()))
                .addQueryParameter("end", String.valueOf(timeframe.getEnd().getTime()));
    }

    /**
     * Opens or closes the car of a running booking; answers whether the car is open now.
     */
    public Observable<Boolean> openCloseCar(final String uid, final String bookingId, final boolean open) {
        return call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // For example, uid "abc" with open true gives the path
                // cars/abc/open?booking=<bookingId>, and with open false it gives cars/abc/close.
                HttpUrl url = url("cars/" + uid + (open ? "/open" : "/close"))
                        .addQueryParameter("booking", bookingId).build();
                // A POST with an empty body. The reply's "open" field is the result, and a reply
                // without it throws JSONException.
                return execute(new Request.Builder().url(url).post(RequestBody.create(new byte[0])).build())
                        .getBoolean("open");
            }
        });
    }

    public Observable<List<String>> getDamageReports(final String uid) {
        return call(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Each entry of "damageReports" must be a string value.
                JSONArray json = get(url("cars/" + uid + "/damages").build()).getJSONArray("damageReports");
                List<String> reports = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    reports.add(json.getString(i));
                }
                return reports;
            }
        });
    }

    private JSONObject get(HttpUrl url) throws IOException, JSONException {
        // Request.Builder defaults to GET.
        return execute(new Request.Builder().url(url).build());
    }

    private JSONObject execute(Request request) throws IOException, JSONException {
        // try-with-resources closes the response in every case. The body is parsed before the
        // status is checked, so a reply body that is not JSON throws JSONException whatever the
        // status.
        try (Response response = client.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            if (!response.isSuccessful()) {
                // The error code falls back to the HTTP status, so a 404 without "errorCode"
                // yields 404. Title and message stay null when absent.
                throw new ApingException(new ApingError(json.optInt("errorCode", response.code()),
                        json.optString("title", null), json.optString("message", null)));
            }
            return json;
        }
    }

    private static FlinksterRentalPoint rentalPoint(JSONObject json) throws JSONException {
        // Each "area" entry is a two-number array, kept as a Pair in the order [0], [1].
        List<Pair<Double, Double>> area = new ArrayList<>();
        JSONArray areaJson = json.getJSONArray("area");
        for (int i = 0; i < areaJson.length(); i++) {
            JSONArray point = areaJson.getJSONArray(i);
            area.add(new Pair<>(point.getDouble(0), point.getDouble(1)));
        }
        List<FlinksterRentalObject> rentalObjects = new ArrayList<>();
        JSONArray rentalObjectsJson = json.getJSONArray("rentalObjects");
        for (int i = 0; i < rentalObjectsJson.length(); i++) {
            rentalObjects.add(new FlinksterRentalObject(rentalObject(rentalObjectsJson.getJSONObject(i))));
        }
        // "note" is optional and becomes an empty string when absent. The other fields are
        // required and throw JSONException when missing.
        return new FlinksterRentalPoint(json.getString("id"), json.getString("name"),
                json.getString("address"), json.optString("note"), json.getDouble("lat"),
                json.getDouble("lng"), area, rentalObjects);
    }

    private static RentalObject rentalObject(JSONObject json) throws JSONException {
        // "damageReports" is read as an optional flag that defaults to false.
        return new RentalObject(json.getString("uid"), json.getString("name"),
                json.getString("licensePlate"), json.getDouble("lat"), json.getDouble("lng"),
                json.getBoolean("available"), json.optBoolean("damageReports"));
    }

    /**
     * Extends IOException so it passes through execute's throws clause. Its message is the error's
     * message.
     */
    public static class ApingException extends IOException {

        private final ApingError error;

        public ApingException(@NonNull ApingError error) {
            super(error.getMessage());
            this.error = error;
        }

        public ApingError getError() {
            return error;
        }
    }
}
