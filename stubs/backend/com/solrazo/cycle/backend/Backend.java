/*
 * Backend stand-in: a plain replacement for the app's backend, the server that commands the
 * scooters, which is not rebuilt here. It runs in-process on a free loopback port (url())
 * for the tests and the start, and speaks the app's protocol: POST, form field (or multipart part)
 * "data" holding the key-1 encrypted envelope, plain when the header X-Unencrypted is true; the
 * reply {"errorCode","errorMsg","data","tm"} is encrypted the same way, with HTTP 200 also for
 * application errors. Its state, seeded from seed.json beside it, lives in BackendState.
 * It is a billing stand-in too: a payment stays unpaid until a test calls markPaid.
 * Beside the app's paths it stands in for the sign-in service ("…/authorize" answers with a
 * redirect carrying a fresh code and the state) and for the analytics gateway ("…/track" keeps
 * the gzip event uploads and answers the QoS rules of its state; "…/variables/" answers the values
 * its state has of the variables the request names).
 * Images ("/img/…") are one plain placeholder.
 */
package com.solrazo.cycle.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public final class Backend {
    private static final String SEED = "stubs/backend/com/solrazo/cycle/backend/seed.json";

    private final HttpServer server;
    private final BackendState state;
    private final List<byte[]> analyticsUploads = Collections.synchronizedList(new ArrayList<>());
    private byte[] image;

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        state = new BackendState(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8).replace("{base}", url()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts a backend with a fresh state from the seed. */
    public static Backend start() throws IOException {
        return new Backend();
    }

    /** Its address, "http://127.0.0.1:port": AppConfig.baseUrl, and the base of the sign-in and analytics settings. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state: the seed's tree with what the backend has since received (riders' orders, feedback, ratings, payments…). */
    public JsonObject state() {
        return state.root;
    }

    /** The billing side: marks a payment (the paymentId that rechargeV2 gave) paid. */
    public void markPaid(String paymentId) {
        state.markPaid(paymentId);
    }

    /** Makes a token unknown, as an expired one: calls with it answer errorCode 2000. */
    public void expireToken(String token) {
        state.expireToken(token);
    }

    /** The analytics uploads received, unzipped. */
    public List<byte[]> analyticsUploads() {
        return analyticsUploads;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().trim();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.endsWith("/authorize")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                String redirect = query.get("redirect_uri");
                String code = state.issueCode(query.getOrDefault("login_hint", ""));
                exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + URLEncoder.encode(query.get("state"), "UTF-8"));
                send(exchange, 302, new byte[0]);
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, image());
            } else if (path.endsWith("/track")) {
                boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
                analyticsUploads.add(gzip ? readAll(new GZIPInputStream(new ByteArrayInputStream(body))) : body);
                send(exchange, 200, state.qos().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/variables/") || path.endsWith("/variables")) {
                send(exchange, 200, state.variables(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else {
                call(exchange, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private void call(HttpExchange exchange, String path, byte[] body) throws IOException {
        boolean plain = "true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-Unencrypted"));
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, List<byte[]>> parts = new HashMap<>();
        String payload;
        if (contentType.startsWith("multipart/")) {
            parts = multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            payload = new String(parts.getOrDefault("data", Collections.singletonList(new byte[0])).get(0), StandardCharsets.UTF_8);
        } else {
            payload = form(new String(body, StandardCharsets.UTF_8)).get("data");
        }
        String envelope = plain ? payload : CryptoUtils.decryptWithKey1(payload);
        if (envelope == null) {
            send(exchange, 400, new byte[0]);
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            JsonObject data = state.call(path, new JsonParser().parse(envelope).getAsJsonObject(), parts.getOrDefault("images", Collections.emptyList()));
            reply.addProperty("errorCode", 0);
            reply.addProperty("errorMsg", "");
            if (data != null) reply.add("data", data);
        } catch (BackendState.Fail fail) {
            reply.addProperty("errorCode", fail.code);
            reply.addProperty("errorMsg", fail.getMessage());
        } catch (UnsupportedOperationException unknownPath) {
            send(exchange, 404, new byte[0]);
            return;
        }
        reply.addProperty("tm", System.currentTimeMillis());
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        send(exchange, 200, (plain ? reply.toString() : CryptoUtils.encryptWithKey1(reply.toString())).getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, List<byte[]>> multipart(byte[] body, String boundary) {
        Map<String, List<byte[]>> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) break;
            Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            if (m.find()) parts.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(Arrays.copyOfRange(body, headEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The fields of a url-encoded form or query. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String field : text == null ? new String[0] : text.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** The placeholder for every image the seed names: one solid square. */
    private synchronized byte[] image() throws IOException {
        if (image == null) {
            BufferedImage square = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) square.setRGB(x, y, 0x33C072);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(square, "png", png);
            image = png.toByteArray();
        }
        return image;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
