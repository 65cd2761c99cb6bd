// Part of the Google Maps stand-in (play-services-maps, not served): the view a SupportMapFragment shows.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Draws the map's polylines, markers (their icons, or a red pin), the open info window and, with my-location on,
 * the platform's last known location as a blue dot. A drag pans the camera; a tap goes to the info window, then
 * to the topmost marker under it, else closes the info window.
 */
final class MapSurface extends View {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context) {
        super(context);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xffe8e4dc);
    }

    GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            if (!polyline.isVisible() || polyline.getPoints().size() < 2) {
                continue;
            }
            Path path = new Path();
            List<LatLng> points = polyline.getPoints();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            paint.setStrokeCap(polyline.getEndCap() instanceof com.google.android.gms.maps.model.RoundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            RectF box = markerBox(projection, marker);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            canvas.save();
            canvas.rotate(marker.getRotation(), box.left + box.width() * marker.getAnchorU(), box.top + box.height() * marker.getAnchorV());
            if (icon != null) {
                canvas.drawBitmap(icon, null, box, paint);
            } else {
                paint.setColor(0xffea4335);
                canvas.drawCircle(box.centerX(), box.top + box.width() / 2, box.width() / 2, paint);
                Path tip = new Path();
                tip.moveTo(box.left + box.width() * 0.15f, box.top + box.width() * 0.75f);
                tip.lineTo(box.right - box.width() * 0.15f, box.top + box.width() * 0.75f);
                tip.lineTo(box.centerX(), box.bottom);
                tip.close();
                canvas.drawPath(tip, paint);
            }
            canvas.restore();
        }
        drawMyLocation(canvas, projection);
        Marker shown = map.getInfoWindowMarker();
        if (shown != null) {
            RectF window = infoWindowBox(projection, shown);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(window, 4 * density(), 4 * density(), paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * density());
            canvas.drawText(shown.getTitle(), window.left + 8 * density(), window.centerY() + 5 * density(), paint);
        }
    }

    private void drawMyLocation(Canvas canvas, Projection projection) {
        if (!map.isMyLocationEnabled()
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density(), paint);
            paint.setColor(0xff4285f4);
            canvas.drawCircle(p.x, p.y, 7 * density(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    Projection projection = map.getProjection();
                    Point center = projection.toScreenLocation(map.getCameraPosition().target);
                    int x = Math.round(center.x - (event.getX() - lastX));
                    int y = Math.round(center.y - (event.getY() - lastY));
                    map.dragCamera(projection.fromScreenLocation(new Point(x, y)));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.setCamera(map.getCameraPosition());
                } else {
                    onTap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        Projection projection = map.getProjection();
        Marker shown = map.getInfoWindowMarker();
        if (shown != null && infoWindowBox(projection, shown).contains(x, y)) {
            map.onInfoWindowTapped(shown);
            return;
        }
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerBox(projection, marker).contains(x, y)) {
                map.onMarkerTapped(marker);
                return;
            }
        }
        map.onMapTapped();
    }

    /** Where the marker's icon is drawn: its anchor point sits on the marker's position. */
    private RectF markerBox(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float w = icon != null ? icon.getWidth() : 24 * density();
        float h = icon != null ? icon.getHeight() : 40 * density();
        float left = p.x - w * marker.getAnchorU();
        float top = p.y - h * marker.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    /** The info window sits centred above the marker's icon. */
    private RectF infoWindowBox(Projection projection, Marker marker) {
        RectF box = markerBox(projection, marker);
        paint.setTextSize(14 * density());
        float w = paint.measureText(marker.getTitle()) + 16 * density();
        float h = 32 * density();
        return new RectF(box.centerX() - w / 2, box.top - h, box.centerX() + w / 2, box.top);
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }
}
