package com.torritix.stubs.backend;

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
import java.util.concurrent.TimeUnit;

/**
 * A stand-in for the app's backend, which can't be had here. It serves the app's REST API,
 * Google's Directions and Roads calls and the driver-side admin calls on one HTTP port (the JDK's
 * HttpServer), and the app's Socket.IO events on another (netty-socketio). Its state lives in
 * memory, seeded from stubs/data/backend.json (or the file named by the system property
 * torritix.backend.data).
 *
 * <p>Run: {@code java -cp target/classes:<classpath> com.torritix.stubs.backend.StubBackend [httpPort socketPort]}
 * (defaults 3001 and 3002, loopback). Tests: {@link #start(int, int)} with 0 for free ports.
 *
 * <p>The driver side is driven through the admin calls (see {@link HttpApi}) or the methods
 * here: {@link #acceptOrder}, {@link #moveDriver}, {@link #startOrder}, {@link #driverReached},
 * {@link #completeOrder}, {@link #waitForETokenConfirmation}, {@link #driverCancelOrder}.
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

    /** Starts the stand-in on loopback; a port of 0 takes a free one. */
    public static StubBackend start(int httpPort, int socketPort) {
        try {
            Store store = Store.fromFile(dataFile());
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend-http");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            http.createContext("/", new HttpApi(store));
            store.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/");
            SocketHub socket = new SocketHub(store, socketPort == 0 ? freePort() : socketPort);
            store.setPush(socket::toUser);
            http.start();
            try {
                socket.start();
            } catch (RuntimeException e) {
                http.stop(0);
                executor.shutdownNow();
                throw e;
            }
            return new StubBackend(store, http, executor, socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            s.setReuseAddress(true);
            return s.getLocalPort();
        }
    }

    /** stubs/data/backend.json, looked for from the working directory upwards. */
    static Path dataFile() throws IOException {
        String named = System.getProperty("torritix.backend.data");
        if (named != null) {
            return Paths.get(named);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs/data/backend.json");
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
            dir = dir.getParent();
        }
        throw new IOException("stubs/data/backend.json not found from " + Paths.get("").toAbsolutePath());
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
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The state, for test assertions. */
    public Store store() {
        return store;
    }

    // ---------------------------------------------------------------- shortcuts for tests and runs

    /**
     * A signed-in customer (OTP already verified) with a fresh access token; name null for one who
     * has not finished sign-up.
     */
    public User createUser(String phoneCode, String phoneNumber, String name) {
        return store.createUser(phoneCode, phoneNumber, name);
    }

    /** The user as the API sends it (AppDetail JSON), e.g. to save as the app's profile. */
    public String appDetailJson(User user) {
        synchronized (store) {
            return store.render.appDetail(user).toString();
        }
    }

    /** The order as the API sends it (Order JSON). */
    public String orderJson(Order order) {
        synchronized (store) {
            return store.render.order(order).toString();
        }
    }

    public Order order(int orderId) {
        return store.order(orderId);
    }

    public Order latestOrder() {
        return store.latestOrder();
    }

    /** A driver takes the order (driverId 0: the nearest free driver of its category). */
    public Order acceptOrder(int orderId, int driverId) {
        return store.accept(orderId, driverId);
    }

    public Order acceptOrder(int orderId) {
        return store.accept(orderId, 0);
    }

    /** The order's driver moves to a point. */
    public Order moveDriver(int orderId, double latitude, double longitude) {
        return store.position(orderId, latitude, longitude);
    }

    /** The driver starts the order and is on the way (Ongoing). */
    public Order startOrder(int orderId) {
        return store.start(orderId);
    }

    public Order driverReached(int orderId) {
        return store.reached(orderId);
    }

    public Order completeOrder(int orderId) {
        return store.complete(orderId);
    }

    /** An e-token delivery waits for the customer's confirmation. */
    public Order waitForETokenConfirmation(int orderId) {
        return store.waitForETokenConfirmation(orderId);
    }

    public Order driverCancelOrder(int orderId, String reason) {
        return store.driverCancel(orderId, reason);
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 3001;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 3002;
        StubBackend backend = start(httpPort, socketPort);
        System.out.println("Stand-in backend: REST http://127.0.0.1:" + backend.httpPort()
                + "/  Socket.IO http://127.0.0.1:" + backend.socketPort() + "/  (admin calls under /admin/)");
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread.currentThread().join();
    }
}
