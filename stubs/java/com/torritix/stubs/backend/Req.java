package com.torritix.stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend, which can't be had here: one HTTP request. Bodies
 * are parsed here by hand, form-urlencoded or multipart/form-data (text parts become fields, file
 * parts {@link FilePart}s).
 */
final class Req {

    static final class FilePart {
        final String field;
        final byte[] data;

        FilePart(String field, byte[] data) {
            this.field = field;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final String method;
    final String path;
    final Map<String, String> fields = new HashMap<>();
    final List<FilePart> files = new ArrayList<>();
    private final Map<String, String> headers = new HashMap<>();

    private Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Req read(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath());
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = req.header("content-type");
        if (body.length > 0 && type != null) {
            Matcher m = BOUNDARY.matcher(type);
            if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.fields);
            } else if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && m.find()) {
                req.parseMultipart(body, m.group(1));
            } else if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                throw ApiError.bad("Multipart body without a boundary");
            }
        }
        return req;
    }

    String header(String name) {
        return headers.get(name);
    }

    /** A body field or query parameter; null when absent. */
    String field(String name) {
        return fields.get(name);
    }

    Integer optInt(String name) {
        Double d = optDouble(name);
        return d == null ? null : (int) Math.round(d);
    }

    int reqInt(String name) {
        Integer v = optInt(name);
        if (v == null) throw ApiError.bad("Missing " + name);
        return v;
    }

    /** A number field; null when absent, blank or "null"; 400 when not a number. */
    Double optDouble(String name) {
        String v = field(name);
        if (v == null || v.trim().isEmpty() || v.trim().equals("null")) return null;
        try {
            double d = Double.parseDouble(v.trim());
            if (!Double.isNaN(d) && !Double.isInfinite(d)) return d;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw ApiError.bad("Invalid " + name + ": " + v);
    }

    FilePart file(String field) {
        for (FilePart f : files) {
            if (f.field.equals(field)) return f;
        }
        return null;
    }

    private static void parseUrlEncoded(String text, Map<String, String> out) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                throw ApiError.bad("Malformed form field: " + pair);
            }
        }
    }

    /** Parts between "--boundary" lines: headers, a blank line, then the content. */
    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        if (pos < 0) throw ApiError.bad("Multipart body without its boundary");
        while (!text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, Math.max(headersEnd, 0));
            if (start < 2 || headersEnd < 0 || next < 0) throw ApiError.bad("Malformed multipart body");
            String partHeaders = text.substring(start, headersEnd);
            Matcher name = NAME.matcher(partHeaders.replaceAll("(?i)content-disposition:\\s*form-data", ""));
            if (!name.find()) throw ApiError.bad("Multipart part without a name");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (partHeaders.toLowerCase(Locale.ROOT).contains("filename=")) {
                files.add(new FilePart(name.group(1), content));
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }
}
