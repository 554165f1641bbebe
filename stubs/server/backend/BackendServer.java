/*
 * Replacement for the app's backend, for local runs and tests: a small HTTP server on 127.0.0.1
 * that answers the app's text-protocol frames and plain URLs from in-memory state, plus a loopback
 * control interface standing in for the children's phones and the trackers (Java methods, and the
 * same under /control/ over HTTP).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store.Account;
import backend.Store.Child;
import backend.Store.Place;
import backend.Store.Tracked;
import backend.Store.Tracker;

/**
 * Paths served (context "gjd", see the README for the address strings):
 * POST /gjd/driver (frames), GET /srv/devices.json, GET /srv/upsell, GET /srv/device/..png,
 * GET|POST /srv/avatar/{child|tracker}[/id], GET /srv/gjd/attachment/.., GET /srv/gjd/icon/..,
 * GET|POST /gjd/voice, POST /arya/otc/{code}, GET /play/{authorize|callback}, GET|POST /control/{name}.
 */
public class BackendServer {

    public final HttpServer http;
    public final Store store = new Store();
    public final Commands commands = new Commands(store);

    public BackendServer(HttpServer http) {
        this.http = http;
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.createContext("/", server::serve);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + server.port());
    }

    // ---- control interface: what the devices and the tests do --------------------------------------

    public Account addAccount(String msisdn, String password, String name) {
        synchronized (store) {
            return store.addAccount(msisdn, password, name);
        }
    }

    /** The one-time code last sent by SMS to the number, or null. */
    public String lastOneTimeCode(String msisdn) {
        synchronized (store) {
            Store.Code code = store.codes.get(msisdn);
            return code != null ? code.code : null;
        }
    }

    public void reportPosition(long objectId, double lat, double lon, int accuracy) {
        synchronized (store) {
            store.reportPosition(device(objectId), lat, lon, accuracy);
        }
    }

    /** The device could not find where it is: its pending localization ends unsuccessful. */
    public void failLocation(long objectId) {
        synchronized (store) {
            Tracked o = device(objectId);
            if (o.requestStatus == 3 || o.requestStatus == 1) {
                o.requestStatus = 0;
                o.account.pendingRequests.add(o.id);
            }
        }
    }

    public void reportBattery(long trackerId, int percent) {
        synchronized (store) {
            store.reportBattery(trackerDevice(trackerId), percent);
        }
    }

    public void reportSteps(long trackerId, int steps) {
        synchronized (store) {
            Tracker t = trackerDevice(trackerId);
            t.steps = steps;
            store.deviceSeen(t);
        }
    }

    public void reportPulse(long trackerId, int pulse) {
        synchronized (store) {
            store.reportPulse(trackerDevice(trackerId), pulse);
        }
    }

    /** Child codes 1 SOS, 2 OK, 3 HIDDEN, 4 NEED; tracker codes 1 SOS, 2 LOW_BATTERY, 3 MOVEMENT, 4 REMOVE_FROM_HAND, 999 EMPTY_BATTERY. */
    public void raiseAlert(long objectId, int code) {
        synchronized (store) {
            store.alert(device(objectId), code);
        }
    }

    /** The device attaches a photo or a video (with its thumbnail image) to its newest alert. */
    public void attachMedia(long objectId, String fileName, boolean video, byte[] file, byte[] thumbnail, int lengthMs) {
        synchronized (store) {
            Store.Point alert = null;
            for (Store.Point p : device(objectId).history) {
                alert = p.alertType != 0 ? p : alert;
            }
            if (alert == null) {
                throw new IllegalArgumentException("No alert of " + objectId);
            }
            Store.Media m = new Store.Media();
            m.fileName = fileName;
            m.url = video ? fileName + ".thumb" : fileName;
            m.type = video ? "AUDIO_VIDEO" : "IMAGE";
            m.file = file;
            m.thumbnail = thumbnail;
            m.length = lengthMs;
            alert.media.add(m);
        }
    }

    /** The photo or video (or its thumbnail) named in /srv/{ctx}/attachment/{objectId}/{name}. */
    public void attachment(HttpExchange exchange, String[] path, Account a) throws IOException {
        Tracked o = a != null ? store.find(a, Long.parseLong(path[4])) : null;
        for (Store.Point p : o != null ? o.history : new ArrayList<Store.Point>()) {
            for (Store.Media m : p.media) {
                if (m.fileName.equals(path[5]) || m.url.equals(path[5])) {
                    boolean file = m.fileName.equals(path[5]);
                    send(exchange, 200, file && m.type.equals("AUDIO_VIDEO") ? "video/mp4" : "image/png", file ? m.file : m.thumbnail);
                    return;
                }
            }
        }
        text(exchange, a == null ? 401 : 404, "No such attachment");
    }

    /** A voice message recorded on the watch; returns its id. */
    public long sendVoiceMessage(long trackerId, byte[] audio) {
        synchronized (store) {
            return store.reportVoice(trackerDevice(trackerId), audio, false);
        }
    }

    /** The child's phone answers: status 0-3 (agreements), appActivated once the app runs there. */
    public void setChildStatus(long childId, int status, boolean appActivated) {
        synchronized (store) {
            Child c = child(childId);
            c.status = status;
            c.appActivated = appActivated;
            c.account.pendingReload = true;
        }
    }

    /** The child's phone starts (active) or finishes sharing a route; positions reported meanwhile become its points. */
    public void setRoute(long childId, String name, boolean active) {
        synchronized (store) {
            Child c = child(childId);
            if (!name.equals(c.routeName)) {
                c.route.clear();
            }
            c.routeName = name;
            c.routeEnabled = active;
            c.account.pendingRoutes.add(c.id);
        }
    }

    /** The number belongs to the operator (PLAY, PLUS, ...), as the operators' number register tells. */
    public void setOperator(String msisdn, String operator) {
        synchronized (store) {
            store.operators.put(msisdn, operator);
        }
    }

    public Account account(String msisdn) {
        synchronized (store) {
            return store.accounts.get(msisdn);
        }
    }

    public Child child(long id) {
        synchronized (store) {
            Tracked o = store.objects.get(Math.abs(id));
            return o instanceof Child ? (Child) o : null;
        }
    }

    public Tracker tracker(long id) {
        synchronized (store) {
            Tracked o = store.objects.get(Math.abs(id));
            return o instanceof Tracker ? (Tracker) o : null;
        }
    }

    public Place place(long id) {
        synchronized (store) {
            return store.places.get(Math.abs(id));
        }
    }

    public Tracked device(long id) {
        Tracked o = store.objects.get(Math.abs(id));
        if (o == null) {
            throw new IllegalArgumentException("No child or tracker " + id);
        }
        return o;
    }

    public Tracker trackerDevice(long id) {
        Tracked o = device(id);
        if (!(o instanceof Tracker)) {
            throw new IllegalArgumentException("No tracker " + id);
        }
        return (Tracker) o;
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    public void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (store) {
                if (path.endsWith("/driver")) {
                    text(exchange, 200, frame(form(new String(body, StandardCharsets.UTF_8))));
                } else if (path.startsWith("/control/")) {
                    control(exchange, path.substring(9), query, body);
                } else if (path.equals("/srv/devices.json")) {
                    send(exchange, 200, "application/json", Catalog.deviceMap().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/srv/upsell")) {
                    send(exchange, 200, "application/json", Catalog.upsellSchema().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/srv/device/")) {
                    image(exchange, 96, color(path));
                } else if (path.startsWith("/srv/avatar/")) {
                    avatar(exchange, path.substring(12), query, body);
                } else if (path.matches("/srv/[^/]+/icon/.*")) {
                    Account a = store.sessions.get(query.get("sk"));
                    int width = Math.max(8, Math.min(1024, Integer.parseInt(query.getOrDefault("width", "64"))));
                    image(exchange, width, a != null && a.mask != 0 ? Color.ORANGE : Color.GRAY);
                } else if (path.matches("/srv/[^/]+/attachment/[^/]+/[^/]+")) {
                    attachment(exchange, path.split("/"), store.sessions.get(query.get("sk")));
                } else if (path.matches("/[^/]+/voice")) {
                    voice(exchange, query, body);
                } else if (path.startsWith("/play/")) {
                    play(exchange, path, query);
                } else if (path.startsWith("/arya/otc/")) {
                    burn(exchange, exchange.getRequestHeaders().getFirst("Authorization"), new String(body, StandardCharsets.UTF_8));
                } else {
                    text(exchange, 404, "Not found: " + path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            text(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** Decodes and answers one frame: form field "f", URL-encoded once more, "CMD,fields*0xCRC!". */
    public String frame(Map<String, String> form) {
        Commands.Frame f = new Commands.Frame();
        try {
            String message = URLDecoder.decode(form.getOrDefault("f", ""), "UTF-8").replaceFirst("\\*0x[0-9a-fA-F]{4}!$", "");
            int comma = message.indexOf(',');
            f.command = comma < 0 ? message : message.substring(0, comma);
            String rest = comma < 0 ? "" : message.substring(comma + 1);
            if (Commands.JSON.contains(f.command)) {
                f.json = rest;
            } else if (comma >= 0) {
                f.fields = rest.split(",", -1);
                for (int i = 0; i < f.fields.length; i++) {
                    f.fields[i] = f.fields[i].replace("&#44;", ",").replace("&#33;", "!").replace("&#42;", "*");
                }
            }
            f.language = form.getOrDefault("l", "");
            String key = form.get("sk");
            f.account = key != null ? store.sessions.get(key) : null;
            if (f.account == null && !Commands.PRE_LOGIN.contains(f.command)) {
                return Commands.error(1, "Session expired. Please log in again.");
            }
            return commands.handle(f);
        } catch (Commands.Problem p) {
            return Commands.error(p.code, p.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Commands.error(0, "Unsupported frame or parameters: " + f.command);
        }
    }

    public void control(HttpExchange exchange, String name, Map<String, String> q, byte[] body) throws IOException {
        long id = q.containsKey("id") ? Long.parseLong(q.get("id")) : 0;
        String answer = "OK";
        switch (name) {
            case "addAccount":
                addAccount(q.get("msisdn"), q.get("password"), q.getOrDefault("name", ""));
                break;
            case "otp":
                answer = String.valueOf(lastOneTimeCode(q.get("msisdn")));
                break;
            case "position":
                reportPosition(id, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")),
                        Integer.parseInt(q.getOrDefault("accuracy", "20")));
                break;
            case "fail":
                failLocation(id);
                break;
            case "battery":
                reportBattery(id, Integer.parseInt(q.get("percent")));
                break;
            case "steps":
                reportSteps(id, Integer.parseInt(q.get("steps")));
                break;
            case "pulse":
                reportPulse(id, Integer.parseInt(q.get("pulse")));
                break;
            case "alert":
                raiseAlert(id, Integer.parseInt(q.get("code")));
                break;
            case "voice":
                answer = String.valueOf(sendVoiceMessage(id, body));
                break;
            case "photo":
                attachMedia(id, q.get("name"), false, body, body, 0);
                break;
            case "childStatus":
                setChildStatus(id, Integer.parseInt(q.get("status")), "1".equals(q.get("app")) || "true".equals(q.get("app")));
                break;
            case "route":
                setRoute(id, q.get("name"), !"0".equals(q.get("active")) && !"false".equals(q.get("active")));
                break;
            case "operator":
                setOperator(q.get("msisdn"), q.get("operator"));
                break;
            case "state":
                answer = state(store.accounts.get(q.get("msisdn")));
                break;
            default:
                text(exchange, 404, "Unknown control " + name);
                return;
        }
        text(exchange, 200, answer);
    }

    /** A JSON summary of an account for a run started alone. */
    public String state(Account a) {
        if (a == null) {
            return "null";
        }
        List<Object> objects = new ArrayList<>();
        for (Tracked o : store.objects.values()) {
            if (o.account == a) {
                objects.add(Json.map("id", o.id, "tracker", o.isTracker(), "name", o.name, "msisdn", o.msisdn,
                        "lat", o.lat, "lon", o.lon, "alert", o.alertType, "commands", o.commands, "sms", o.sms,
                        "history", o.history.size()));
            }
        }
        List<Object> places = new ArrayList<>();
        for (Place p : a.places.values()) {
            places.add(Json.map("id", p.id, "name", p.name, "lat", p.lat, "lon", p.lon, "radius", p.radius));
        }
        return Json.write(Json.map("msisdn", a.msisdn, "name", a.name, "email", a.email, "mask", a.mask,
                "loggedIn", a.sessionKey != null, "objects", objects, "places", places, "feedback", a.feedback,
                "reports", a.reports));
    }

    public void avatar(HttpExchange exchange, String rest, Map<String, String> query, byte[] body) throws IOException {
        String[] parts = rest.split("/");
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, byte[]> multipart = multipart(exchange, body);
            Account a = store.sessions.get(text(multipart.get("sId")));
            long id = Long.parseLong(text(multipart.getOrDefault("itemId", "0".getBytes())));
            if (a == null || store.find(a, id) == null || multipart.get("File") == null) {
                text(exchange, a == null ? 401 : 400, "Upload refused");
            } else {
                store.avatars.put(parts[0] + Math.abs(id), multipart.get("File"));
                text(exchange, 200, "OK");
            }
        } else {
            Account a = store.sessions.get(query.get("sk"));
            byte[] image = parts.length > 1 ? store.avatars.get(parts[0] + Math.abs(Long.parseLong(parts[1]))) : null;
            if (a == null || image == null || store.find(a, Long.parseLong(parts[1])) == null) {
                text(exchange, a == null ? 401 : 404, "No avatar");
            } else {
                send(exchange, 200, "image/jpeg", image);
            }
        }
    }

    public void voice(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, byte[]> multipart = multipart(exchange, body);
            Account a = store.sessions.get(text(multipart.get("sId")));
            Tracked o = a != null ? store.find(a, Long.parseLong(text(multipart.getOrDefault("trackerId", "0".getBytes())))) : null;
            if (a != null && a.mask == 0) {
                text(exchange, 402, "The chat needs a package");
            } else if (!(o instanceof Tracker) || multipart.get("File") == null) {
                text(exchange, a == null ? 401 : 400, "Upload refused");
            } else {
                long id = store.reportVoice((Tracker) o, multipart.get("File"), true);
                o.commands.add("VOICE " + id);
                exchange.getResponseHeaders().add("messageId", String.valueOf(id));
                text(exchange, 200, "OK");
            }
            return;
        }
        Account a = store.sessions.get(query.get("sk"));
        Tracked o = a != null ? store.find(a, Long.parseLong(query.getOrDefault("trackerId", "0"))) : null;
        if (o instanceof Tracker) {
            for (Store.Voice v : ((Tracker) o).voices) {
                if (String.valueOf(v.id).equals(query.get("messageId"))) {
                    v.read = true;
                    send(exchange, 200, "audio/amr", v.audio);
                    return;
                }
            }
        }
        text(exchange, a == null ? 401 : 404, "No voice message");
    }

    /**
     * One-time codes are sold with the watches; this server has been given none, so every code is
     * refused, and five refusals block the account for 15 minutes.
     */
    public void burn(HttpExchange exchange, String authorization, String body) throws IOException {
        Account a = authorization != null ? store.sessions.get(authorization.replaceFirst("^Bearer ", "")) : null;
        int[] tries = a != null ? store.burnTries.computeIfAbsent(a.msisdn, k -> new int[2]) : new int[2];
        long now = System.currentTimeMillis();
        String error;
        int status;
        long blockedTo = tries[1] * 1000L;
        if (a == null) {
            status = 401;
            error = "UNDEFINED_ERROR";
        } else if (blockedTo > now) {
            status = 403;
            error = "USER_BLOCKED";
        } else {
            Object id = Json.object(body).get("deviceId");
            status = 400;
            error = id instanceof Number && store.find(a, ((Number) id).longValue()) instanceof Tracker ? "INVALID_CODE" : "UNDEFINED_ERROR";
            if (++tries[0] >= 5) {
                tries[0] = 0;
                tries[1] = (int) ((now + 15 * 60 * 1000L) / 1000);
                blockedTo = tries[1] * 1000L;
                error = "USER_BLOCKED";
            }
        }
        // a blocked account has used up its tries: the app then counts down to blockedTo
        send(exchange, status, "application/json", Json.write(Json.map("errorCode", error, "tryNumber", blockedTo > now ? 5 : tries[0],
                "maxTryNumber", 5, "blockedTo", blockedTo > now ? blockedTo : 0)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stand-in for the Play operator's sign-in page: the operator knows its subscriber, so a Play
     * number is signed in at once and sent on with a one-time code (the app reads the code from the
     * address); any other number is sent on with an error.
     */
    public void play(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/play/authorize")) {
            String msisdn = query.getOrDefault("msisdn", "");
            String next = "/play/callback?state=" + query.getOrDefault("state", "");
            if ("PLAY".equals(store.operators.get(msisdn))) {
                String code = store.token();
                store.playCodes.put(code, msisdn);
                next += "&code=" + code;
            } else {
                next += "&error=access_denied";
            }
            exchange.getResponseHeaders().set("Location", next);
            send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + (query.containsKey("code")
                    ? "Signed in." : "The operator could not sign you in.") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- plumbing -------------------------------------------------------------------------------

    public static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /** The parts of a multipart/form-data body by field name. */
    public static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so binary parts survive the round trip
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    public static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8).trim();
    }

    /** The device colour named in an image path such as /srv/device/1/pink.png. */
    public static Color color(String path) {
        String[] names = {"pink", "blue", "white", "orange"};
        Color[] colors = {Color.PINK, Color.BLUE, Color.LIGHT_GRAY, Color.ORANGE};
        for (int i = 0; i < names.length; i++) {
            if (path.toLowerCase().contains(names[i])) {
                return colors[i];
            }
        }
        return Color.DARK_GRAY;
    }

    /** Placeholder art: one solid circle. */
    public static void image(HttpExchange exchange, int size, Color color) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    public static void text(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
