// Stand-in for the servers that the SDK posts to (the ad error feedback and the DMP events
// endpoints): an HTTP server on 127.0.0.1 that keeps every body it receives under /api/ and answers
// {"error_code":0} to a JSON body; other paths get 404.
package com.drateno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EndpointServer {

    private final HttpServer server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public EndpointServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        boolean json;
        try {
            Object value = new JSONTokener(body).nextValue();
            json = value instanceof JSONObject || value instanceof JSONArray;
        } catch (JSONException e) {
            json = false;
        }
        byte[] answer = (json ? "{\"error_code\":0}" : "{\"error_code\":1}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(json ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * The address of an endpoint, for example url("hades/feedback").
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + path;
    }

    /**
     * The next body received, waiting up to the given time; null when none came.
     */
    public String take(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
