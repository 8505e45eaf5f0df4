/*
 * Stand-in for the app's v4 client API (/client/4/...: getid, tos, upgrade, icon inquire/add, profile
 * exchange, url info, WebUI token, notification set/unset, upload, profile icon): POSTed JSON of the
 * app's BaseRequest classes in, the BaseResponse/CommonResponse wire format out.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class V4Api implements StubServer.Part {
    private static final String V4 = "/client/4/";

    @Override
    public void register(StubServer server) {
        State state = server.state();
        server.on(V4 + "getid/", call -> {
            String id = state.newUser();
            Map<String, Object> res = reply(state, call, id);
            res.put("iconitId", id);
            return res;
        });
        server.on(V4 + "tos/", call -> {
            Map<String, Object> res = reply(state, call, null);
            res.put("tos", "agreed");
            return res;
        });
        server.on(V4 + "upgrade/", call -> {
            String id = clientId(call);
            Map<String, Object> res = reply(state, call, id);
            res.put("iconitId", id);
            List<Map<String, Object>> histories = new ArrayList<>();
            synchronized (state) {
                for (Map<String, Object> icon : state.icons.values()) {
                    if (id != null && id.equals(icon.get("owner"))) {
                        Map<String, Object> h = new LinkedHashMap<>();
                        h.put("opTime", icon.get("opTime"));
                        h.put("source", icon.get("source"));
                        h.put("title", icon.get("title"));
                        h.put("iconURL", icon.get("iconURL"));
                        histories.add(h);
                    }
                }
            }
            res.put("histories", histories.isEmpty() ? null : histories);
            res.put("history", !histories.isEmpty());
            return res;
        });
        server.on(V4 + "icon/inquire/", call -> {
            Map<String, Object> res = reply(state, call, null);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> icon : list(call.json().get("icons"))) {
                out.add(inquire(state, call, icon));
            }
            res.put("icons", out);
            return res;
        });
        server.on(V4 + "icon/add/", call -> addIcon(state, call));
        server.on(V4 + "user/exchange/", call -> addIcon(state, call));
        server.on(V4 + "info/url/", call -> {
            Map<String, Object> res = reply(state, call, null);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : list(call.json().get("urls"))) {
                Map<String, Object> r = new LinkedHashMap<>();
                String url = (String) u.get("url");
                r.put("reqId", u.get("reqId"));
                r.put("result", url == null || url.isEmpty() ? "NotFound" : "Found");
                r.put("title", url == null ? null : url.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/$", ""));
                r.put("iconURL", call.base() + "image/3/icon/url");
                out.add(r);
            }
            res.put("urls", out);
            return res;
        });
        server.on(V4 + "token/", call -> {
            String id = clientId(call);
            Map<String, Object> res = reply(state, call, null);
            State.User u = state.user(id);
            if (u == null) {
                res.put("result", "NG");
                return res;
            }
            u.webToken = UUID.randomUUID().toString();
            res.put("token", u.webToken);
            return res;
        });
        server.on(V4 + "notification/set/", call -> {
            State.User u = state.user(clientId(call));
            Object token = call.json().get("token");
            if (u != null) u.pushToken = (String) token;
            Map<String, Object> res = reply(state, call, null);
            res.put("result", u == null || token == null ? "NG" : "OK");
            res.put("token", token);
            return res;
        });
        server.on(V4 + "notification/unset/", call -> {
            State.User u = state.user(clientId(call));
            if (u != null) u.pushToken = null;
            Map<String, Object> res = reply(state, call, null);
            res.put("result", u == null ? "NG" : "OK");
            return res;
        });
        // raw bytes (image, movie), the answer is the new file's id as plain text
        server.onPrefix(V4 + "upload/", call -> {
            if (call.body().length == 0) return StubServer.Reply.status(400, "empty upload");
            String fileId = UUID.randomUUID().toString().replace("-", "");
            synchronized (state) {
                state.files.put(fileId, call.body());
            }
            return fileId;
        });
        server.on(V4 + "user/profile/icon/", call -> Images.png("profile/" + call.json().get("iconitId")));
    }

    /** The user id the request's client part names. */
    @SuppressWarnings("unchecked")
    static String clientId(StubServer.Call call) {
        Object client;
        try {
            client = call.json().get("client");
        } catch (Exception notJson) {
            return null;
        }
        return client instanceof Map ? (String) ((Map<String, Object>) client).get("iconitId") : null;
    }

    /** The envelope every v4 answer has: server and client parts, result OK. */
    static Map<String, Object> reply(State state, StubServer.Call call, String newId) {
        String id = newId != null ? newId : clientId(call);
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("status", "OK");
        server.put("sysTime", State.format("yyyy-MM-dd'T'HH:mm:ssZ", new Date()));
        server.put("message", "");
        server.put("history", true);
        server.put("version", "4");
        Map<String, Object> client = new LinkedHashMap<>();
        client.put("iconitId", id);
        State.User u = state.known(id) ? state.user(id) : null;
        client.put("quit", u != null && u.deleted);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("server", server);
        res.put("client", client);
        res.put("result", "OK");
        return res;
    }

    /** Found: an icon the server has (by its id, or a registered user's id: a profile); else NotFound with a title. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> inquire(State state, StubServer.Call call, Map<String, Object> icon) {
        Map<String, Object> r = new LinkedHashMap<>();
        String id = (String) icon.get("iconitId");
        Map<String, Object> source = icon.get("source") instanceof Map ? (Map<String, Object>) icon.get("source") : Map.of();
        String raw = (String) source.get("rawData");
        r.put("reqId", icon.get("reqId"));
        Map<String, Object> known;
        synchronized (state) {
            known = id == null ? null : state.icons.get(id);
        }
        if (known != null) {
            r.put("result", "Found");
            r.put("iconitId", id);
            r.put("title", known.get("title"));
            r.put("iconURL", known.get("iconURL"));
            r.put("iconType", known.get("type"));
        } else if (state.known(id)) {
            r.put("result", "Found");
            r.put("iconitId", id);
            r.put("iconType", "Profile");
            r.put("title", "Profile " + id);
            r.put("iconURL", call.base() + "client/4/user/profile/icon/");
        } else {
            r.put("result", "NotFound");
            String type = String.valueOf(source.get("type"));
            r.put("title", titleOf(call, raw));
            if (!"JAN".equals(type)) r.put("iconURL", call.base() + "image/3/icon/plain/" + type.toLowerCase());
        }
        return r;
    }

    private static String titleOf(StubServer.Call call, String raw) {
        if (raw == null) return null;
        Map<String, Object> known = call.server().state().content.map("icons");
        for (Map.Entry<String, Object> e : known.entrySet()) {
            if (raw.startsWith(e.getKey()) && e.getValue() instanceof Map) {
                return ((Map<?, ?>) e.getValue()).get("title") + ": " + raw.substring(e.getKey().length());
            }
        }
        return raw.length() > 40 ? raw.substring(0, 40) : raw;
    }

    /** Registers the icon for the user (new id unless it has one) and answers it with its WebUI page. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> addIcon(State state, StubServer.Call call) {
        Map<String, Object> req = call.json();
        String owner = clientId(call);
        Map<String, Object> res = reply(state, call, null);
        Map<String, Object> icon = req.get("icon") instanceof Map ? (Map<String, Object>) req.get("icon") : null;
        Map<String, Object> out = new LinkedHashMap<>();
        if (icon == null || owner == null || owner.isEmpty()) {
            out.put("result", "NG");
            out.put("history", false);
            res.put("icon", out);
            return res;
        }
        String id = (String) icon.get("iconitId");
        if (id == null || id.isEmpty()) id = "i" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Map<String, Object> source = icon.get("source") instanceof Map ? (Map<String, Object>) icon.get("source") : null;
        String title = icon.get("title") != null ? (String) icon.get("title")
                : titleOf(call, source == null ? null : (String) source.get("rawData"));
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("owner", owner);
        stored.put("type", icon.get("type"));
        stored.put("source", source);
        stored.put("title", title);
        stored.put("iconURL", call.base() + "image/3/icon/" + id);
        stored.put("opTime", icon.get("opTime") != null ? icon.get("opTime") : State.format("yyyy-MM-dd'T'HH:mm:ssZ", new Date()));
        synchronized (state) {
            state.icons.put(id, stored);
        }
        out.put("result", "OK");
        out.put("iconitId", id);
        out.put("reqId", icon.get("reqId"));
        out.put("title", title);
        out.put("iconURL", stored.get("iconURL"));
        out.put("iconType", icon.get("type"));
        out.put("opTime", stored.get("opTime"));
        out.put("history", true);
        Map<String, Object> webUI = new LinkedHashMap<>();
        webUI.put("page", call.base() + "pf/1/icon/detail/");
        webUI.put("params", new LinkedHashMap<>(Map.of("iconitId", id)));
        out.put("webUI", webUI);
        res.put("icon", out);
        return res;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<Object>) o) {
                if (e instanceof Map) out.add((Map<String, Object>) e);
            }
        }
        return out;
    }
}
