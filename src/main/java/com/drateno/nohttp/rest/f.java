/*
 * Sends one text request per execute call over a fresh HttpURLConnection. It writes the body as
 * UTF-8 when one is set, then reads the response body whatever the status and disconnects.
 * NetRequestQueue runs execute off the calling thread.
 */
package com.drateno.nohttp.rest;

import com.drateno.nohttp.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A request whose body and response are text.
 */
public class f {

    private final String url;
    private final n method;
    private String body;
    private String contentType;

    public f(String url, n method) {
        this.url = url;
        this.method = method;
    }

    /**
     * A null body (the default) means no output stream is opened and no Content-Type is sent.
     */
    public void c(String body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public String y() {
        return url;
    }

    /**
     * Sends the request and waits for the response.
     */
    public i<String> execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The enum constant's name is the HTTP verb, e.g. POST.
            connection.setRequestMethod(method.name());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Blocks until the status arrives; network failures surface as IOException to the
            // caller, after the finally disconnects.
            int code = connection.getResponseCode();
            // For a status of 400 or more, getInputStream would throw, so the error stream is read
            // instead, e.g. a 404 body comes from getErrorStream.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // The error stream can be null when there is no body; the result body is then "".
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(text);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return new i<>(code, text.toString(StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
