/*
 * Stand-in for the app's web side: the WebUI pages (/pf/1/...), the own site's pages (news, help, rules,
 * the /client/lu page areas: deals, surveys, fortune, inquiry), the search redirectors (/p/...), the
 * image CDN (/image/...), uploaded media (/file/media/...), the server-time function (/datetime) and
 * the goods-review server (/api/get_goods_name_v4, /api/post_reviews and its pages).
 * Pages are plain HTML: WebView isn't rendered here, so they carry what the flow needs and no more.
 */
package stubserver;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class WebApi implements StubServer.Part {
    private static final String[] PAGES = {
            "/client/lu/otoku/", "/client/lu/fortunetelling/", "/client/lu/inquiry/", "/client/lu/newspickup/",
            "/client/lu/survey/survey", "/news/", "/help/", "/rule/", "/privacy/", "/trade_law/", "/app/", "/en/",
            "/campaign/", "/dl/", "/p/", "/goods/", "/allergen/", "/top/", "/forensic/", "/composition/", "/lp/",
    };

    @Override
    public void register(StubServer server) {
        State state = server.state();
        for (String prefix : PAGES) {
            server.onPrefix(prefix, call -> page(call.path(), ""));
        }
        // survey attributes: the input page's form ends on the thank-you page, which registers them
        server.onPrefix("/client/lu/survey/surveyattribute", call -> {
            State.User u = state.user(call.query("iconit"));
            if (call.path().endsWith("thank") && u != null) u.attributes = true;
            return page(call.path(), "<form action=\"" + call.path() + "thank\"><input name=\"iconit\" value=\""
                    + call.query("iconit") + "\"><input type=\"submit\"></form>");
        });

        // WebUI: the app posts a request class's JSON; the page answers with the commands it offers
        server.onPrefix("/pf/1/", call -> {
            String id = V4Api.clientId(call);
            String links = "";
            if (call.path().equals("/pf/1/account/delete/")) {
                links = "<form method=\"post\" action=\"/pf/1/account/delete/done?iconitId=" + id + "\"><input type=\"submit\"></form>";
            } else if (call.path().equals("/pf/1/account/delete/done")) {
                State.User u = state.user(call.query("iconitId"));
                if (u != null) u.deleted = true;
                // the app reads the id in its code form (URL-safe base64, as IconitParser.encodeIconOnlyId makes it)
                String code = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(call.query("iconitId").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                links = "<a href=\"iconitpf://cmd/setaccount?id=" + code + "&reason=Deleted\">done</a>";
            } else if (id != null) {
                links = "<a href=\"iconitpf://cmd/gettoken?type=webui\">token</a>";
            }
            return page(call.path(), "<pre>" + escape(call.text()) + "</pre>" + links);
        });

        server.onPrefix("/image/", call -> Images.png(call.path()));
        server.onPrefix("/file/media/", call -> {
            byte[] file;
            synchronized (state) {
                file = state.files.get(call.path().substring("/file/media/".length()));
            }
            return file != null ? file : Images.png(call.path());
        });
        server.on("/datetime", call -> DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(ZoneOffset.UTC).format(Instant.now()));

        server.on("/api/get_goods_name_v4", call -> {
            String jan = call.query("jancode");
            Object known = state.content.map("goods").get(jan);
            Map<String, Object> res = new HashMap<>();
            res.put("goods_name", "");
            if (known instanceof Map) {
                res.putAll(V4Api.list(java.util.List.of(known)).get(0));
            }
            synchronized (state) {
                Map<String, Integer> stars = state.reviews.getOrDefault(jan, Map.of());
                int sum = 0;
                for (int s : stars.values()) sum += s;
                // the app reads a 0-100 score: average stars x 20
                res.put("score", stars.isEmpty() ? "-1" : String.valueOf(sum * 20 / stars.size()));
                res.put("reviews", String.valueOf(stars.size()));
            }
            return res;
        });
        server.on("/api/post_reviews", call -> {
            Map<String, Object> req = call.json();
            String user = LuApi.open((String) req.get("iconitid"));
            String jan = (String) req.get("jancode");
            long score = LuApi.num(req.get("score")) / 20; // the app posts stars x 20 (WriteCommentFragment)
            if (user == null || jan == null || jan.isEmpty() || score < 1 || score > 5) {
                return Map.of("Result", "1", "Errcode", "1001");
            }
            synchronized (state) {
                Integer before = state.reviews.computeIfAbsent(jan, k -> new HashMap<>()).put(user, (int) score);
                // a second review of the same goods replaces the first and earns nothing
                return before == null ? Map.of("Result", "0", "Errcode", "") : Map.of("Result", "1", "Errcode", "1002");
            }
        });
    }

    private static StubServer.Reply page(String path, String body) {
        return StubServer.Reply.html("<!DOCTYPE html><html><head><title>" + escape(path) + "</title></head><body><h1>"
                + escape(path) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
