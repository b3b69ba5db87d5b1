// Local replacement of the TPAAS API server, the update server, the private-server list and the
// speed-test download (no such server can be had here). A plain JDK HTTP server on this machine only,
// keeping its data in memory, seeded from tpaas-data.json beside it.
// Start: java stubs/server/tpaas/TpaasServer.java [port]   (default port 18080)
package tpaas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class TpaasServer {
    public static final int DEFAULT_PORT = 18080;
    static final String DATA = "stubs/server/tpaas/tpaas-data.json";

    private final HttpServer http;
    private final String domain;
    private final Map<String, Object> seed;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> departments;
    private final List<Map<String, Object>> vmrs;
    private final Map<String, List<Map<String, Object>>> contacts = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> groups = new HashMap<>();
    private final List<Map<String, Object>> meetings = new ArrayList<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 100;

    public static void main(String[] args) throws IOException {
        TpaasServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, Paths.get(DATA));
        System.out.println("TPAAS replacement listening on http://127.0.0.1:" + server.port());
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static TpaasServer start(int port, Path data) throws IOException {
        TpaasServer server = new TpaasServer(port, data);
        server.http.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private TpaasServer(int port, Path data) throws IOException {
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        domain = (String) seed.get("domain");
        users = list(seed.get("users"));
        departments = list(seed.get("departments"));
        vmrs = list(seed.get("vmrs"));
        for (Map<String, Object> v : vmrs) {
            v.put("address", v.get("number") + "@" + domain);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("contacts")).entrySet()) {
            for (Map<String, Object> c : list(e.getValue())) {
                c.put("id", newId("c"));
                contactsOf(e.getKey()).add(c);
            }
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("groups")).entrySet()) {
            for (Map<String, Object> g : list(e.getValue())) {
                List<Object> members = new ArrayList<>();
                for (Object account : (List<Object>) g.remove("members")) {
                    members.add(person(user((String) account), false));
                }
                g.put("userContacts", members);
                g.put("id", newId("g"));
                g.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                groupsOf(e.getKey()).add(g);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Unauthorized extends Exception {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, query, body, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (Unauthorized e) {
            reply = json(401, envelope(false, "session expired, please log in again", null));
        } catch (RuntimeException e) {
            reply = json(200, envelope(false, "bad request: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> envelope(boolean success, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Reply ok(Object data) {
        return json(200, envelope(true, "ok", data));
    }

    private static Reply fail(String msg) {
        return json(200, envelope(false, msg, null));
    }

    private static Reply status(int code, String msg) {
        return json(code, envelope(false, msg, null));
    }

    private Reply route(String method, String path, Map<String, String> q, String body, String base) throws Unauthorized {
        String[] p = path.split("/");
        String seg1 = p.length > 2 ? p[2] : "";
        switch (p.length > 1 ? p[1] : "") {
        case "privateservers":
            return privateServers(base);
        case "update":
            // Any update path but version.json serves 4096 random bytes, not an installable APK,
            // though updateVersion names SipPhone.apk.
            return "version.json".equals(seg1) ? updateVersion(base) : download(4096);
        case "download":
            return download(q.containsKey("size") ? Integer.parseInt(q.get("size")) : 4 << 20);
        case "api":
            break;
        default:
            return status(404, "not found");
        }
        if ("login".equals(seg1)) {
            return login(body);
        }
        if ("resetpassword".equals(seg1)) {
            return resetPassword(decode(p[3]));
        }
        Map<String, Object> user = sessions.get(q.get("sid"));
        if (user == null) {
            throw new Unauthorized();
        }
        String account = (String) user.get("account");
        String seg2 = p.length > 3 ? p[3] : "";
        switch (seg1) {
        case "keepsession":
            return ok(null);
        case "user":
            return "password".equals(seg2) ? changePassword(user, body) : userInfo(method, user, body);
        case "contacts":
            return contacts(seg2, account, q);
        case "contact":
            return contact(method, account, q, body);
        case "groups":
            return ok(groupsOf(account));
        case "group":
            return group(method, account, p, q, body);
        case "departments":
            return departments(q.getOrDefault("parent", ""));
        case "department":
            return ok(departmentPeople(q.get("id")));
        case "meetings":
            return meetings(seg2, account, body);
        case "meeting":
            return meeting(method, user, p, body);
        case "vmrs":
            return "free".equals(seg2) ? freeVmrs(body) : ok(vmrs);
        default:
            return status(404, "not found");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> user(String login) {
        String account = login.startsWith("sip:") ? login.substring(4) : login;
        if (account.endsWith("@" + domain)) {
            account = account.substring(0, account.length() - domain.length() - 1);
        }
        for (Map<String, Object> u : users) {
            if (((String) u.get("account")).equalsIgnoreCase(account)) {
                return u;
            }
        }
        return null;
    }

    private String address(Map<String, Object> u) {
        return u.get("account") + "@" + domain;
    }

    private Reply login(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> u = user(form.getOrDefault("username", ""));
        if (u == null || !u.get("password").equals(form.get("password"))) {
            return fail("wrong user name or password");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return ok(Map.of("JSESSIONID", sid));
    }

    private Reply resetPassword(String login) {
        Map<String, Object> u = user(login);
        if (u == null) {
            return fail("no such account");
        }
        String password = String.format("%06d", random.nextInt(1000000));
        u.put("password", password);
        // The new password is only printed to standard output; no mail is sent, though the reply
        // says so.
        System.out.println("mail to " + u.get("email") + ": the new password of " + u.get("account") + " is " + password);
        return json(200, envelope(true, "a new password was sent to " + u.get("email"), null));
    }

    private Reply changePassword(Map<String, Object> u, String body) {
        Map<String, Object> req = Json.object(body);
        if (!u.get("password").equals(req.get("oldPassword"))) {
            return status(400, "wrong old password");
        }
        String password = (String) req.get("password");
        if (password == null || password.isEmpty()) {
            return fail("the new password is empty");
        }
        u.put("password", password);
        return json(200, envelope(true, "password changed", null));
    }

    private Reply userInfo(String method, Map<String, Object> u, String body) {
        if ("PUT".equals(method)) {
            Map<String, Object> req = Json.object(body);
            for (String key : new String[] {"name", "cellphone", "email"}) {
                if (req.get(key) != null) {
                    u.put(key, req.get(key));
                }
            }
            return ok(null);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", u.get("id"));
        info.put("name", u.get("name"));
        info.put("userName", address(u));
        info.put("cellphone", u.get("cellphone"));
        info.put("email", u.get("email"));
        return ok(info);
    }

    // ---------------------------------------------------------------- contacts and groups

    private List<Map<String, Object>> contactsOf(String account) {
        return contacts.computeIfAbsent(account.toLowerCase(), k -> new ArrayList<>());
    }

    private List<Map<String, Object>> groupsOf(String account) {
        return groups.computeIfAbsent(account.toLowerCase(), k -> new ArrayList<>());
    }

    /** A person of the directory as the client reads it. */
    private Map<String, Object> person(Map<String, Object> u, boolean withStatus) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", u.get("name"));
        c.put("address", address(u));
        c.put("cellphone", u.get("cellphone"));
        c.put("email", u.get("email"));
        c.put("type", "U");
        if (withStatus) {
            c.put("status", sessions.containsValue(u) ? "online" : "offline");
        }
        return c;
    }

    private Reply contacts(String what, String account, Map<String, String> q) {
        switch (what) {
        case "all":
            List<Object> tenant = new ArrayList<>();
            for (Map<String, Object> u : users) {
                tenant.add(person(u, false));
            }
            return ok(Map.of("tenantContacts", tenant, "personalContacts", contactsOf(account)));
        case "version":
            return ok(Map.of("personalContantsVersion", String.valueOf(contactsOf(account).hashCode())));
        case "search":
            return ok(search(account, q.getOrDefault("q", "").trim().toLowerCase()));
        case "status":
            List<Object> status = new ArrayList<>();
            for (Map<String, Object> u : users) {
                status.add(person(u, true));
            }
            for (Map<String, Object> c : contactsOf(account)) {
                Map<String, Object> u = user((String) c.get("address"));
                if (u == null) {
                    status.add(Map.of("name", c.get("name"), "address", c.get("address"), "status", "offline"));
                }
            }
            return ok(status);
        default:
            return ok(contactsOf(account));
        }
    }

    /** Name, address or word initials containing the keyword, among the directory and the user's contacts. */
    private List<Object> search(String account, String keyword) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> u : users) {
            all.add(person(u, false));
        }
        all.addAll(contactsOf(account));
        List<Object> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> c : all) {
            String name = String.valueOf(c.get("name")).toLowerCase();
            String addr = String.valueOf(c.get("address")).toLowerCase();
            StringBuilder initials = new StringBuilder();
            for (String word : name.split("\\s+")) {
                if (!word.isEmpty()) {
                    initials.append(word.charAt(0));
                }
            }
            boolean match = keyword.isEmpty() || name.contains(keyword) || addr.contains(keyword)
                    || initials.toString().contains(keyword) || keyword.equals("sip:" + addr);
            if (match && !seen.contains(addr)) {
                seen.add(addr);
                found.add(Map.of("name", c.get("name"), "address", c.get("address"), "type", String.valueOf(c.get("type"))));
            }
        }
        return found;
    }

    private Reply contact(String method, String account, Map<String, String> q, String body) {
        List<Map<String, Object>> mine = contactsOf(account);
        if ("DELETE".equals(method)) {
            return mine.removeIf(c -> c.get("id").equals(q.get("id"))) ? ok(null) : fail("no such contact");
        }
        Map<String, Object> req = Json.object(body);
        String address = (String) req.get("address");
        String name = (String) req.get("name");
        if (address == null || address.isEmpty() || name == null || name.isEmpty()) {
            return fail("name and address are required");
        }
        Map<String, Object> target = null;
        for (Map<String, Object> c : mine) {
            if (c.get("id").equals(req.get("id"))) {
                target = c;
            } else if (((String) c.get("address")).equalsIgnoreCase(address)) {
                return status(400, "the address is used by another contact");
            }
        }
        if ("PUT".equals(method)) {
            if (target == null) {
                return fail("no such contact");
            }
        } else {
            target = new LinkedHashMap<>();
            target.put("id", newId("c"));
            target.put("type", req.getOrDefault("type", "U"));
            mine.add(target);
        }
        for (String key : new String[] {"name", "address", "cellphone", "email"}) {
            target.put(key, req.getOrDefault(key, ""));
        }
        return ok(Map.of("id", target.get("id")));
    }

    private Reply group(String method, String account, String[] p, Map<String, String> q, String body) {
        List<Map<String, Object>> mine = groupsOf(account);
        if (p.length > 5 && "member".equals(p[4])) {
            Map<String, Object> g = find(mine, p[3]);
            String member = decode(p[5]);
            if (g == null || !list(g.get("userContacts")).removeIf(m -> ((String) m.get("address")).equalsIgnoreCase(member))) {
                return fail("no such member");
            }
            return ok(null);
        }
        if ("DELETE".equals(method)) {
            return mine.removeIf(g -> g.get("id").equals(q.get("id"))) ? ok(null) : fail("no such group");
        }
        Map<String, Object> req = Json.object(body);
        String name = (String) req.get("name");
        if (name == null || name.trim().isEmpty()) {
            return fail("the group name is required");
        }
        Map<String, Object> g;
        if ("PUT".equals(method)) {
            g = find(mine, q.get("id"));
            if (g == null) {
                return fail("no such group");
            }
        } else {
            g = new LinkedHashMap<>();
            g.put("id", newId("g"));
            g.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
            mine.add(g);
        }
        g.put("name", name);
        g.put("description", req.getOrDefault("description", ""));
        List<Object> members = new ArrayList<>();
        for (Map<String, Object> m : list(req.getOrDefault("userContacts", new ArrayList<>()))) {
            Map<String, Object> u = user(String.valueOf(m.get("address")));
            Map<String, Object> member = u != null ? person(u, false) : new LinkedHashMap<>(m);
            member.putIfAbsent("cellphone", "");
            member.putIfAbsent("email", "");
            members.add(member);
        }
        g.put("userContacts", members);
        return ok(Map.of("id", g.get("id")));
    }

    private List<Map<String, Object>> subDepartments(String parent) {
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Map<String, Object> d : departments) {
            if (parent.equals(d.get("parent"))) {
                subs.add(d);
            }
        }
        return subs;
    }

    /** Everyone in the department and its sub-departments. */
    private List<Object> departmentPeople(String id) {
        List<Object> people = new ArrayList<>();
        Map<String, Object> d = find(departments, id);
        if (d != null) {
            for (Object account : (List<?>) d.get("members")) {
                people.add(person(user((String) account), false));
            }
            for (Map<String, Object> sub : subDepartments(id)) {
                people.addAll(departmentPeople((String) sub.get("id")));
            }
        }
        return people;
    }

    private Reply departments(String parent) {
        Map<String, Object> d = parent.isEmpty() ? subDepartments("").get(0) : find(departments, parent);
        if (d == null) {
            return fail("no such department");
        }
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> sub : subDepartments((String) d.get("id"))) {
            subs.add(Map.of("id", sub.get("id"), "name", sub.get("name"),
                    "contactCount", departmentPeople((String) sub.get("id")).size()));
        }
        List<Object> direct = new ArrayList<>();
        for (Object account : (List<?>) d.get("members")) {
            direct.add(person(user((String) account), false));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", d.get("name"));
        data.put("contactCount", departmentPeople((String) d.get("id")).size());
        data.put("subDepartments", subs);
        data.put("userContacts", direct);
        return ok(data);
    }

    // ---------------------------------------------------------------- meetings

    /** ready until its start, going until start + duration or until ended; end and cancel stay. */
    private String status(Map<String, Object> m) {
        String s = (String) m.get("status");
        if ("end".equals(s) || "cancel".equals(s)) {
            return s;
        }
        long now = System.currentTimeMillis();
        long start = ((Number) m.get("startTime")).longValue();
        if (now < start) {
            return "ready";
        }
        if (now >= start + minutes(m) * 60000L) {
            m.put("status", "end");
            m.put("endTime", start + minutes(m) * 60000L);
            return "end";
        }
        return "going";
    }

    private static long minutes(Map<String, Object> m) {
        return ((Number) m.get("duration")).longValue();
    }

    private Map<String, Object> vmr(String number) {
        for (Map<String, Object> v : vmrs) {
            if (v.get("number").equals(number)) {
                return v;
            }
        }
        return null;
    }

    private Map<String, Object> meetingJson(Map<String, Object> m) {
        Map<String, Object> j = new LinkedHashMap<>();
        Map<String, Object> creator = user((String) m.get("creator"));
        Map<String, Object> v = new LinkedHashMap<>(vmr((String) m.get("vmr")));
        v.put("pin", m.get("pin"));
        j.put("id", m.get("id"));
        j.put("title", m.get("title"));
        j.put("createUser", Map.of("name", creator.get("name"), "userName", address(creator)));
        j.put("vmr", v);
        j.put("status", status(m));
        j.put("duration", m.get("duration"));
        j.put("mcpin", m.get("mcpin"));
        j.put("host", m.get("host"));
        j.put("participants", m.get("participants"));
        j.put("startTime", m.get("startTime"));
        if (m.get("endTime") != null) {
            j.put("endTime", m.get("endTime"));
        }
        return j;
    }

    private boolean canSee(String account, Map<String, Object> m) {
        if (account.equalsIgnoreCase((String) m.get("creator"))) {
            return true;
        }
        for (Map<String, Object> p : list(m.get("participants"))) {
            if (((String) p.get("address")).equalsIgnoreCase(account + "@" + domain)) {
                return true;
            }
        }
        return false;
    }

    private Reply meetings(String which, String account, String body) {
        List<Object> going = new ArrayList<>();
        List<Object> ready = new ArrayList<>();
        List<Map<String, Object>> ended = new ArrayList<>();
        for (Map<String, Object> m : meetings) {
            if (canSee(account, m)) {
                String s = status(m);
                if ("going".equals(s)) {
                    going.add(meetingJson(m));
                } else if ("ready".equals(s)) {
                    ready.add(meetingJson(m));
                } else if ("end".equals(s)) {
                    ended.add(0, meetingJson(m));
                }
            }
        }
        if ("going".equals(which)) {
            return ok(going);
        }
        if ("scheduled".equals(which)) {
            return ok(ready);
        }
        Map<String, Object> req = Json.object(body);
        int limit = Integer.parseInt(String.valueOf(req.getOrDefault("limit", "10")));
        int page = Integer.parseInt(String.valueOf(req.getOrDefault("page", "1")));
        int from = Math.min(ended.size(), (page - 1) * limit);
        return ok(Map.of("totals", ended.size(), "records", ended.subList(from, Math.min(ended.size(), from + limit))));
    }

    private Reply meeting(String method, Map<String, Object> u, String[] p, String body) {
        String account = (String) u.get("account");
        if (p.length < 4) {
            return saveMeeting(null, account, body);
        }
        Map<String, Object> m = find(meetings, p[3]);
        if (m == null || !canSee(account, m)) {
            return fail("no such meeting");
        }
        String action = p.length > 4 ? p[4] : "";
        boolean live = "going".equals(status(m));
        switch (action) {
        case "":
            if ("PUT".equals(method)) {
                return saveMeeting(m, account, body);
            }
            if ("DELETE".equals(method)) {
                if (!"ready".equals(status(m))) {
                    return fail("only a scheduled meeting can be cancelled");
                }
                m.put("status", "cancel");
                return ok(null);
            }
            return ok(meetingJson(m));
        case "status":
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", m.get("id"));
            s.put("status", status(m));
            s.put("screenMode", m.get("screenMode"));
            s.put("host", m.get("host"));
            s.put("terminals", m.get("terminals"));
            return json(200, envelope(true, "ok", s));
        case "end":
            if (!live) {
                return fail("the meeting is not going");
            }
            m.put("status", "end");
            m.put("endTime", System.currentTimeMillis());
            return ok(null);
        default:
            break;
        }
        if (!live) {
            return fail("the meeting is not going");
        }
        switch (action) {
        case "host":
            if ("DELETE".equals(method)) {
                m.put("host", "");
                return ok(null);
            }
            Map<String, Object> host = terminal(m, decode(p[5]));
            if (host == null) {
                return fail("not a participant");
            }
            m.put("host", host.get("address"));
            return ok(null);
        case "screenmode":
            m.put("screenMode", Integer.parseInt(p[5]));
            return ok(null);
        case "message":
            String text = String.valueOf(Json.object(body).get("message"));
            List<Map<String, Object>> to = new ArrayList<>();
            if (p.length > 5) {
                Map<String, Object> t = terminal(m, decode(p[5]));
                if (t == null) {
                    return fail("not a participant");
                }
                to.add(t);
            } else {
                to.addAll(list(m.get("terminals")));
            }
            for (Map<String, Object> t : to) {
                list(m.get("messages")).add(Map.of("to", t.get("address"), "message", text));
            }
            return ok(null);
        case "participants":
            for (Map<String, Object> entry : list(Json.parse(body))) {
                addParticipant(m, String.valueOf(entry.get("name")), String.valueOf(entry.get("address")));
            }
            return ok(null);
        default:
            return control(m, action, list(Json.parse(body)));
        }
    }

    /** Mute, call and hang-up only change the participants' state; no equipment is commanded. */
    private Reply control(Map<String, Object> m, String action, List<Map<String, Object>> entries) {
        for (Map<String, Object> entry : entries) {
            Map<String, Object> t = terminal(m, String.valueOf(entry.get("address")));
            if (t == null) {
                return fail("not a participant: " + entry.get("address"));
            }
            switch (action) {
            case "muteaudio":
                t.put("audioRxMuted", Boolean.TRUE.equals(entry.get("mute")));
                break;
            case "mutevideo":
                t.put("videoRxMuted", Boolean.TRUE.equals(entry.get("mute")));
                break;
            case "call":
                t.put("status", "connected");
                break;
            case "hangup":
                if (!"connected".equals(t.get("status"))) {
                    return status(400, "already hung up");
                }
                t.put("status", "disconnected");
                break;
            default:
                return status(404, "not found");
            }
        }
        return ok(null);
    }

    private Map<String, Object> terminal(Map<String, Object> m, String address) {
        String a = address.startsWith("sip:") ? address.substring(4) : address;
        for (Map<String, Object> t : list(m.get("terminals"))) {
            if (((String) t.get("address")).equalsIgnoreCase(a)) {
                return t;
            }
        }
        return null;
    }

    private void addParticipant(Map<String, Object> m, String name, String address) {
        String a = address.startsWith("sip:") ? address.substring(4) : address;
        if (terminal(m, a) != null) {
            return;
        }
        Map<String, Object> participant = new LinkedHashMap<>();
        participant.put("name", name);
        participant.put("address", a);
        participant.put("type", "U");
        list(m.get("participants")).add(participant);
        Map<String, Object> t = new LinkedHashMap<>(participant);
        t.remove("type");
        t.put("status", "connected");
        t.put("audioRxMuted", false);
        t.put("videoRxMuted", false);
        list(m.get("terminals")).add(t);
    }

    private static long time(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = String.valueOf(value);
        if (s.matches("\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad date " + s);
        }
    }

    private boolean vmrBusy(String number, long start, long end, Map<String, Object> except) {
        for (Map<String, Object> m : meetings) {
            String s = status(m);
            if (m != except && m.get("vmr").equals(number) && ("going".equals(s) || "ready".equals(s))) {
                long ms = ((Number) m.get("startTime")).longValue();
                if (ms < end && start < ms + minutes(m) * 60000L) {
                    return true;
                }
            }
        }
        return false;
    }

    private Reply freeVmrs(String body) {
        Map<String, Object> req = Json.object(body);
        Object start = req.get("startTime");
        long from = start == null || "".equals(start) ? System.currentTimeMillis() : time(start);
        long to = from + ((Number) req.getOrDefault("duration", 120)).longValue() * 60000L;
        List<Object> free = new ArrayList<>();
        for (Map<String, Object> v : vmrs) {
            if (!vmrBusy((String) v.get("number"), from, to, null)) {
                free.add(v.get("number"));
            }
        }
        return ok(free);
    }

    /** Creates (existing == null) or edits a meeting from the client's meeting body. */
    private Reply saveMeeting(Map<String, Object> existing, String account, String body) {
        Map<String, Object> req = Json.object(body);
        String title = (String) req.get("title");
        Map<String, Object> v = Json.object(Json.write(req.getOrDefault("vmr", new HashMap<>())));
        String number = String.valueOf(v.get("number"));
        Object duration = req.get("duration");
        if (title == null || title.trim().isEmpty() || vmr(number) == null || !(duration instanceof Number)) {
            return status(400, "the meeting needs a subject, a VMR and a duration");
        }
        long minutes = Math.round(((Number) duration).doubleValue());
        long start = req.get("startTime") == null ? System.currentTimeMillis() : time(req.get("startTime"));
        if (minutes <= 0 || vmrBusy(number, start, start + minutes * 60000L, existing)) {
            return status(400, "the VMR is busy at that time");
        }
        if (existing != null && !"ready".equals(status(existing)) && !"going".equals(status(existing))) {
            return fail("the meeting is over");
        }
        Map<String, Object> m = existing;
        if (m == null) {
            m = new LinkedHashMap<>();
            m.put("id", newId("m"));
            m.put("creator", account);
            m.put("status", "");
            m.put("screenMode", 1);
            m.put("host", "");
            m.put("messages", new ArrayList<>());
            meetings.add(m);
        }
        m.put("title", title);
        m.put("vmr", number);
        m.put("pin", v.getOrDefault("pin", ""));
        m.put("startTime", start);
        m.put("duration", minutes);
        m.put("mcpin", req.getOrDefault("mcpin", ""));
        m.put("participants", new ArrayList<>());
        List<Map<String, Object>> old = existing == null ? new ArrayList<>() : list(existing.get("terminals"));
        m.put("terminals", new ArrayList<>());
        for (Map<String, Object> p : list(req.getOrDefault("participants", new ArrayList<>()))) {
            addParticipant(m, String.valueOf(p.get("name")), String.valueOf(p.get("address")));
        }
        for (Map<String, Object> t : list(m.get("terminals"))) {
            for (Map<String, Object> o : old) {
                if (o.get("address").equals(t.get("address"))) {
                    t.putAll(o);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", m.get("id"));
        data.put("vmr", Map.of("type", vmr(number).get("type")));
        return ok(data);
    }

    // ---------------------------------------------------------------- update, servers, download

    private Reply updateVersion(String base) {
        @SuppressWarnings("unchecked")
        Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) seed.get("update"));
        v.put("apkname", base + "/update/SipPhone.apk");
        return json(200, List.of(v));
    }

    private Reply privateServers(String base) {
        String host = base.replaceFirst("^http://", "").replaceFirst(":\\d+$", "");
        List<Object> servers = new ArrayList<>();
        for (Map<String, Object> s : list(seed.get("privateServers"))) {
            Map<String, Object> c = new LinkedHashMap<>(s);
            c.put("api_tp_server", base);
            c.put("sip_domain", domain);
            c.put("sip_server", host);
            c.put("uploadserver", base + "/upload");
            c.put("downloadserver", base + "/download");
            c.put("downloadsmallserver", base + "/download?size=262144");
            servers.add(c);
        }
        return json(200, Map.of("servers", servers));
    }

    private static Reply download(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return new Reply(200, "application/octet-stream", data);
    }

    // ---------------------------------------------------------------- small helpers

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return (List<Map<String, Object>>) value;
    }

    /** The JSON this server reads and writes: objects, arrays, strings, numbers, booleans and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("trailing text in JSON");
            }
            return v;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            return text.trim().isEmpty() ? new HashMap<>() : (Map<String, Object>) parse(text);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad JSON object");
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad JSON array");
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return "null".equals(word) ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c);
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    if (it.hasNext()) {
                        b.append(',');
                    }
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                List<?> l = (List<?>) v;
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) {
                        b.append(',');
                    }
                    write(b, l.get(k));
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
