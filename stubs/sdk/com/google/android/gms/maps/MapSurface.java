// Part of the Google Maps stand-in (play-services-maps, not served): the view a SupportMapFragment shows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The map's view. It draws nothing; a drag pans the camera, and the camera listeners hear of it when it ends. It
 * holds, as the real map's button layer does, the places of the zoom controls (view id 1) and the my-location
 * button (view id 2), which the app finds by id and moves; no buttons are drawn there.
 */
final class MapSurface extends RelativeLayout {

    private final GoogleMap map;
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
        for (int id = 1; id <= 2; id++) {
            View button = new View(context);
            button.setId(id);
            addView(button);
        }
    }

    GoogleMap getMap() {
        return map;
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
                }
                return true;
            default:
                return true;
        }
    }
}
