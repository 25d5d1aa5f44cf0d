// Stand-in server (not the real service): the app's REST backend and its PubNub messaging, plain http on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One program plays every server the app calls: the REST paths behind Constant's base URLs
 * ("api/", "cloud/", "reg", "epi/"), the video-consultation paths on digitalAddress (served at the
 * root), and the PubNub v3/v4 HTTP paths (publish, subscribe long poll, time, presence).
 * Everything the app sends is kept in memory (uploaded files in a data folder); the doctor
 * account, the patients behind a phone number, appointments, video rooms and survey symptoms come
 * from a JSON data file. The access code ("Coupon") and device validation are always refused.
 * Start: java stubs/server/standin/StandInServer.java [port] [datafile]
 */
public class StandInServer {

    /** Longest wait of a subscribe long poll, in seconds (system property standin.poll). */
    static final long POLL_MS = Long.getLong("standin.poll", 20) * 1000;

    final List<Map<String, Object>> doctors, patients, appointments, rooms, symptoms;
    final List<Map<String, Object>> sessions = new ArrayList<>(), surveys = new ArrayList<>(),
            documents = new ArrayList<>(), sent = new ArrayList<>(), files = new ArrayList<>(),
            kept = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> channels = new LinkedHashMap<>();
    final Map<String, Set<String>> present = new LinkedHashMap<>();
    final Path dir;
    long lastTt, nextId = 1000;
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        HttpServer s = start(port, data);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getAddress().getPort() + "/ (data "
                + data + ", sent SMS at /_sent, kept data at /_store)");
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); dataFile may be null or absent. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        StandInServer st = new StandInServer(dataFile);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", st::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
        s.start();
        return s;
    }

    @SuppressWarnings("unchecked")
    StandInServer(Path dataFile) throws IOException {
        Map<String, Object> d = dataFile != null && Files.exists(dataFile)
                ? (Map<String, Object>) Json.parse(Files.readString(dataFile)) : new LinkedHashMap<>();
        doctors = list(d.get("doctors"));
        patients = list(d.get("patients"));
        appointments = list(d.get("appointments"));
        rooms = list(d.get("rooms"));
        symptoms = list(d.get("symptoms"));
        for (Map<String, Object> a : appointments) {
            if (!a.containsKey("slot")) { // "day" = days from today, "time" = HH:mm:ss (UTC)
                LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(s(a.getOrDefault("day", "0"))));
                a.put("slot", day + " " + s(a.getOrDefault("time", "10:00:00")));
            }
        }
        String upl = System.getProperty("standin.dir");
        dir = upl != null ? Files.createDirectories(Paths.get(upl)) : Files.createTempDirectory("standin-uploads");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<Object>) o) l.add((Map<String, Object>) e);
        return l;
    }

    static String s(Object o) {
        return o == null ? "" : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
    }

    // ---- HTTP plumbing --------------------------------------------------------------------

    static class Req {
        String method, path, auth;
        Map<String, String> q = new LinkedHashMap<>();
        byte[] body;
        String contentType;
        String text() { return new String(body, StandardCharsets.UTF_8); }
        String p(String k) { return q.getOrDefault(k, ""); }
        /**
         * Only the "OAuth " prefix of the Authorization header is checked. The signature, nonce
         * and timestamp are never verified, unlike an OAuth 1.0 server, which refuses a request
         * whose signature does not match.
         */
        boolean signed() { return auth != null && auth.startsWith("OAuth "); }
    }

    static class Res {
        int code; String type; byte[] body;
        Res(int code, String type, String body) { this.code = code; this.type = type; this.body = body.getBytes(StandardCharsets.UTF_8); }
    }

    static Res json(Object o) { return new Res(200, "application/json", Json.write(o)); }
    static Res json(int code, Object o) { return new Res(code, "application/json", Json.write(o)); }
    static Res text(int code, String t) { return new Res(code, "text/plain", t); }
    static Res xml(int code, String t) { return new Res(code, "application/xml", t); }
    static Res err(int code, String msg) { return json(code, map("error", msg)); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) r.q.putIfAbsent(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
                else if (!kv.isEmpty()) r.q.putIfAbsent(kv, "");
            }
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                for (String kv : r.text().split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) r.q.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
                }
            }
            res = route(r);
        } catch (Exception e) {
            res = err(400, "bad request: " + e);
        }
        if (Boolean.getBoolean("standin.log")) System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.code);
        ex.getResponseHeaders().set("Content-Type", res.type + "; charset=utf-8");
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
    }

    static Matcher m(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    Res route(Req r) throws Exception {
        String p = r.path;
        Matcher m;
        // PubNub (both client generations)
        if (p.equals("/time/0")) return new Res(200, "application/json", "[" + tick() + "]");
        // The publish key, subscribe key, signature and callback segments are matched but ignored,
        // so any keys are accepted, unlike PubNub, which refuses unknown keys. Publish query
        // options such as store or meta are ignored too.
        if ((m = m(p, "/publish/[^/]*/[^/]*/[^/]*/([^/]+)/[^/]*/(.+)")) != null) return publish(dec(m.group(1)), dec(m.group(2)));
        if ((m = m(p, "/v2/subscribe/[^/]*/([^/]+)/[^/]*")) != null) return subscribe(dec(m.group(1)), r.q.getOrDefault("tt", "0"), r);
        if (p.startsWith("/v2/presence/")) return presence(p, r);
        // Reading back what was kept
        synchronized (this) {
            if (p.equals("/_sent")) return json(sent);
            if (p.equals("/_store")) return json(map("patients", patients, "appointments", appointments, "rooms", rooms,
                    "surveys", surveys, "documents", documents, "files", files, "kept", kept, "channels", channels));
            return rest(r, p.startsWith("/reg/") ? p.substring(4) : p);
        }
    }

    // ---- PubNub ----------------------------------------------------------------------------

    /** Time tokens: 17 digits (10 ns units), strictly increasing. */
    synchronized long tick() {
        lastTt = Math.max(lastTt + 1, System.currentTimeMillis() * 10000);
        return lastTt;
    }

    synchronized Res publish(String channel, String message) {
        long tt = tick();
        List<Map<String, Object>> l = channels.computeIfAbsent(channel, k -> new ArrayList<>());
        l.add(map("tt", tt, "channel", channel, "message", Json.parse(message)));
        if (l.size() > 100) l.remove(0);
        Matcher m = m(channel, "get_settings_.*_(.+)");
        Object msg = l.get(l.size() - 1).get("message");
        if (m != null && msg instanceof Map) { // the restriction the portal sets also shows in the patient profile
            Map<String, Object> pat = patient(s(((Map<?, ?>) msg).get("patient_id")));
            String st = s(((Map<?, ?>) msg).get("dstate"));
            if (pat != null && (st.equals("0") || st.equals("1"))) pat.put("force_cloud", st);
        }
        notifyAll();
        return new Res(200, "application/json", "[1,\"Sent\",\"" + tt + "\"]");
    }

    /** Both client generations (v3 3.7.10 too) long-poll /v2/subscribe with tt/tr and read the same envelope. */
    synchronized Res subscribe(String chans, String token, Req r) throws InterruptedException {
        List<String> names = Arrays.asList(chans.split(","));
        String uuid = r.p("uuid");
        // Subscribing adds the uuid to each channel's presence set, and only an explicit leave
        // removes it. There is no heartbeat timeout here, unlike PubNub, where a uuid that stops
        // polling drops out of presence after its heartbeat interval.
        for (String c : names) if (!uuid.isEmpty()) present.computeIfAbsent(c, k -> new LinkedHashSet<>()).add(uuid);
        long since = token.isEmpty() ? 0 : Long.parseLong(token);
        List<Map<String, Object>> found = new ArrayList<>();
        // Only the channels named in the path are read; the channel-group and filter-expr query
        // parameters are ignored, unlike PubNub, which applies them.
        long end = System.currentTimeMillis() + POLL_MS;
        if (since != 0) {
            while (true) {
                for (String c : names) for (Map<String, Object> e : channels.getOrDefault(c, Collections.emptyList()))
                    if ((Long) e.get("tt") > since) found.add(e);
                long left = end - System.currentTimeMillis();
                if (!found.isEmpty() || left <= 0) break;
                wait(left);
            }
            found.sort((a, b) -> Long.compare((Long) a.get("tt"), (Long) b.get("tt")));
        }
        long tt = since == 0 ? tick() : Math.max(since, lastTt);
        List<Object> ms = new ArrayList<>();
        for (Map<String, Object> e : found)
            ms.add(map("a", "1", "f", 0, "c", e.get("channel"), "b", e.get("channel"), "d", e.get("message"),
                    "k", r.path.split("/")[3], "p", map("t", e.get("tt"), "r", 1)));
        return json(map("t", map("t", String.valueOf(tt), "r", "1"), "m", ms));
    }

    synchronized Res presence(String p, Req r) {
        Matcher m = m(p, "/v2/presence/sub[-_]key/[^/]+/channel/([^/]+)(/.*)?");
        String uuid = r.p("uuid");
        if (m != null && m.group(2) != null && m.group(2).equals("/leave")) {
            for (String c : dec(m.group(1)).split(",")) present.getOrDefault(c, new LinkedHashSet<>()).remove(uuid);
        } else if (m != null && m.group(2) == null) { // here now
            Set<String> u = new LinkedHashSet<>();
            for (String c : dec(m.group(1)).split(",")) u.addAll(present.getOrDefault(c, Collections.emptySet()));
            // Several comma-separated channels are merged into one uuid set with one occupancy,
            // unlike PubNub, which reports a multi-channel here-now per channel.
            return json(map("status", 200, "message", "OK", "service", "Presence", "uuids", new ArrayList<>(u), "occupancy", u.size()));
        } else if (m != null && !uuid.isEmpty()) {
            // Any other suffix, such as heartbeat or a state call, only marks the uuid present.
            // State data sent with it is not stored, so it cannot be read back as it can from
            // PubNub.
            for (String c : dec(m.group(1)).split(",")) present.computeIfAbsent(c, k -> new LinkedHashSet<>()).add(uuid);
        }
        return json(map("status", 200, "message", "OK", "service", "Presence"));
    }

    // ---- REST -----------------------------------------------------------------------------

    Map<String, Object> patient(String mrOrEmail) {
        for (Map<String, Object> p : patients)
            if (s(p.get("mr_number")).equalsIgnoreCase(mrOrEmail) || s(p.get("email")).equalsIgnoreCase(mrOrEmail)) return p;
        return null;
    }

    Map<String, Object> doctor(String idOrEmail) {
        for (Map<String, Object> d : doctors)
            if (s(d.get("id")).equals(idOrEmail) || s(d.get("email")).equalsIgnoreCase(idOrEmail)) return d;
        return null;
    }

    static String account(Map<String, Object> p) {
        return s(p.get("email")).isEmpty() ? s(p.get("mr_number")) : s(p.get("email"));
    }

    String id() { return String.valueOf(++nextId); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    Map<String, Object> keep(String kind, Map<String, ?> data) {
        Map<String, Object> e = map("kind", kind, "id", id(), "at", LocalDateTime.now().toString());
        e.putAll(data);
        kept.add(e);
        return e;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> body(Req r) {
        Object o = Json.parse(r.text());
        if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) o;
    }

    Res rest(Req r, String p) throws Exception {
        Matcher m;
        // -- baseurl ("api/") and register_api: plain GETs, answered as the app parses them
        if (p.equals("/api/coupon/validate")) // the activation check: no access code is ever accepted here
            return json(map("Coupon", List.of(map("success", "0", "message", "Invalid Access Code"))));
        if (p.equals("/api/device/validate") || p.equals("/api/device/register"))
            return json(map("device", List.of(map("success", "0", "message", "Device not validated"))));
        if (p.equals("/api/user/login")) // activates the device like an access code: refused the same way
            return json(map("login", List.of(map("success", "0", "message", "Invalid username or password"))));
        if (p.equals("/api/patient/verify")) {
            boolean taken = patient(r.p("pid")) != null;
            return json(map("patient", List.of(r.p("pid").isEmpty() ? map("success", "0", "message", "pid is required")
                    : map("success", taken ? "0" : "1", "message", taken ? "Patient ID already exists" : "Patient ID available"))));
        }
        if (p.equals("/api/patient/register")) return registerPatient(r);
        if (p.equals("/api/patient/profile")) {
            Map<String, Object> pat = patient(r.p("pid"));
            if (pat == null) return json(map("profile", List.of(map("success", "0", "message", "Patient not found"))));
            return json(map("profile", List.of(map("success", "1", "details", map("mr_number", pat.get("mr_number"),
                    "name", pat.get("name_given"), "force_cloud", s(pat.getOrDefault("force_cloud", "0")))))));
        }
        if (p.equals("/api/sms/send")) {
            if (r.p("number").isEmpty() || r.p("message").isEmpty()) return json(map("status", "0", "message", "number and message are required"));
            sent.add(map("number", r.p("number"), "message", r.p("message"), "sender", r.p("sender"), "at", LocalDateTime.now().toString()));
            return json(map("status", "1", "message", "Message queued"));
        }
        if (p.equals("/api/sensor/register")) {
            if (r.p("mac").isEmpty()) return json(map("sensor", List.of(map("success", "0", "message", "mac is required"))));
            for (Map<String, Object> k : kept)
                if (k.get("kind").equals("sensor") && r.p("mac").equals(k.get("mac")) && r.p("pid").equals(k.get("pid")))
                    return json(map("sensor", List.of(map("success", "0", "message", "Sensor already registered"))));
            keep("sensor", r.q);
            return json(map("sensor", List.of(map("success", "1", "message", "Sensor registered"))));
        }
        if (p.equals("/cloud/location/update") || p.equals("/cloud/data/update")) {
            if (r.p("pid").isEmpty()) return err(400, "pid is required");
            return json(map("status", "1", "id", keep(p.contains("location") ? "location" : "reading", r.q).get("id")));
        }
        if (p.equals("/cloud/vitals/publish")) return json(map("status", "1", "id", keep("vitals", body(r)).get("id")));
        if (p.equals("/api/vitals/update") || p.equals("/api/ecg/upload")) {
            if (r.auth == null || r.auth.isEmpty()) return err(401, "Authorization required");
            Map<String, Object> b = body(r);
            if (p.endsWith("/ecg/upload")) return json(map("status", "1", "message", "ECG report recorded", "id", keep("ecg", b).get("id")));
            Map<String, String> f = new LinkedHashMap<>();
            Object fields = ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) b.get("data")).get("Models")).get("Model")).get("Field");
            for (Object o : (List<?>) fields) f.put(s(((Map<?, ?>) o).get("name")), s(((Map<?, ?>) o).get("text")));
            Map<String, Object> pat = patient(s(b.get("mrn")));
            Map<String, Object> d = document(pat == null ? "" : s(pat.get("record_id")), s(b.get("mrn")), f, Json.write(b));
            d.put("token", r.auth); // who sent it
            return json(map("Document", map("id", d.get("id"), "record_id", d.get("record_id"), "createdAt", d.get("createdAt"))));
        }
        if (p.equals("/epi/pdf/upload")) {
            if (!r.signed()) return err(403, "Permission Denied: OAuth signature required");
            byte[][] part = multipart(r, "pdf");
            if (part == null) return err(400, "multipart part \"pdf\" is required");
            String name = id() + "_" + new String(part[0], StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(dir.resolve(name), part[1]);
            files.add(map("filename", name, "size", part[1].length, "path", dir.resolve(name).toString()));
            return json(map("pdf", List.of(map("success", "1", "filename", name))));
        }
        // -- everything below is OAuth 1.0 signed (regbaseurl and digitalAddress)
        boolean known = p.startsWith("/oauth/") || p.startsWith("/accounts/") || p.startsWith("/records/") || p.startsWith("/helyxonapi/");
        if (!known) return err(404, "no such endpoint: " + r.method + " " + r.path);
        if (!r.signed()) return text(403, "Permission Denied: OAuth signature required");
        if (p.equals("/oauth/internal/session_create")) return session(r);
        if (p.equals("/helyxonapi/cloud/cal.php"))
            return json(List.of(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"))));
        if ((m = m(p, "/records/([^/]+)/documents/(new)?")) != null) {
            String rid = dec(m.group(1)), x = r.text();
            Map<String, Object> pat = null;
            for (Map<String, Object> q : patients) if (s(q.get("record_id")).equals(rid)) pat = q;
            if (pat == null) return xml(404, "<error>Record " + rid + " not found</error>");
            if (x.isBlank()) return xml(400, "<error>empty document</error>");
            Map<String, String> f = new LinkedHashMap<>();
            Matcher fm = Pattern.compile("<Field name=\"([^\"]+)\"\\s*(?:/>|>([^<]*)</Field>)").matcher(x);
            while (fm.find()) f.put(fm.group(1), fm.group(2) == null ? "" : fm.group(2).trim());
            Map<String, Object> d = document(rid, s(pat.get("mr_number")), f, x);
            return xml(200, "<Document id=\"" + d.get("id") + "\" record_id=\"" + rid + "\" size=\"" + x.length()
                    + "\"><createdAt>" + d.get("createdAt") + "</createdAt></Document>");
        }
        if ((m = m(p, "/accounts/([^/]+)(/.*)")) == null) return err(404, "no such endpoint: " + r.path);
        String acct = dec(m.group(1)), rest = m.group(2);
        Map<String, Object> pat = patient(acct);
        if (rest.equals("/patient/phone/validate")) {
            String phone = r.p("phone").replaceAll("\\D", "");
            if (phone.isEmpty()) return err(400, "phone is required");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : patients) {
                String tel = s(q.get("father_tel_number")).replaceAll("\\D", "");
                if (!tel.isEmpty() && (tel.endsWith(phone) || phone.endsWith(tel))) out.add(patientJson(q));
            }
            return json(out);
        }
        if (rest.equals("/appointment/appointment/doctor/get/status/")) {
            for (Map<String, Object> a : appointments)
                if (s(a.get("id")).equals(r.p("a_id")))
                    return json(List.of(map("status", s(a.get("status")), "allow_status", s(a.getOrDefault("allow_status", "0")))));
            return json(List.of());
        }
        if (rest.equals("/appointment/appointment/doctor/wallet/status/")) { // never paid here
            Map<String, Object> d = doctor(r.p("doctor_id"));
            return json(map("force_wallet", true, "charge", d == null ? "0" : s(d.getOrDefault("fee", "0"))));
        }
        if (pat == null) return err(404, "account " + acct + " not found");
        if (rest.equals("/records/")) // a patient has one record
            return xml(200, "<Records><Record id=\"" + esc(s(pat.get("record_id"))) + "\" label=\"" + esc(s(pat.get("name_given")))
                    + "\" accountId=\"" + esc(account(pat)) + "\"/></Records>");
        if (rest.equals("/appointment/getcalender/v2/patient/")) return calendar(r);
        if (rest.equals("/voicecall/ivital/book/emergency/videocall/")) {
            Map<String, Object> b = body(r);
            if (s(b.get("doctor_id")).isEmpty() || doctor(s(b.get("doctor_id"))) == null)
                return json(map("status", "0", "message", "Unknown doctor"));
            Map<String, Object> a = map("id", id(), "mr_number", pat.get("mr_number"), "type", s(b.getOrDefault("appt_type", "video_call")),
                    "status", "confirmed", "allow_status", "0", "with_doctor_id", s(b.get("doctor_id")), "access_code", s(b.get("access_code")),
                    "slot", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            a.put("token", String.valueOf(appointments.size() + 1));
            appointments.add(a);
            return json(map("status", "1", "message", "Video call appointment booked (id " + a.get("id") + ")"));
        }
        if (rest.equals("/voicecall/ivital/p2p/videocall/status/")) {
            Map<String, Object> b = body(r), room = room(acct, s(b.get("doctor_id")), s(b.get("doctor_email")), null);
            if (room == null) return json(map("success", "0", "message", "No video call found"));
            return json(map("success", "1", "details", map("room_status", s(room.get("room_status")), "room_name", room.get("room_name"), "room_sid", room.get("room_sid"))));
        }
        if (rest.equals("/doctor/create/lab/report")) {
            Map<String, Object> b = body(r);
            Object rep = b.get("report");
            if (!(rep instanceof List) || ((List<?>) rep).isEmpty()) return err(400, "report ids are required");
            for (Object f : (List<?>) rep) {
                boolean have = false;
                for (Map<String, Object> x : files) have |= x.get("filename").equals(s(f));
                if (!have) return err(400, "unknown report file " + f);
            }
            b.put("account", acct);
            return json(map("status", "1", "message", "Lab report created", "lab_report_id", keep("labreport", b).get("id")));
        }
        if (rest.equals("/voicecall/video/doctor/available/")) {
            Map<String, Object> b = body(r);
            if (s(b.get("doctor_id")).isEmpty() && s(b.get("demail")).isEmpty()) return err(400, "doctor_id is required");
            Map<String, Object> d = doctor(s(b.get("doctor_id")).isEmpty() ? s(b.get("demail")) : s(b.get("doctor_id")));
            if (d == null) return json(map("mh", map("success", "0", "message", "Doctor not available")));
            keep("callrequest", b);
            if (!s(b.get("channel")).isEmpty()) publish(s(b.get("channel")), Json.write(b)); // the doctor hears of the call
            return json(map("mh", map("success", "10", "message", "Doctor available")));
        }
        if (rest.equals("/voicecall/mobile/video/token/") || rest.equals("/voicecall/ivital/token/peer/") || rest.equals("/voicecall/video/rejoin/room/")) {
            Map<String, Object> b = body(r);
            Map<String, Object> d = doctor(s(b.get("doctor_id")).isEmpty() ? s(b.get("doctor_email")) : s(b.get("doctor_id")));
            if (d == null) return json(map("success", "0", "message", "Unknown doctor"));
            Map<String, Object> room = room(acct, s(d.get("id")), s(d.get("email")), rest.contains("rejoin") ? s(b.get("s_id")) : null);
            if (rest.contains("/mobile/")) { // a room for this appointment
                room = map("account", acct, "doctor_id", s(d.get("id")), "doctor_email", s(d.get("email")), "a_id", s(b.get("a_id")),
                        "room_name", "room_" + hex(6), "room_sid", "RM" + hex(16), "room_status", "1");
                rooms.add(room);
            } else if (room == null || (rest.contains("/peer/") && !s(room.get("room_status")).equals("0")))
                return json(map("success", "0", "message", "No open video call"));
            room.put("room_status", "1");
            return json(map("success", "1", "room_name", room.get("room_name"), "access_token", "AT" + hex(16), "s_id", room.get("room_sid")));
        }
        if (rest.equals("/voicecall/video/end/call/")) {
            Map<String, Object> b = body(r), room = room(acct, s(b.get("doctor_id")), s(b.get("doctor_email")), s(b.get("s_id")));
            if (room == null) return json(map("success", "0", "message", "No such call"));
            room.put("room_status", "2");
            return json(map("success", "1", "message", "Call ended"));
        }
        if (rest.startsWith("/survey/") || rest.startsWith("/doctor/get/helvital/survey/")) return survey(r, rest, pat);
        return err(404, "no such endpoint: " + r.method + " " + r.path);
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    Map<String, Object> patientJson(Map<String, Object> q) {
        return map("name_given", q.get("name_given"), "mr_number", q.get("mr_number"), "bday", q.get("bday"), "gender", q.get("gender"),
                "record_id", q.get("record_id"), "account_id", account(q), "father_tel_number", q.get("father_tel_number"),
                "email", q.get("email"), "doctor_email", q.get("doctor_email"));
    }

    Res registerPatient(Req r) {
        String pid = r.p("pid");
        if (pid.isEmpty() || r.p("pname").isEmpty()) return json(map("patient", List.of(map("success", "0", "message", "pid and pname are required"))));
        Map<String, Object> pat = patient(pid);
        boolean isNew = pat == null;
        if (isNew) { pat = map("mr_number", pid, "record_id", id(), "force_cloud", "0"); patients.add(pat); }
        String dob = r.p("pdob");
        if (dob.matches("-?\\d+")) dob = LocalDate.ofEpochDay(Math.floorDiv(Long.parseLong(dob), 86400)).toString(); // epoch seconds
        else if (dob.matches("\\d\\d-\\d\\d-\\d{4}")) dob = dob.substring(6) + "-" + dob.substring(3, 5) + "-" + dob.substring(0, 2);
        pat.put("name_given", r.p("pname"));
        pat.put("bday", dob);
        pat.put("gender", r.p("psex").equals("1") || r.p("psex").equalsIgnoreCase("female") ? "female" : "male");
        for (String[] k : new String[][]{{"phone", "father_tel_number"}, {"email", "email"}, {"demail", "doctor_email"}, {"caretaker", "caretaker"}, {"puhid", "uhid"}, {"dcode", "code"}, {"did", "device"}})
            if (!r.p(k[0]).isEmpty() || !pat.containsKey(k[1])) pat.put(k[1], r.p(k[0]));
        if (s(pat.get("doctor_email")).isEmpty() && !doctors.isEmpty()) pat.put("doctor_email", doctors.get(0).get("email"));
        return json(map("patient", List.of(map("success", "1", "message", isNew ? "Patient registered" : "Patient updated"))));
    }

    Res session(Req r) {
        String user = r.p("username"), pw = r.p("password");
        if (user.isEmpty() || pw.isEmpty()) return text(400, "error");
        Map<String, Object> pat = patient(user);
        if (pat == null) return text(400, "Invalid Username | please input correct username");
        if (!pw.equals(s(pat.get("bday")).replace("-", ""))) return text(400, "Invalid password | please input correct password");
        String t = hex(10), sec = hex(10);
        sessions.add(map("token", t, "secret", sec, "account", account(pat)));
        return new Res(200, "application/x-www-form-urlencoded", "oauth_token=" + t + "&oauth_token_secret=" + sec
                + "&account_id=" + URLEncoder.encode(account(pat), StandardCharsets.UTF_8));
    }

    Map<String, Object> room(String acct, String doctorId, String doctorEmail, String sid) {
        Map<String, Object> found = null;
        for (Map<String, Object> x : rooms)
            if (s(x.get("account")).equalsIgnoreCase(acct) && (sid != null ? s(x.get("room_sid")).equals(sid)
                    : s(x.get("doctor_id")).equals(doctorId) || s(x.get("doctor_email")).equalsIgnoreCase(doctorEmail))
                    && (found == null || !s(found.get("room_status")).equals("0") || s(x.get("room_status")).equals("0"))) found = x;
        return found; // the latest open room (status "0") first, else the latest one
    }

    static List<String> bracketList(String v) {
        List<String> l = new ArrayList<>();
        for (String x : v.replace("[", "").replace("]", "").split(",")) if (!x.isBlank()) l.add(x.trim());
        return l;
    }

    Res calendar(Req r) {
        String from = r.p("from_date"), to = r.p("to_date");
        List<String> types = bracketList(r.p("appt_type"));
        List<Object> out = new ArrayList<>();
        for (String mr : bracketList(r.p("mr_number"))) {
            if (patient(mr) == null) continue;
            List<Object> det = new ArrayList<>();
            for (Map<String, Object> a : appointments) {
                String day = s(a.get("slot")).substring(0, 10);
                if (s(a.get("mr_number")).equalsIgnoreCase(mr) && (types.isEmpty() || types.contains(s(a.get("type"))))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0))
                    det.add(map("id", s(a.get("id")), "status", a.get("status"), "token", s(a.get("token")), "slot", a.get("slot"),
                            "with_doctor_id", s(a.get("with_doctor_id")), "type", a.get("type")));
            }
            out.add(map("mr_number", mr, "details", det));
        }
        return json(out);
    }

    Map<String, Object> document(String rid, String mrn, Map<String, String> fields, String raw) {
        Map<String, Object> d = map("id", id(), "record_id", rid, "mrn", mrn, "fields", fields, "raw", raw,
                "createdAt", LocalDateTime.now(ZoneOffset.UTC).withNano(0) + "Z");
        documents.add(d);
        return d;
    }

    // ---- survey ---------------------------------------------------------------------------

    int weight(String no) {
        for (Map<String, Object> x : symptoms) if (s(x.get("no")).equals(no)) return Integer.parseInt(s(x.get("w")));
        return 0;
    }

    List<Map<String, Object>> answers(String acct, String day) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : surveys) if (s(a.get("account")).equalsIgnoreCase(acct) && (day == null || a.get("date").equals(day))) l.add(a);
        return l;
    }

    @SuppressWarnings("unchecked")
    Res survey(Req r, String rest, Map<String, Object> pat) {
        String acct = account(pat);
        switch (rest) {
            case "/survey/get/survey/dailyupdate/":
                return json(map("status", answers(acct, r.p("date")).isEmpty() ? "0" : "1"));
            case "/survey/get/surveysymptoms/":
                return json(symptoms);
            case "/survey/get/patient/startdate/": {
                String first = null;
                for (Map<String, Object> a : answers(acct, null)) if (first == null || s(a.get("date")).compareTo(first) < 0) first = s(a.get("date"));
                if (first == null) return json(map("message", "No survey found"));
                LocalDate from = r.p("from_date").isEmpty() ? LocalDate.now() : LocalDate.parse(r.p("from_date"));
                return json(map("date", List.of(map("start_date", first, "14days_ago", from.minusDays(13).toString()))));
            }
            case "/survey/get/patientsurvey/bydate/": {
                TreeMap<String, List<Object>> byDay = new TreeMap<>();
                for (Map<String, Object> a : answers(acct, null)) {
                    String d = s(a.get("date"));
                    if (d.compareTo(r.p("from_date")) >= 0 && (r.p("to_date").isEmpty() || d.compareTo(r.p("to_date")) <= 0))
                        byDay.computeIfAbsent(d, k -> new ArrayList<>()).add(map("id", a.get("id"), "symptom_no", a.get("symptom_no"),
                                "symptom_scale", s(a.get("symptom_no")).substring(4), "Weightage", String.valueOf(weight(s(a.get("symptom_no")))), "date", d));
                }
                List<Object> out = new ArrayList<>();
                byDay.forEach((d, l) -> out.add(map("date", map("date", d), "data", l)));
                return json(map("other_data", out));
            }
            case "/survey/get/patient_weightage/": {
                List<Map<String, Object>> l = answers(acct, r.p("date"));
                if (l.isEmpty()) return json(List.of());
                Map<String, Integer> max = new LinkedHashMap<>();
                for (Map<String, Object> x : symptoms) max.merge(s(x.get("no")).substring(0, 4), Integer.parseInt(s(x.get("w"))), Math::max);
                int total = 0, got = 0;
                for (int v : max.values()) total += v;
                for (Map<String, Object> a : l) got += weight(s(a.get("symptom_no")));
                return json(List.of(map("date", r.p("date"), "total_weightage", String.format(java.util.Locale.ROOT, "%.1f", total == 0 ? 0.0 : got * 100.0 / total))));
            }
            case "/survey/add/survey/daily/symptoms/":
            case "/survey/update/survey/daily/symptoms/": {
                Map<String, Object> b = body(r);
                String day = s(b.get("date"));
                if (day.isEmpty() || !(b.get("symptom_no") instanceof List)) return json(map("error", "date and symptom_no are required"));
                List<Object> nos = (List<Object>) b.get("symptom_no");
                List<Object> ids = b.get("symptom_id") instanceof List ? (List<Object>) b.get("symptom_id") : List.of();
                boolean add = rest.contains("/add/");
                if (add && !answers(acct, day).isEmpty()) return json(map("error", "survey already exists for " + day));
                for (int i = 0; i < nos.size(); i++) {
                    Map<String, Object> hit = null;
                    for (Map<String, Object> a : answers(acct, day)) if (i < ids.size() && s(a.get("id")).equals(s(ids.get(i)))) hit = a;
                    if (hit == null) surveys.add(hit = map("id", id(), "account", acct, "date", day));
                    hit.put("symptom_no", s(nos.get(i)));
                    hit.put("doctor_email", s(b.get("doctor_email")));
                    hit.put("latitude", s(b.get("latitude")));
                    hit.put("longitude", s(b.get("longitude")));
                }
                return json(map("message", add ? "survey created" : "data updated"));
            }
            default: { // /doctor/get/helvital/survey/: the vitals of the patient's documents, one entry per day
                TreeMap<String, List<Object>> byDay = new TreeMap<>();
                for (Map<String, Object> d : documents) {
                    Map<String, String> f = (Map<String, String>) d.get("fields");
                    String day = f.getOrDefault("date", "").length() >= 10 ? f.get("date").substring(0, 10) : s(d.get("createdAt")).substring(0, 10);
                    boolean mine = s(d.get("mrn")).equalsIgnoreCase(s(pat.get("mr_number"))) || s(d.get("record_id")).equals(s(pat.get("record_id")));
                    if (mine && day.compareTo(r.p("from_date")) >= 0 && (r.p("to_date").isEmpty() || day.compareTo(r.p("to_date")) <= 0))
                        byDay.computeIfAbsent(day, k -> new ArrayList<>()).add(map("temperature", blank(f.get("temperature")),
                                "spo2", blank(f.get("oxygen_saturation")), "respiratory_rate", blank(f.get("respiratory_rate")), "heart_rate", blank(f.get("heart_rate"))));
                }
                List<Object> out = new ArrayList<>();
                byDay.forEach((d, l) -> out.add(map("date", map("date", d), "data", l)));
                return json(out);
            }
        }
    }

    static Object blank(String v) {
        return v == null || v.isBlank() ? null : v;
    }

    /** The named part of a multipart/form-data body: {file name, content}, or null. */
    static byte[][] multipart(Req r, String name) {
        Matcher b = r.contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (b == null || !b.find()) return null;
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").matcher(head);
            if (!n.find() || !n.group(1).equals(name)) continue;
            String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return new byte[][]{(n.group(2) == null ? name : n.group(2)).getBytes(StandardCharsets.ISO_8859_1), content.getBytes(StandardCharsets.ISO_8859_1)};
        }
        return null;
    }

    // ---- a small JSON reader/writer (objects as LinkedHashMap, arrays as ArrayList, numbers as BigDecimal)

    static class Json {
        static Object parse(String s) {
            int[] i = {0};
            Object v = value(s, i);
            ws(s, i);
            if (i[0] != s.length()) throw new IllegalArgumentException("trailing text in JSON at " + i[0]);
            return v;
        }

        static void ws(String s, int[] i) {
            while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        }

        static Object value(String s, int[] i) {
            ws(s, i);
            char c = s.charAt(i[0]);
            if (c == '{' || c == '[') {
                boolean obj = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i[0]++;
                ws(s, i);
                if (s.charAt(i[0]) == (obj ? '}' : ']')) { i[0]++; return obj ? m : l; }
                while (true) {
                    if (obj) {
                        ws(s, i);
                        String k = (String) value(s, i);
                        ws(s, i);
                        if (s.charAt(i[0]++) != ':') throw new IllegalArgumentException("':' expected at " + i[0]);
                        m.put(k, value(s, i));
                    } else l.add(value(s, i));
                    ws(s, i);
                    char e = s.charAt(i[0]++);
                    if (e == (obj ? '}' : ']')) return obj ? m : l;
                    if (e != ',') throw new IllegalArgumentException("',' expected at " + i[0]);
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
                    char x = s.charAt(i[0]);
                    if (x != '\\') { b.append(x); continue; }
                    x = s.charAt(++i[0]);
                    if (x == 'u') { b.append((char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16)); i[0] += 4; }
                    else b.append("bfnrt".indexOf(x) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(x)) : x);
                }
                i[0]++;
                return b.toString();
            }
            int st = i[0];
            while (i[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
            String t = s.substring(st, i[0]);
            return t.equals("null") ? null : t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : new BigDecimal(t);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        static void write(Object o, StringBuilder b) {
            if (o == null) b.append("null");
            else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int i = 0; i < ((List<?>) o).size(); i++) { if (i > 0) b.append(','); write(((List<?>) o).get(i), b); }
                b.append(']');
            } else if (o instanceof BigDecimal) b.append(((BigDecimal) o).toPlainString());
            else if (o instanceof Number || o instanceof Boolean) b.append(o);
            else {
                b.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
