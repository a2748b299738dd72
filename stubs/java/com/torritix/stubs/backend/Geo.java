package com.torritix.stubs.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend, which can't be had here: distances, routes and
 * Google's encoded-polyline format for the Directions and Roads stand-ins.
 */
final class Geo {

    private static final double EARTH_RADIUS_M = 6371000.0;

    private Geo() {
    }

    /** Great-circle distance in metres. */
    static double distanceM(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Bearing in degrees (0 = north, clockwise) from the first point to the second. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /** Length in metres of a path of {lat, lng} points. */
    static double pathLengthM(List<double[]> path) {
        double total = 0;
        for (int i = 1; i < path.size(); i++) {
            double[] a = path.get(i - 1);
            double[] b = path.get(i);
            total += distanceM(a[0], a[1], b[0], b[1]);
        }
        return total;
    }

    /**
     * The two legs of a street-like route: first along the latitude of the origin to the
     * destination's longitude, then to the destination. Each leg holds its end points and
     * {@code steps} points in between.
     */
    static List<List<double[]>> route(double lat1, double lng1, double lat2, double lng2, int steps) {
        List<List<double[]>> legs = new ArrayList<>();
        double[] corner = {lat1, lng2};
        legs.add(line(new double[]{lat1, lng1}, corner, steps));
        legs.add(line(corner, new double[]{lat2, lng2}, steps));
        return legs;
    }

    private static List<double[]> line(double[] from, double[] to, int steps) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= steps + 1; i++) {
            double f = (double) i / (steps + 1);
            points.add(new double[]{from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f});
        }
        return points;
    }

    /** Google's encoded polyline of the points (precision 1e-5). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long prevLat = 0;
        long prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, out);
            encodeValue(lng - prevLng, out);
            prevLat = lat;
            prevLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : (value << 1);
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** Parses "lat,lng"; null when it is not two numbers in range. */
    static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
