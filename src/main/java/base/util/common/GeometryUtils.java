package base.util.common;

import android.graphics.PointF;

/**
 * Plane geometry helpers.
 */
public class GeometryUtils {

    public static double distance(PointF a, PointF b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    /**
     * Distance from p to the line through a and b (to a itself when a and b coincide).
     */
    public static double distanceToLine(PointF a, PointF b, PointF p) {
        double length = distance(a, b);
        if (length == 0) {
            return distance(a, p);
        }
        double cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        return Math.abs(cross) / length;
    }
}
