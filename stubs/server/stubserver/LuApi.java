/*
 * Stand-in for the app's /client/lu REST API (points, point missions, actions, exchange and return,
 * history, surveys, SNS missions, download apps, stamp rally, campaigns, news, home pickups, trend,
 * play time, forced update): JSON bodies or query parameters in, the app's response classes' JSON out,
 * every answer computed from State and the content.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LuApi implements StubServer.Part {
    private static final String LU = "/client/lu/";
    /** The app's errcodes: no agreement to the point terms, already done, expired. */
    static final int NOT_AGREED = 201, DONE = 202, EXPIRED = 204;
    /** The server's own refusal (no such mission or item, points short, ...): the app shows its generic error. */
    static final int REFUSED = 203;

    /** The key and IV the app's SHA1Util seals ids and amounts with (the tree's placeholders): the server opens them. */
    private static final String KEY = "YOUR_AES_KEY_128";
    private static final String IV = "YOUR_AES_IV_0128";
    /** Kept among a user's done keys once the user left the research panel. */
    private static final String PANEL_LEFT = "gmoresearch-panel:left";

    private State state;

    @Override
    public void register(StubServer server) {
        state = server.state();

        server.on(LU + "point/agree", call -> {
            State.User u = sealedUser(call.json(), "iconitId");
            if (u == null) return ng(REFUSED, "unknown user");
            u.agreed = true;
            return ok();
        });
        server.on(LU + "point/action", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            return action(u, num(req.get("action")), num(req.get("retry")) == 1 ? (String) req.get("date") : null);
        });
        server.on(LU + "point/mission", call -> status(sealedUser(call.query("iconitId")), num(call.query("action"))));
        server.on(LU + "point/status", call -> {
            State.User u = sealedUser(call.query("iconitId"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : state.content.list("missions")) {
                if (!Boolean.FALSE.equals(m.get("listed"))) out.add(status(u, num(m.get("action"))));
            }
            return out;
        });
        server.on(LU + "point/info", call -> state.pointInfo(sealedUser(call.query("iconitId"))));
        server.on(LU + "point/history", call -> {
            State.User u = sealedUser(call.query("iconitId"));
            synchronized (state) {
                return u == null ? new ArrayList<>() : new ArrayList<>(u.history);
            }
        });
        server.on(LU + "point/consume", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            int points = (int) num(open((String) req.get("points")));
            if (u == null) return ng(REFUSED, "unknown user");
            if (!u.agreed) return ng(NOT_AGREED, "not agreed");
            synchronized (state) {
                if (!state.take(u, points, num(req.get("action")), "exchange")) {
                    return ng(REFUSED, "not enough points");
                }
                Map<String, Object> res = withInfo(ok(), u);
                res.put("returnId", state.newReturnId(points));
                return res;
            }
        });
        server.on(LU + "point/return", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            String returnId = open((String) req.get("returnId"));
            synchronized (state) {
                State.Lot lot = returnId == null ? null : state.consumed.remove(returnId);
                if (u == null || lot == null) return ng(REFUSED, "nothing to return");
                state.grant(u, lot.points, 10000000001L, "return");
                Map<String, Object> res = withInfo(ok(), u);
                res.put("points", lot.points);
                return res;
            }
        });
        server.on(LU + "point/merge", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            State.User old = sealedUser(req, "oldId");
            if (u == null || old == null) return ng(REFUSED, "unknown user");
            synchronized (state) {
                int points = u == old ? 0 : state.merge(old, u);
                u.agreed |= old.agreed;
                Map<String, Object> res = withInfo(ok(), u);
                res.put("points", points);
                return res;
            }
        });
        server.on(LU + "point/delete", call -> {
            State.User u = sealedUser(call.json(), "iconitId");
            if (u == null) return ng(REFUSED, "unknown user");
            synchronized (state) {
                u.lots.clear();
                u.history.clear();
                u.count.clear();
                u.agreed = false;
            }
            return ok();
        });
        server.on(LU + "point/news", call -> absolute(call, state.content.list("pointNews"), "image", "url"));
        server.on(LU + "point/action_dlappli", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            Map<String, Object> app = find("dlapplis", "appliId", req.get("dlappliId"));
            if (u == null || app == null || !u.downloads.contains(app.get("appliId"))) return ng(REFUSED, "not downloaded");
            return reward(u, 5, "dlappli:" + app.get("appliId"), (int) num(app.get("points")));
        });

        server.on(LU + "survey/useraettribute", call -> {
            State.User u = state.user((String) call.json().get("iconitId"));
            return Map.of("result", u != null && u.attributes);
        });
        server.on(LU + "profile/exist", call -> {
            Map<String, Object> res = ok();
            res.put("exist_flag", state.known((String) call.json().get("iconit")) ? 1 : 0);
            return res;
        });
        server.on(LU + "survey/count", call -> {
            Map<String, Object> res = ok();
            res.put("maxpoints", num(state.content.map("surveys").get("maxpoints")));
            return res;
        });
        // the survey mission's page: its form sends the answer, which grants mission 3 and ends on the thank-you page
        server.on(LU + "survey/surveydisp", call -> {
            State.User u = state.user(call.query("iconit"));
            if (u == null) return StubServer.Reply.status(404, "unknown user");
            if (call.query("answer") == null || call.query("answer").isEmpty()) return surveyPage(call, "iconit", "device");
            action(u, 3, null);
            return new StubServer.Reply(302, "text/plain", new byte[0]).header("Location", call.base() + "client/lu/survey/surveythank");
        });
        server.on(LU + "survey/status", call -> {
            State.User u = state.user((String) call.json().get("iconitId"));
            return Map.of("result", u != null && count(u, state.content.mission(3)) > 0 ? "1" : "0");
        });
        server.on(LU + "forceverup/check", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            Map<String, Object> rule = state.content.map("forceVerup");
            Map<String, Object> res = ok();
            int points = (int) num(rule.get("points"));
            res.put("force", older(String.valueOf(req.get("appver")), String.valueOf(rule.get("minVersion"))) ? 1 : 0);
            res.put("points", points);
            int rewards = 0;
            if (u != null && u.agreed && "1".equals(req.get("verup"))) {
                synchronized (state) {
                    if (!u.downloads.contains("verup:" + req.get("build"))) {
                        u.downloads.add("verup:" + req.get("build"));
                        state.grant(u, points, 0, "version up");
                        rewards = points;
                    }
                }
            }
            res.put("rewards", rewards);
            return res;
        });
        server.on(LU + "news3/rev", call -> Map.of("rev", state.content.get("newsRev")));
        server.on(LU + "news3", call -> absolute(call, state.content.list("news"), "url", "imageURL"));
        server.on(LU + "playtime/play", call -> {
            State.User u = sealedUser(call.json(), "iconitId");
            if (u == null) return ng(REFUSED, "unknown user");
            return u.agreed ? ok() : ng(NOT_AGREED, "not agreed");
        });
        server.on(LU + "homepickup/info", call -> state.content.list("homePickups"));
        server.on(LU + "trend/home", call -> absolute(call, state.content.list("trend"), "url"));

        server.on(LU + "dlappli/info3", call -> {
            State.User u = state.user((String) call.json().get("iconitId"));
            List<Map<String, Object>> out = absolute(call, state.content.list("dlapplis"), "icon");
            for (Map<String, Object> app : out) {
                app.put("status", u != null && u.downloads.contains("dlappli:" + app.get("appliId")) ? "DONE" : "OK");
            }
            return out;
        });
        server.on(LU + "dlappli/count", call -> {
            State.User u = state.user((String) call.json().get("iconitId"));
            int max = 0, enables = 0;
            for (Map<String, Object> app : state.content.list("dlapplis")) {
                if (u == null || !u.downloads.contains("dlappli:" + app.get("appliId"))) {
                    max += (int) num(app.get("points"));
                    enables++;
                }
            }
            Map<String, Object> res = ok();
            res.put("maxpoints", max);
            res.put("enables", enables);
            return res;
        });
        server.on(LU + "dlappli/download", call -> {
            Map<String, Object> req = call.json();
            State.User u = state.user((String) req.get("iconitId"));
            if (u == null || find("dlapplis", "appliId", req.get("appliId")) == null) return ng(REFUSED, "no such app");
            synchronized (state) {
                if (!u.downloads.contains(req.get("appliId"))) u.downloads.add((String) req.get("appliId"));
            }
            return ok();
        });

        server.on(LU + "snsmission/count", call -> {
            State.User u = state.user((String) call.json().get("iconitId"));
            int max = 0, enables = 0;
            for (Map<String, Object> m : state.content.list("snsmissions")) {
                if (u == null || !u.downloads.contains("sns:" + m.get("snsmissionId"))) {
                    max += (int) num(m.get("points"));
                    enables++;
                }
            }
            Map<String, Object> res = ok();
            res.put("maxpoints", max);
            res.put("enables", enables);
            return res;
        });
        server.on(LU + "snsmission/info", call -> {
            State.User u = state.user((String) call.json().get("iconitId"));
            List<Map<String, Object>> out = absolute(call, state.content.list("snsmissions"), "icon", "url");
            for (Map<String, Object> m : out) {
                m.put("status", u != null && u.downloads.contains("sns:" + m.get("snsmissionId")) ? "DONE" : "NONE");
            }
            return out;
        });
        server.on(LU + "snsmission/pointadd", call -> {
            Map<String, Object> req = call.json();
            State.User u = sealedUser(req, "iconitId");
            Map<String, Object> m = find("snsmissions", "snsmissionId", req.get("snsmissionId"));
            if (u == null || m == null) return ng(REFUSED, "no such mission");
            return reward(u, 18, "sns:" + m.get("snsmissionId"), (int) num(m.get("points")));
        });

        server.on(LU + "stamprally/info", call -> {
            Map<String, Object> rally = state.content.map("stamprally");
            return Map.of("currentEventId", rally.get("currentEventId"), "resultEventId", rally.get("resultEventId"));
        });
        server.on(LU + "stamprally/apply", call -> enter(call.json(), state.content.map("stamprally").get("currentEventId")));
        server.on(LU + "stamprally/result", call -> draw(call.json(), state.content.map("stamprally")));
        server.on(LU + "stamprally/sendmail", call -> sendmail(call.json(), state.content.map("stamprally")));

        server.on(LU + "campaign/info", call -> {
            Map<String, Object> c = campaign(call.query("eventId"));
            if (c == null) return Map.of("result", "NG");
            boolean entered = state.entries(call.query("eventId")).contains(call.query("iconitId"));
            return Map.of("result", entered ? "RESULT" : Boolean.TRUE.equals(c.get("open")) ? "OK" : "CLOSED");
        });
        server.on(LU + "campaign/apply", call -> {
            Map<String, Object> req = call.json();
            Map<String, Object> c = campaign((String) req.get("eventId"));
            return c != null && Boolean.TRUE.equals(c.get("open")) ? enter(req, req.get("eventId")) : Map.of("result", "NG");
        });
        server.on(LU + "campaign/result", call -> {
            Map<String, Object> req = call.json();
            Map<String, Object> c = campaign((String) req.get("eventId"));
            return c == null ? Map.of("result", "ERROR") : draw(req, withEvent(c, req.get("eventId")));
        });
        server.on(LU + "campaign/sendmail", call -> {
            Map<String, Object> req = call.json();
            Map<String, Object> c = campaign((String) req.get("eventId"));
            return c == null ? Map.of("result", "NG") : sendmail(req, withEvent(c, req.get("eventId")));
        });

        server.on(LU + "gmoresearch/count", call -> {
            Map<String, Object> res = ok();
            int max = 0;
            for (Map<String, Object> s : state.content.list("gmoresearch")) max = Math.max(max, (int) num(s.get("point_max")));
            State.User u = sealedUser(call.query("crypt"));
            int opens = 0;
            synchronized (state) {
                for (Map<String, Object> s : state.content.list("gmoresearch")) {
                    if (onPanel(u) && !u.downloads.contains(answeredKey(s))) opens++;
                }
            }
            res.put("opens", opens);
            res.put("maxpoints", max);
            return res;
        });
        // a user's research surveys: open until answered on their page; none once the user left the panel
        server.on(LU + "gmoresearch/list", call -> {
            State.User u = sealedUser(call.query("crypt"));
            List<Map<String, Object>> out = absolute(call, state.content.list("gmoresearch"), "survey_url");
            synchronized (state) {
                if (!onPanel(u)) return new ArrayList<>();
                for (Map<String, Object> s : out) {
                    s.put("survey_url", s.get("survey_url") + "?research_id=" + s.get("research_id")
                            + "&crypt=" + URLEncoder.encode(call.query("crypt"), StandardCharsets.UTF_8));
                    s.put("survey_status", u.downloads.contains(answeredKey(s)) ? "answered" : "open");
                }
            }
            return out;
        });
        server.on(LU + "gmoresearch/survey", call -> {
            State.User u = sealedUser(call.query("crypt"));
            Map<String, Object> s = find("gmoresearch", "research_id", call.query("research_id"));
            if (u == null || s == null) return StubServer.Reply.status(404, "no such survey");
            if (call.query("answer") == null || call.query("answer").isEmpty()) return surveyPage(call, "research_id", "crypt");
            synchronized (state) {
                if (!u.downloads.contains(answeredKey(s))) u.downloads.add(answeredKey(s));
            }
            return StubServer.Reply.html("<!DOCTYPE html><html><body><p>Thank you</p></body></html>");
        });
        // the panel id (the user's) leaves the panel: the account was deleted
        server.on(LU + "gmoresearch/unregister", call -> {
            State.User u = sealedUser(call.query("crypt"));
            if (u == null) return ng(REFUSED, "unknown user");
            synchronized (state) {
                if (!u.downloads.contains(PANEL_LEFT)) u.downloads.add(PANEL_LEFT);
            }
            return ok();
        });
    }

    // ---- points and missions

    /** A mission action: refused without agreement, for an unknown or expired mission, or once its cycle is full. */
    private Map<String, Object> action(State.User u, long action, String retryDate) {
        if (u == null) return ng(REFUSED, "unknown user");
        if (!u.agreed) return ng(NOT_AGREED, "not agreed");
        Map<String, Object> m = state.content.mission(action);
        if (m == null) return ng(REFUSED, "no such mission");
        if (expired(m) || (retryDate != null && "cd".equals(m.get("cycle"))
                && !retryDate.startsWith(State.format("yyyy/MM/dd", new Date())))) {
            return ng(EXPIRED, "expired");
        }
        synchronized (state) {
            int done = count(u, m);
            if (done >= num(m.get("max"))) return ng(DONE, "already done");
            u.count.put(action, new int[] {done + 1});
            u.last.put(action, new Date());
            int points = (int) num(m.get("points"));
            state.grant(u, points, action, "mission " + action);
            Map<String, Object> res = withInfo(ok(), u);
            Map<String, Object> st = status(u, action);
            res.put("status", st.get("status"));
            res.put("next", st.get("next"));
            res.put("count", st.get("count"));
            res.put("points", points);
            return res;
        }
    }

    /** A one-time reward under a mission (download app, SNS): a second time is refused as done. */
    private Map<String, Object> reward(State.User u, long action, String key, int points) {
        if (!u.agreed) return ng(NOT_AGREED, "not agreed");
        synchronized (state) {
            if (u.downloads.contains(key)) return ng(DONE, "already done");
            u.downloads.add(key);
            state.grant(u, points, action, key);
            Map<String, Object> res = withInfo(ok(), u);
            res.put("points", points);
            res.put("status", "DONE");
            return res;
        }
    }

    /** One mission's state for a user: NONE, DOING, DONE (count reached max in its cycle), CUSTOM or INELIGIBLE. */
    private Map<String, Object> status(State.User u, long action) {
        Map<String, Object> m = state.content.mission(action);
        Map<String, Object> st = new LinkedHashMap<>();
        if (m == null) {
            st.put("status", "INELIGIBLE");
            st.put("action", action);
            return st;
        }
        st.putAll(m);
        st.remove("until");
        st.remove("listed");
        int done = u == null ? 0 : count(u, m);
        String status = expired(m) ? "INELIGIBLE" : "zz".equals(m.get("cycle")) ? "CUSTOM"
                : done == 0 ? "NONE" : done < num(m.get("max")) ? "DOING" : "DONE";
        st.put("status", status);
        st.put("count", done);
        String next = null;
        if ("DONE".equals(status) && "cd".equals(m.get("cycle"))) {
            Calendar c = Calendar.getInstance(State.ZONE);
            c.add(Calendar.DAY_OF_MONTH, 1);
            next = State.format("yyyy/MM/dd", c.getTime()) + " 00:00:00";
        } else if ("DOING".equals(status) && num(m.get("intervals")) > 0) {
            next = State.format("yyyy/MM/dd HH:mm:ss",
                    new Date(u.last.get(action).getTime() + num(m.get("intervals")) * 60000L));
        }
        st.put("next", next);
        return st;
    }

    /** Times the mission was done in its current cycle (daily: today, server time). */
    private int count(State.User u, Map<String, Object> m) {
        long action = num(m.get("action"));
        synchronized (state) {
            int[] c = u.count.get(action);
            Date last = u.last.get(action);
            if (c == null || last == null) return 0;
            if ("cd".equals(m.get("cycle"))
                    && !State.format("yyyyMMdd", last).equals(State.format("yyyyMMdd", new Date()))) {
                return 0;
            }
            return c[0];
        }
    }

    private boolean expired(Map<String, Object> m) {
        Object until = m.get("until");
        return until != null && State.format("yyyy/MM/dd HH:mm:ss", new Date()).compareTo((String) until) > 0;
    }

    // ---- stamp rally and campaigns: an entry per user and event; the first `prizes` entrants win

    private Map<String, Object> enter(Map<String, Object> req, Object eventId) {
        String id = (String) req.get("iconitId");
        if (!state.known(id) || eventId == null || !eventId.equals(req.get("eventId"))) return Map.of("result", "NG");
        synchronized (state) {
            List<String> list = state.entries((String) eventId);
            if (list.contains(id)) return Map.of("result", "DONE");
            list.add(id);
        }
        return Map.of("result", "OK");
    }

    private Map<String, Object> draw(Map<String, Object> req, Map<String, Object> event) {
        String eventId = (String) req.get("eventId");
        boolean resultEvent = eventId != null && (eventId.equals(event.get("resultEventId")) || eventId.equals(event.get("eventId")));
        synchronized (state) {
            int at = resultEvent ? state.entries(eventId).indexOf((String) req.get("iconitId")) : -1;
            return Map.of("result", at >= 0 && at < num(event.get("prizes")) ? "OK" : "NG");
        }
    }

    private Map<String, Object> sendmail(Map<String, Object> req, Map<String, Object> event) {
        String mail = (String) req.get("mailaddr");
        if (mail == null || !mail.contains("@") || !"OK".equals(draw(req, event).get("result"))) return Map.of("result", "NG");
        synchronized (state) {
            state.mails.put(req.get("eventId") + ":" + req.get("iconitId"), mail);
        }
        return Map.of("result", "OK");
    }

    private Map<String, Object> campaign(String eventId) {
        Object c = eventId == null ? null : state.content.map("campaigns").get(eventId);
        @SuppressWarnings("unchecked")
        Map<String, Object> m = c instanceof Map ? (Map<String, Object>) c : null;
        return m;
    }

    private static Map<String, Object> withEvent(Map<String, Object> c, Object eventId) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        m.put("eventId", eventId);
        return m;
    }

    // ---- helpers

    /** Whether the user is known and still on the research panel (call holding the state). */
    private static boolean onPanel(State.User u) {
        return u != null && !u.downloads.contains(PANEL_LEFT);
    }

    /** Kept among a user's done keys once the user answered that research survey. */
    private static String answeredKey(Map<String, Object> survey) {
        return "gmoresearch:" + survey.get("research_id");
    }

    /** A survey page: a plain form that sends its hidden fields and the user's answer back to this address. */
    private static StubServer.Reply surveyPage(StubServer.Call call, String... fields) {
        StringBuilder form = new StringBuilder("<!DOCTYPE html><html><body><form action=\"" + call.path() + "\">");
        for (String f : fields) {
            form.append("<input type=\"hidden\" name=\"").append(f).append("\" value=\"")
                    .append(String.valueOf(call.query(f)).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
        }
        return StubServer.Reply.html(form + "<input name=\"answer\"><input type=\"submit\"></form></body></html>");
    }

    private State.User sealedUser(Map<String, Object> req, String field) {
        return sealedUser((String) req.get(field));
    }

    private State.User sealedUser(String sealed) {
        return state.user(open(sealed));
    }

    /** Opens a value the app's SHA1Util sealed (AES/CBC, Base64); null when it isn't one. */
    static String open(String sealed) {
        if (sealed == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sealed.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> withInfo(Map<String, Object> res, State.User u) {
        res.putAll(state.pointInfo(u));
        return res;
    }

    private Map<String, Object> find(String list, String key, Object value) {
        for (Map<String, Object> e : state.content.list(list)) {
            if (String.valueOf(e.get(key)).equals(String.valueOf(value))) return e;
        }
        return null;
    }

    /** Copies of the content entries, with the named fields made into addresses on this server. */
    private static List<Map<String, Object>> absolute(StubServer.Call call, List<Map<String, Object>> list, String... fields) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : list) {
            Map<String, Object> copy = new LinkedHashMap<>(e);
            for (String f : fields) {
                Object v = copy.get(f);
                if (v instanceof String && !((String) v).contains("://")) copy.put(f, call.base() + v);
            }
            out.add(copy);
        }
        return out;
    }

    /** True when version a is older than b (dotted numbers). */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "OK");
        return m;
    }

    static Map<String, Object> ng(int errcode, String errmsg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "NG");
        m.put("errcode", errcode);
        m.put("errmsg", errmsg);
        return m;
    }
}
