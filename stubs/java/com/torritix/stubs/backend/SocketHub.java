package com.torritix.stubs.backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.torritix.stubs.backend.Model.User;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend, which can't be had here: its Socket.IO server
 * (netty-socketio, speaking the protocol of the app's socket.io-client 1.0). A client names its
 * user by the query parameter access_token. Events answered through their ack with an
 * ApiResponse {statusCode, msg, result}:
 * <ul>
 * <li>"CustHomeMap" {category_id, latitude, longitude[, distance]} -> ServiceDetails (nearby drivers);</li>
 * <li>the order-status check ({@link #ORDER_STATUS_EVENTS}) {order_id} -> Order;</li>
 * <li>"CommonEvent" {type, ...}: type "CustHomeMap" as above, "UpdateData" saves the location.</li>
 * </ul>
 * "OrderEvent" is pushed to the order's customer whenever the order changes (see {@link Store}).
 */
final class SocketHub {

    static final String HOME_MAP = "CustHomeMap";
    static final String COMMON_EVENT = "CommonEvent";
    static final String UPDATE_DATA = "UpdateData";
    /** Names the order-status check may be emitted under (the app's Events.CHECK_ORDER_STATUS). */
    static final String[] ORDER_STATUS_EVENTS = {"CheckOrderStatus"};

    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();

    private final Store store;
    private final SocketIOServer server;
    private final int port;
    private final Gson gson = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    SocketHub(Store store, int port) {
        this.store = store;
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);

        server.addEventListener(HOME_MAP, Object.class, (client, data, ack) ->
                reply(ack, () -> homeMap(client, json(data))));
        for (String name : ORDER_STATUS_EVENTS) {
            server.addEventListener(name, Object.class, (client, data, ack) ->
                    reply(ack, () -> orderStatus(client, json(data))));
        }
        server.addEventListener(COMMON_EVENT, Object.class, (client, data, ack) -> reply(ack, () -> {
            JsonObject o = json(data);
            String type = o.has("type") && !o.get("type").isJsonNull() ? o.get("type").getAsString() : "";
            if (type.equals(HOME_MAP)) {
                return homeMap(client, o);
            }
            if (type.equals(UPDATE_DATA)) {
                User user = user(client);
                synchronized (store) {
                    Double lat = number(o, "latitude");
                    Double lng = number(o, "longitude");
                    if (lat != null && lng != null) {
                        user.latitude = lat;
                        user.longitude = lng;
                    }
                    return store.render.appDetail(user);
                }
            }
            for (String name : ORDER_STATUS_EVENTS) {
                if (type.equals(name)) {
                    return orderStatus(client, o);
                }
            }
            throw ApiError.bad("Unknown event type: " + type);
        }));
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

    /** Pushes an event to every connected client of the user. */
    void toUser(int userId, String event, JsonObject payload) {
        Map<String, Object> data = gson.fromJson(payload, MAP);
        for (SocketIOClient client : server.getAllClients()) {
            User user = store.userByToken(token(client));
            if (user != null && user.id == userId) {
                client.sendEvent(event, data);
            }
        }
    }

    private JsonElement homeMap(SocketIOClient client, JsonObject o) {
        User user = user(client);
        Double categoryId = number(o, "category_id");
        return store.serviceDetails(user, categoryId == null ? null : (int) Math.round(categoryId),
                number(o, "latitude"), number(o, "longitude"), number(o, "distance"));
    }

    private JsonElement orderStatus(SocketIOClient client, JsonObject o) {
        User user = user(client);
        Double orderId = number(o, "order_id");
        synchronized (store) {
            return store.render.order(store.ownOrder(user, orderId == null ? null : (int) Math.round(orderId)));
        }
    }

    private interface Work {
        JsonElement run();
    }

    /** Runs the event and answers through its ack: {statusCode 200, result} or {statusCode, msg}. */
    private void reply(AckRequest ack, Work work) {
        JsonObject body = new JsonObject();
        try {
            JsonElement result = work.run();
            body.addProperty("statusCode", 200);
            body.addProperty("success", 1);
            body.addProperty("msg", "Success");
            body.add("result", result == null ? JsonNull.INSTANCE : result);
        } catch (ApiError e) {
            body.addProperty("statusCode", e.status);
            body.addProperty("success", 0);
            body.addProperty("msg", e.getMessage());
            if (e.result instanceof JsonElement) {
                body.add("result", (JsonElement) e.result);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body.addProperty("statusCode", 500);
            body.addProperty("success", 0);
            body.addProperty("msg", "Server error: " + e);
        }
        if (ack.isAckRequested()) {
            Map<String, Object> data = gson.fromJson(body, MAP);
            ack.sendAckData(data);
        }
    }

    private User user(SocketIOClient client) {
        return store.auth(token(client));
    }

    private static String token(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("access_token");
    }

    /** The event's data as a JSON object: sent as an object, as a JSON string, or not at all. */
    private JsonObject json(Object data) {
        if (data == null) {
            return new JsonObject();
        }
        JsonElement e;
        if (data instanceof String) {
            String s = ((String) data).trim();
            if (s.isEmpty()) {
                return new JsonObject();
            }
            try {
                e = JsonParser.parseString(s);
            } catch (RuntimeException ex) {
                throw ApiError.bad("Event data is not JSON");
            }
        } else {
            e = gson.toJsonTree(data);
        }
        if (!e.isJsonObject()) {
            throw ApiError.bad("Event data must be a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static Double number(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        try {
            String s = o.get(key).getAsString().trim();
            return s.isEmpty() || s.equals("null") ? null : Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw ApiError.bad("Invalid " + key);
        }
    }
}
