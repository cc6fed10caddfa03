// Google Maps SDK stand-in: a view that draws no tiles, only the map's marker icons and polygon outlines
// around the camera target, and hands over that GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Like the real map, the callback comes later on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        for (Polygon polygon : map.getPolygons()) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                PointF p = toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            Drawable icon = getContext().getDrawable(marker.getIcon().getResourceId());
            int r = icon.getIntrinsicWidth() / 2;
            icon.setBounds((int) p.x - r, (int) p.y - r, (int) p.x + r, (int) p.y + r);
            icon.draw(canvas);
        }
    }

    /** Where the point lies on the view: 256 px per world width at zoom 0, without the Mercator stretch. */
    private PointF toScreen(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360 * getResources().getDisplayMetrics().density;
        return new PointF((float) (getWidth() / 2 + (point.longitude - target.longitude) * scale),
                (float) (getHeight() / 2 - (point.latitude - target.latitude) * scale));
    }
}
