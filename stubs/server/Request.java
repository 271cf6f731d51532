// Part of the stand-in for the app's backend and file store (see Backend): one request, with its
// query and body parameters (form, JSON or multipart) and the caller's user_token.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Request {

    final String method;
    final String path;
    final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> form = new HashMap<>();
    private JsonObject json = new JsonObject();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        body = Backend.readAll(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery(), query);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (path.startsWith("/v1/")) {
            if (type.contains("multipart/")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), text);
            } else if (text.startsWith("{")) {
                try {
                    json = new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
            } else {
                parse(text, form);
            }
        }
    }

    /** A parameter from the query, else the form or JSON body; null if absent, "null" or empty. */
    String param(String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            value = form.get(name);
        }
        if ((value == null || value.isEmpty()) && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement element = json.get(name);
            value = element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    boolean has(String name) {
        return param(name) != null;
    }

    String text(String name, String fallback) {
        String value = param(name);
        return value == null ? fallback : value;
    }

    long number(String name, long fallback) {
        String value = param(name);
        try {
            return value == null ? fallback : (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    double decimal(String name) {
        String value = param(name);
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A list parameter: a JSON array in the body, or text in the query or a form field that is a
     * JSON array ({@code ["1","2"]}), a bracketed list ({@code [1,2]}) or a comma list ({@code 1,2}).
     */
    JsonArray array(String name) {
        if (json.has(name) && json.get(name).isJsonArray()) {
            return json.getAsJsonArray(name);
        }
        JsonArray array = new JsonArray();
        String value = param(name);
        if (value == null) {
            return array;
        }
        try {
            JsonElement parsed = new JsonParser().parse(value);
            if (parsed.isJsonArray()) {
                return parsed.getAsJsonArray();
            }
        } catch (RuntimeException e) {
            // not JSON: a plain list
        }
        for (String item : value.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!item.trim().isEmpty()) {
                array.add(item.trim());
            }
        }
        return array;
    }

    /** The caller's user_token (its userid): the query's, else the body's; a doubled "?user_token=" is dropped. */
    long token() {
        String token = query.get("user_token");
        if (token != null && token.startsWith("?user_token=")) {
            token = token.substring("?user_token=".length());
        }
        if (token == null || token.isEmpty()) {
            token = form.containsKey("user_token") ? form.get("user_token")
                    : json.has("user_token") ? json.get("user_token").getAsString() : null;
        }
        try {
            return token == null ? 0 : Long.parseLong(token.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Answers with these bytes; Content-Type carries no charset (the app re-decodes Volley answers itself). */
    void send(int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    private void multipart(String boundary, String text) {
        for (String part : text.split("--" + boundary)) {
            int name = part.indexOf("name=\"");
            int start = part.indexOf("\r\n\r\n");
            if (name >= 0 && start > name) {
                String value = part.substring(start + 4);
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
    }
}
