package com.torritix.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the app's backend, which can't be had here: answers the two Google
 * calls the app makes, in Google's reply shapes. Directions (GET /maps/api/directions/json):
 * a street-like route from origin to destination as encoded polylines. Roads (GET
 * /v1/nearestRoads): every point sent, snapped to itself.
 */
final class Google {

    private static final double SPEED_MPS = 30.0 / 3.6;
    private static final int POINTS_PER_LEG = 8;

    private Google() {
    }

    static JsonObject directions(Req req) {
        double[] from = Geo.parseLatLng(req.field("origin"));
        double[] to = Geo.parseLatLng(req.field("destination"));
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("geocoded_waypoints", new JsonArray());
        out.add("routes", routes);
        if (from == null || to == null) {
            out.addProperty("status", "INVALID_REQUEST");
            out.addProperty("error_message", "origin and destination must be \"lat,lng\"");
            return out;
        }
        List<List<double[]>> legs = Geo.route(from[0], from[1], to[0], to[1], POINTS_PER_LEG);
        List<double[]> all = new ArrayList<>();
        JsonArray steps = new JsonArray();
        for (int i = 0; i < legs.size(); i++) {
            List<double[]> leg = legs.get(i);
            if (!all.isEmpty()) {
                leg = leg.subList(1, leg.size());
            }
            all.addAll(leg);
            List<double[]> stepPoints = legs.get(i);
            double length = Geo.pathLengthM(stepPoints);
            JsonObject step = new JsonObject();
            step.add("distance", textValue(distanceText(length), Math.round(length)));
            step.add("duration", textValue(durationText(length / SPEED_MPS), Math.round(length / SPEED_MPS)));
            step.add("start_location", latLng(stepPoints.get(0)));
            step.add("end_location", latLng(stepPoints.get(stepPoints.size() - 1)));
            step.addProperty("html_instructions", i == 0 ? "Head along the street" : "Turn towards the destination");
            JsonObject poly = new JsonObject();
            poly.addProperty("points", Geo.encodePolyline(stepPoints));
            step.add("polyline", poly);
            step.addProperty("travel_mode", "DRIVING");
            steps.add(step);
        }
        double length = Geo.pathLengthM(all);
        double seconds = length / SPEED_MPS;
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(distanceText(length), Math.round(length)));
        leg.add("duration", textValue(durationText(seconds), Math.round(seconds)));
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        leg.addProperty("start_address", String.format(Locale.US, "%.5f,%.5f", from[0], from[1]));
        leg.addProperty("end_address", String.format(Locale.US, "%.5f,%.5f", to[0], to[1]));
        leg.add("steps", steps);
        JsonArray legArray = new JsonArray();
        legArray.add(leg);

        JsonObject route = new JsonObject();
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
        bounds.add("southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        route.add("bounds", bounds);
        route.add("legs", legArray);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", Geo.encodePolyline(all));
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Stand-in route");
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        routes.add(route);
        out.addProperty("status", "OK");
        return out;
    }

    /** Roads nearestRoads: points "lat,lng|lat,lng..."; 400 in Google's error shape when malformed. */
    static HttpApi.Bare nearestRoads(Req req) {
        String points = req.field("points");
        JsonArray snapped = new JsonArray();
        String problem = points == null || points.trim().isEmpty() ? "Missing points" : null;
        if (problem == null) {
            String[] parts = points.split("\\|");
            if (parts.length > 100) {
                problem = "Too many points (at most 100)";
            }
            for (int i = 0; problem == null && i < parts.length; i++) {
                double[] p = Geo.parseLatLng(parts[i]);
                if (p == null) {
                    problem = "Invalid point: " + parts[i];
                    break;
                }
                JsonObject location = new JsonObject();
                location.addProperty("latitude", p[0]);
                location.addProperty("longitude", p[1]);
                JsonObject item = new JsonObject();
                item.add("location", location);
                item.addProperty("originalIndex", i);
                item.addProperty("placeId", String.format(Locale.US, "stand-in:%.5f,%.5f", p[0], p[1]));
                snapped.add(item);
            }
        }
        if (problem != null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", problem);
            error.addProperty("status", "INVALID_ARGUMENT");
            JsonObject out = new JsonObject();
            out.add("error", error);
            return new HttpApi.Bare(400, out);
        }
        JsonObject out = new JsonObject();
        out.add("snappedPoints", snapped);
        return new HttpApi.Bare(200, out);
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject latLng(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    private static String durationText(double seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0));
        return mins < 60 ? mins + " mins" : (mins / 60) + " hours " + (mins % 60) + " mins";
    }
}
