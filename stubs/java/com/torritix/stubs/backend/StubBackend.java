package com.torritix.stubs.backend;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.torritix.stubs.backend.Model.Order;
import com.torritix.stubs.backend.Model.User;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's backend, which can't be had here: the REST API, Google's Directions and
 * Roads calls and the driver-side admin calls (/admin/orders/...) on one HTTP port, Socket.IO on
 * another, state in memory seeded from stubs/data/backend.json (or -Dtorritix.backend.data).
 * Run: java -cp target/classes:CLASSPATH com.torritix.stubs.backend.StubBackend [httpPort socketPort]
 * (loopback, default 3001 3002). Tests: start(0, 0) for free ports, and the driver-side methods here.
 */
public final class StubBackend {

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final SocketHub socket;

    private StubBackend(Store store, HttpServer http, ExecutorService executor, SocketHub socket) {
        this.store = store;
        this.http = http;
        this.executor = executor;
        this.socket = socket;
    }

    /** Starts on loopback; port 0 takes a free one. */
    public static StubBackend start(int httpPort, int socketPort) {
        try {
            Path data = Paths.get(System.getProperty("torritix.backend.data", "stubs/data/backend.json"));
            Store store = new Store(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend-http");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            http.createContext("/", new HttpApi(store));
            if (socketPort == 0) {
                try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                    socketPort = s.getLocalPort();
                }
            }
            SocketHub socket = new SocketHub(store, socketPort);
            store.setPush(socket::toUser);
            socket.start();
            http.start();
            return new StubBackend(store, http, executor, socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return socket.port();
    }

    public void stop() {
        socket.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    /** The state, for test assertions. */
    public Store store() {
        return store;
    }

    /** A signed-in customer (OTP done) with a fresh access token; name null = sign-up not finished. */
    public User createUser(String phoneCode, String phoneNumber, String name) {
        return store.createUser(phoneCode, phoneNumber, name);
    }

    /** The user as the API sends it (AppDetail JSON). */
    public String appDetailJson(User user) {
        synchronized (store) {
            return Json.appDetail(user).toString();
        }
    }

    /** The order as the API sends it (Order JSON). */
    public String orderJson(Order order) {
        synchronized (store) {
            return Json.order(order).toString();
        }
    }

    public Order order(int orderId) {
        return store.order(orderId);
    }

    public Order latestOrder() {
        return store.latestOrder();
    }

    /** A driver takes the order: the nearest free one of its category. */
    public Order acceptOrder(int orderId) {
        return store.accept(orderId, 0);
    }

    public Order moveDriver(int orderId, double latitude, double longitude) {
        return store.position(orderId, latitude, longitude);
    }

    public Order driverReached(int orderId) {
        return store.reached(orderId);
    }

    public Order completeOrder(int orderId) {
        return store.complete(orderId);
    }

    /** An e-token delivery waits for the customer to confirm it. */
    public Order waitForETokenConfirmation(int orderId) {
        return store.waitForETokenConfirmation(orderId);
    }

    public Order driverCancelOrder(int orderId, String reason) {
        return store.driverCancel(orderId, reason);
    }

    public static void main(String[] args) throws InterruptedException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 3001, args.length > 1 ? Integer.parseInt(args[1]) : 3002);
        System.out.println("Stand-in backend: http://127.0.0.1:" + backend.httpPort() + "/ socket.io http://127.0.0.1:" + backend.socketPort() + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread.currentThread().join();
    }
}
