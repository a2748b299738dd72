package com.torritix.stubs.backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.torritix.stubs.backend.Model.User;

import java.util.Map;

import static com.torritix.stubs.backend.Json.obj;

/**
 * Part of the stand-in for the app's backend, which can't be had here: its Socket.IO server
 * (netty-socketio; the client names its user by the query parameter access_token). Answered
 * through the ack with ApiResponse {statusCode, msg, result}: "CommonEvent" {type "CustHomeMap",
 * latitude, longitude, distance[, category_id]} -> ServiceDetails with the nearby drivers, and
 * "CheckOrderStatus" {order_id} -> Order. "OrderEvent" is pushed by
 * {@link #toUser}.
 */
final class SocketHub {

    private final Store store;
    private final SocketIOServer server;
    private final int port;
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    SocketHub(Store store, int port) {
        this.store = store;
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("CommonEvent", Object.class, (client, data, ack) -> reply(client, data, ack, null));
        server.addEventListener("CheckOrderStatus", Object.class, (client, data, ack) -> reply(client, data, ack, "CheckOrderStatus"));
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    int port() {
        return port;
    }

    /** Sends an event to every connected client of the user. */
    void toUser(int userId, String event, JsonObject payload) {
        Object data = gson.fromJson(payload, Map.class);
        for (SocketIOClient client : server.getAllClients()) {
            User user = store.userByToken(client.getHandshakeData().getSingleUrlParam("access_token"));
            if (user != null && user.id == userId) client.sendEvent(event, data);
        }
    }

    private void reply(SocketIOClient client, Object data, AckRequest ack, String type) {
        JsonObject body;
        try {
            JsonElement e = data == null ? new JsonObject()
                    : data instanceof String ? JsonParser.parseString((String) data) : gson.toJsonTree(data);
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (type == null) type = in.has("type") ? in.get("type").getAsString() : "";
            Object result;
            synchronized (store) {
                User user = store.auth(client.getHandshakeData().getSingleUrlParam("access_token"));
                if (type.equals("CustHomeMap")) {
                    Double lat = number(in, "latitude"), lng = number(in, "longitude"), radius = number(in, "distance"), categoryId = number(in, "category_id");
                    if (lat == null || lng == null) throw ApiError.bad("Missing latitude/longitude");
                    com.google.gson.JsonArray drivers = new com.google.gson.JsonArray();
                    for (Model.Driver d : store.nearbyDrivers(categoryId == null ? null : (int) Math.round(categoryId), lat, lng,
                            radius == null || radius <= 0 ? 50000 : radius)) drivers.add(Json.driver(d));
                    result = obj("drivers", drivers);
                } else if (type.equals("CheckOrderStatus")) {
                    Double id = number(in, "order_id");
                    result = Json.order(store.ownOrder(user, id == null ? null : (int) Math.round(id)));
                } else {
                    throw ApiError.bad("Unknown event type: " + type);
                }
            }
            body = obj("statusCode", 200, "success", 1, "msg", "Success", "result", result);
        } catch (ApiError e) {
            body = obj("statusCode", e.status, "success", 0, "msg", e.getMessage());
        } catch (RuntimeException e) {
            body = obj("statusCode", 400, "success", 0, "msg", "Bad event data: " + e.getMessage());
        }
        if (ack.isAckRequested()) ack.sendAckData(gson.fromJson(body, Map.class));
    }

    private static Double number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : null;
    }
}
