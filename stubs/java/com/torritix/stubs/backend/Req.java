package com.torritix.stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend, which can't be had here: one HTTP request with its
 * query, headers and body fields. Bodies are read as application/x-www-form-urlencoded or
 * multipart/form-data (parsed here, by hand); text parts become fields, file parts become
 * {@link FilePart}s.
 */
final class Req {

    /** One uploaded file of a multipart body. */
    static final class FilePart {
        final String field;
        final String filename;
        final String contentType;
        final byte[] data;

        FilePart(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    final List<FilePart> files = new ArrayList<>();

    private Req(String method, String path, Map<String, String> query) {
        this.method = method;
        this.path = path;
        this.query = query;
    }

    static Req read(HttpExchange ex) throws IOException {
        String rawQuery = ex.getRequestURI().getRawQuery();
        Req req = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(),
                parseUrlEncoded(rawQuery));
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = req.header("content-type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                req.fields.putAll(parseUrlEncoded(new String(body, StandardCharsets.UTF_8)));
            } else if (lower.startsWith("multipart/")) {
                Matcher m = BOUNDARY.matcher(type);
                if (!m.find()) {
                    throw ApiError.bad("Multipart body without a boundary");
                }
                req.parseMultipart(body, m.group(1));
            }
        }
        return req;
    }

    String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** A body field, else a query parameter; null when absent. */
    String field(String name) {
        String v = fields.get(name);
        return v != null ? v : query.get(name);
    }

    /** A field that must be present and not blank, trimmed. */
    String required(String name) {
        String v = field(name);
        if (v == null || v.trim().isEmpty()) {
            throw ApiError.bad("Missing " + name);
        }
        return v.trim();
    }

    /** A field that is absent, blank, or the text "null" counts as not sent. */
    String optional(String name) {
        String v = field(name);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    Integer optInt(String name) {
        String v = optional(name);
        if (v == null) {
            return null;
        }
        try {
            return (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw ApiError.bad("Invalid " + name + ": " + v);
        }
    }

    int reqInt(String name) {
        Integer v = optInt(name);
        if (v == null) {
            throw ApiError.bad("Missing " + name);
        }
        return v;
    }

    Double optDouble(String name) {
        String v = optional(name);
        if (v == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(v);
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw ApiError.bad("Invalid " + name + ": " + v);
            }
            return d;
        } catch (NumberFormatException e) {
            throw ApiError.bad("Invalid " + name + ": " + v);
        }
    }

    FilePart file(String field) {
        for (FilePart f : files) {
            if (f.field.equals(field)) {
                return f;
            }
        }
        return null;
    }

    static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                throw ApiError.bad("Malformed form field: " + pair);
            }
        }
        return out;
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw ApiError.bad("Multipart body without its boundary");
        }
        while (true) {
            int after = pos + delimiter.length;
            // "--" after a delimiter closes the body.
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
                return;
            }
            int headersStart = skipLineBreak(body, after);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                throw ApiError.bad("Malformed multipart part");
            }
            int contentStart = headersEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), contentStart);
            if (next < 0) {
                throw ApiError.bad("Unterminated multipart part");
            }
            String headerText = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            addPart(headerText, content);
            pos = next + 2;
        }
    }

    private void addPart(String headerText, byte[] content) {
        String disposition = null;
        String partType = null;
        for (String line : headerText.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                disposition = value;
            } else if (key.equals("content-type")) {
                partType = value;
            }
        }
        if (disposition == null) {
            throw ApiError.bad("Multipart part without Content-Disposition");
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) {
            throw ApiError.bad("Multipart part without a name");
        }
        Matcher filename = FILENAME.matcher(disposition);
        if (filename.find()) {
            files.add(new FilePart(name.group(1), filename.group(1), partType, content));
        } else {
            fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int skipLineBreak(byte[] body, int i) {
        if (i + 1 < body.length && body[i] == '\r' && body[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
