// Stand-in for the event backend server (not to be had here): a JDK-only HTTP server on loopback
// that keeps its state in memory. The tent codes that it knows are given at its start.
//   java stubs/backend/EventBackendServer.java 8765 CODE1 CODE2 ...
//   POST /coupon/redeem {"Type","Code","DeviceID"}   -> invalid_code | available | claimed_self | claimed (+ url)
//   POST /survey/submit {"DeviceID","Festival","Survey":{"ID","Answers":[{"question","answer"}]}}
//        an answer that is a known code claims that code for the DeviceID, with these answers
//   POST /upload/<path> (the image's bytes)          -> {"status":"success","imageId":N}
//   GET  /image/<id>?width=W&height=H&mode=AspectFill -> the image scaled to cover W x H, as JPEG
//   GET  /profile/<code>                              -> a page of that profile's answers
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class EventBackendServer implements HttpHandler {
    private final HttpServer mServer;
    private final Map<String, String> mOwners = new HashMap<>();
    private final Map<String, List<Object>> mProfiles = new HashMap<>();
    private final List<byte[]> mImages = new ArrayList<>();

    public EventBackendServer(int port, String... codes) throws IOException {
        for (String code : codes) {
            mOwners.put(code, null);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        String[] codes = new String[args.length - 1];
        System.arraycopy(args, 1, codes, 0, codes.length);
        new EventBackendServer(Integer.parseInt(args[0]), codes).start();
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path[0].equals("coupon")) {
                Map<?, ?> request = (Map<?, ?>) new Json(new String(body, StandardCharsets.UTF_8)).value();
                String code = (String) request.get("Code");
                if (!mOwners.containsKey(code)) {
                    reply(exchange, 200, "application/json", "{\"status\":\"invalid_code\"}");
                } else if (mOwners.get(code) == null) {
                    reply(exchange, 200, "application/json", "{\"status\":\"available\"}");
                } else {
                    String status = mOwners.get(code).equals(request.get("DeviceID")) ? "claimed_self" : "claimed";
                    String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/profile/" + code;
                    reply(exchange, 200, "application/json", "{\"status\":\"" + status + "\",\"url\":\"" + url + "\"}");
                }
            } else if (path[0].equals("survey")) {
                Map<?, ?> request = (Map<?, ?>) new Json(new String(body, StandardCharsets.UTF_8)).value();
                List<Object> answers = (List<Object>) ((Map<?, ?>) request.get("Survey")).get("Answers");
                for (Object answer : answers) {
                    Object value = ((Map<?, ?>) answer).get("answer");
                    if (mOwners.containsKey(value)) {
                        mOwners.put((String) value, (String) request.get("DeviceID"));
                        mProfiles.put((String) value, answers);
                    }
                }
                reply(exchange, 200, "application/json", "{\"status\":\"success\"}");
            } else if (path[0].equals("upload")) {
                mImages.add(body);
                reply(exchange, 200, "application/json", "{\"status\":\"success\",\"imageId\":" + mImages.size() + "}");
            } else if (path[0].equals("image")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    query.put(pair.split("=")[0], pair.split("=")[1]);
                }
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(mImages.get(Integer.parseInt(path[1]) - 1)));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(scaleToFill(image, Integer.parseInt(query.get("width")), Integer.parseInt(query.get("height"))), "jpg", out);
                reply(exchange, 200, "image/jpeg", out.toByteArray());
            } else if (path[0].equals("profile") && mProfiles.containsKey(path[1])) {
                StringBuilder page = new StringBuilder("<html><body><h1>" + path[1] + "</h1><ul>");
                for (Object answer : mProfiles.get(path[1])) {
                    page.append("<li>").append(((Map<?, ?>) answer).get("answer").toString().replace("<", "&lt;")).append("</li>");
                }
                reply(exchange, 200, "text/html; charset=utf-8", page + "</ul></body></html>");
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static BufferedImage scaleToFill(BufferedImage image, int width, int height) {
        double scale = Math.max((double) width / image.getWidth(), (double) height / image.getHeight());
        int scaledWidth = (int) Math.ceil(image.getWidth() * scale);
        int scaledHeight = (int) Math.ceil(image.getHeight() * scale);
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(image, (width - scaledWidth) / 2, (height - scaledHeight) / 2, scaledWidth, scaledHeight, null);
        graphics.dispose();
        return scaled;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads JSON: objects as maps, arrays as lists, numbers as their text. */
    private static class Json {
        private final String mText;
        private int mPosition;

        Json(String text) {
            mText = text;
        }

        Object value() {
            skipSpace();
            char c = mText.charAt(mPosition);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                mPosition++;
                skipSpace();
                if (mText.charAt(mPosition) == '}') {
                    mPosition++;
                    return object;
                }
                do {
                    skipSpace();
                    String name = string();
                    skipSpace();
                    mPosition++; // ':'
                    object.put(name, value());
                    skipSpace();
                } while (mText.charAt(mPosition++) == ',');
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                mPosition++;
                skipSpace();
                if (mText.charAt(mPosition) == ']') {
                    mPosition++;
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (mText.charAt(mPosition++) == ',');
                return array;
            }
            if (c == '"') {
                return string();
            }
            int start = mPosition;
            while (mPosition < mText.length() && ",}] \t\r\n".indexOf(mText.charAt(mPosition)) < 0) {
                mPosition++;
            }
            String word = mText.substring(start, mPosition);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : word;
        }

        private String string() {
            StringBuilder string = new StringBuilder();
            mPosition++;
            for (char c; (c = mText.charAt(mPosition++)) != '"'; ) {
                if (c == '\\') {
                    c = mText.charAt(mPosition++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(mText.substring(mPosition, mPosition + 4), 16);
                        mPosition += 4;
                    } else {
                        c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
                    }
                }
                string.append(c);
            }
            return string.toString();
        }

        private void skipSpace() {
            while (Character.isWhitespace(mText.charAt(mPosition))) {
                mPosition++;
            }
        }
    }
}
