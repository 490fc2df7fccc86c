// Stand-in for the Google Maps map view (com.google.android.gms.maps.MapView with its GoogleMap).
// The served play-services-maps only draws through Google Play services, which this host does not
// have: its MapView shows "Google Play services unavailable" and never hands out a GoogleMap. This
// view takes the same marker and polyline options (the real model classes of play-services-maps)
// and draws them plainly on a blank canvas, scaled to fit: no tiles, no camera, no gestures.
package standin.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class PlainMapView extends View {

    private static final float MARGIN_DP = 32;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
    }

    /** As GoogleMap.addMarker, without returning a Marker. */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        invalidate();
    }

    /** As GoogleMap.addPolyline, without returning a Polyline. */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        invalidate();
    }

    /** What has been drawn so far (a run reads it as it would read the map). */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LatLng> all = new ArrayList<>();
        for (PolylineOptions p : polylines) all.addAll(p.getPoints());
        for (MarkerOptions m : markers) all.add(m.getPosition());
        if (all.isEmpty()) return;

        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : all) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        float density = getResources().getDisplayMetrics().density;
        float margin = MARGIN_DP * density;
        float w = getWidth() - 2 * margin;
        float h = getHeight() - 2 * margin;
        // One scale for both axes (plain equirectangular), so the shape is kept.
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
        double scale = Math.min(w, h) / span;

        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions p : polylines) {
            paint.setColor(p.getColor());
            paint.setStrokeWidth(p.getWidth());
            List<LatLng> pts = p.getPoints();
            for (int i = 1; i < pts.size(); i++) {
                canvas.drawLine(x(pts.get(i - 1), minLng, scale, margin), y(pts.get(i - 1), maxLat, scale, margin),
                        x(pts.get(i), minLng, scale, margin), y(pts.get(i), maxLat, scale, margin), paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        for (MarkerOptions m : markers) {
            float x = x(m.getPosition(), minLng, scale, margin);
            float y = y(m.getPosition(), maxLat, scale, margin);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * density, paint);
            if (m.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(m.getTitle(), x + 8 * density, y - 8 * density, paint);
            }
        }
    }

    private static float x(LatLng p, double minLng, double scale, float margin) {
        return (float) (margin + (p.longitude - minLng) * scale);
    }

    private static float y(LatLng p, double maxLat, double scale, float margin) {
        return (float) (margin + (maxLat - p.latitude) * scale);
    }
}
