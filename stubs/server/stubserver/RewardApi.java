/*
 * Stand-in for the reward SDK's own servers, which can't be had: the reward API (member state,
 * missions, logged actions), its portal pages with the plain sign-in stand-in, the mission banners,
 * and the reward ad API. Members are known by their rpga cookie and belong to the app code cookie the
 * SDK sends; every answer is computed from the request and the state kept here.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RewardApi implements StubServer.Part {
    /** The app's reward missions: action code, name, points. Each can be achieved once a day. */
    private static final Object[][] MISSIONS = {
            {"WN-tC57NrZnIC2Ky", "Stamp rally", 1},
            {"YOUR_RAKUTEN_MISSION_ID", "Reward RPG", 1},
            {"YOUR_RAKUTEN_MISSION_ID_1", "Point exchange 1", 1},
            {"YOUR_RAKUTEN_MISSION_ID_10", "Point exchange 10", 10},
            {"YOUR_RAKUTEN_MISSION_ID_30", "Point exchange 30", 30},
            {"YOUR_RAKUTEN_MISSION_ID_50", "Point exchange 50", 50},
            {"YOUR_RAKUTEN_MISSION_ID_100", "Point exchange 100", 100},
    };

    private static RewardApi current;

    /** One member: signed in or anonymous, points, achievements not yet claimed, what it did. */
    public static class Member {
        public final String id;
        public String appCode;
        public boolean signedIn;
        public int points;
        /** Unclaimed achievements as "actionCode/yyyyMMdd". */
        public final List<String> unclaimed = new ArrayList<>();
        /** Action codes by the day they were last achieved. */
        final Map<String, String> achievedOn = new HashMap<>();
        /** Every action the SDK posted, in order, and the achievements whose modal it showed. */
        public final List<String> logged = new ArrayList<>();
        public final List<String> presented = new ArrayList<>();

        Member(String id) {
            this.id = id;
        }
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    /** Client errors the SDK reported, and ad impressions and clicks ("impression/locationId"...). */
    public final List<Map<String, Object>> clientErrors = new ArrayList<>();
    public final List<String> adEvents = new ArrayList<>();

    /** The part of the running server, for tests that check what the SDK did. */
    public static RewardApi current() {
        return current;
    }

    public synchronized Member member(String id) {
        return members.get(id);
    }

    @Override
    public void register(StubServer server) {
        current = this;
        server.on("/reward/memberinfo", this::memberInfo);
        server.on("/reward/missions", call -> withApp(call, () -> missions(call)));
        server.on("/reward/missionevent", call -> withApp(call, () -> map("eventMissionMapping", new ArrayList<>())));
        server.on("/reward/openurl", call -> map("url", new ArrayList<>()));
        server.on("/reward/action", this::action);
        server.on("/reward/presentui", call -> withMember(call, m -> {
            m.presented.add(String.valueOf(call.json().get("actionCode")));
            return map("success", true);
        }));
        server.on("/reward/clienterror", call -> {
            synchronized (this) {
                clientErrors.add(call.json());
            }
            return map("success", true);
        });
        server.on("/reward/home", call -> withMember(call, m -> StubServer.Reply.html(portal(m))));
        server.onPrefix("/reward/claim/", this::claim);
        server.on("/reward/signin", call -> withMember(call, m -> {
            m.signedIn = true;
            return StubServer.Reply.html(portal(m));
        }));
        server.on("/reward/signout", call -> withMember(call, m -> {
            m.signedIn = false;
            return StubServer.Reply.html(portal(m));
        }));
        server.onPrefix("/reward/banner/", call -> StubServer.Reply.html(page("Reward banner",
                "<p>" + call.path().substring("/reward/banner/".length()) + " for " + escape(call.query("appname")) + "</p>")));
        server.onPrefix("/reward/icon/", call -> Images.png(call.path()));
        server.onPrefix("/rewardads/v2/adinfo/", this::adInfo);
        server.onPrefix("/rewardads/impression/", call -> adEvent("impression", call));
        server.onPrefix("/rewardads/click/", call -> adEvent("click", call));
        server.on("/rewardads/page", call -> StubServer.Reply.html(page("Ad",
                "<a href=\"rewardadsdk://" + call.base() + "reward/home\">" + escape(call.query("locationid")) + "</a>")));
    }

    private interface MemberRoute {
        Object answer(Member member) throws Exception;
    }

    private interface AppRoute {
        Object answer() throws Exception;
    }

    /** Without the app code cookie the request is refused (400), as for an unknown app. */
    private Object withApp(StubServer.Call call, AppRoute route) throws Exception {
        String appCode = cookie(call, "appCode");
        return appCode == null || appCode.isEmpty() ? StubServer.Reply.status(400, "no app code") : route.answer();
    }

    /** The member the rpga cookie names; without one, the request is refused (401). */
    private Object withMember(StubServer.Call call, MemberRoute route) throws Exception {
        Member member;
        synchronized (this) {
            member = members.get(cookie(call, "rpga"));
        }
        if (member == null) {
            return StubServer.Reply.status(401, "not a member");
        }
        synchronized (member) {
            return route.answer(member);
        }
    }

    /** The member state; a caller without an rpga cookie becomes a new anonymous member. */
    private Object memberInfo(StubServer.Call call) throws Exception {
        return withApp(call, () -> {
            String id = cookie(call, "rpga");
            boolean created;
            Member member;
            synchronized (this) {
                created = id == null || !members.containsKey(id);
                if (created) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    members.put(id, new Member(id));
                }
                member = members.get(id);
            }
            synchronized (member) {
                member.appCode = cookie(call, "appCode");
                Map<String, Object> answer = state(member);
                answer.put("clienterror", true);
                answer.put("missionadbanner_50Url", call.base() + "reward/banner/50");
                answer.put("missionadbanner_250Url", call.base() + "reward/banner/250");
                StubServer.Reply reply = StubServer.Reply.json(answer);
                return created ? reply.header("Set-Cookie", "rpga=" + id + "; Path=/") : reply;
            }
        });
    }

    private Map<String, Object> state(Member member) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("signin", member.signedIn);
        state.put("anonymous", !member.signedIn);
        state.put("unclaimed", member.unclaimed.size());
        state.put("point", member.points);
        return state;
    }

    private Object missions(StubServer.Call call) {
        List<Object> missions = new ArrayList<>();
        for (Object[] mission : MISSIONS) {
            missions.add(mission(call, mission));
        }
        return map("missions", missions);
    }

    private Map<String, Object> mission(StubServer.Call call, Object[] mission) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("name", mission[1]);
        json.put("actionCode", mission[0]);
        json.put("iconurl", call.base() + "reward/icon/" + mission[0] + ".png");
        json.put("instruction", "Get " + mission[2] + " points");
        json.put("notificationtype", "MODAL");
        json.put("point", mission[2]);
        return json;
    }

    private static Object[] find(String actionCode) {
        for (Object[] mission : MISSIONS) {
            if (mission[0].equals(actionCode)) {
                return mission;
            }
        }
        return null;
    }

    /**
     * A logged action: an unknown code is refused (400); a mission done once already today is
     * refused until tomorrow (invalidDetail); otherwise it becomes an unclaimed achievement.
     */
    private Object action(StubServer.Call call) throws Exception {
        return withApp(call, () -> withMember(call, member -> {
            String actionCode = String.valueOf(call.json().get("actionCode"));
            member.logged.add(actionCode);
            Object[] mission = find(actionCode);
            if (mission == null) {
                return StubServer.Reply.status(400, "unknown action code");
            }
            Calendar now = Calendar.getInstance(State.ZONE);
            String today = day(now.getTime());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", true);
            if (today.equals(member.achievedOn.get(actionCode))) {
                Calendar tomorrow = (Calendar) now.clone();
                tomorrow.add(Calendar.DATE, 1);
                tomorrow.set(Calendar.HOUR_OF_DAY, 0);
                tomorrow.set(Calendar.MINUTE, 0);
                tomorrow.set(Calendar.SECOND, 0);
                tomorrow.set(Calendar.MILLISECOND, 0);
                Map<String, Object> invalid = new LinkedHashMap<>();
                invalid.put("invalidAction", true);
                invalid.put("invalidTill", tomorrow.getTimeInMillis());
                answer.put("achieved", false);
                answer.put("invalidDetail", invalid);
            } else {
                member.achievedOn.put(actionCode, today);
                member.unclaimed.add(actionCode + "/" + today);
                Map<String, Object> achieved = mission(call, mission);
                achieved.put("achieveddatestr", today);
                answer.put("achieved", true);
                answer.put("mission", achieved);
            }
            answer.put("member", state(member));
            return answer;
        }));
    }

    /** The claim page of an achievement (/reward/claim/actionCode/yyyyMMdd): its points go to the member. */
    private Object claim(StubServer.Call call) throws Exception {
        return withMember(call, member -> {
            String achievement = call.path().substring("/reward/claim/".length());
            Object[] mission = find(achievement.split("/")[0]);
            if (mission != null && member.unclaimed.remove(achievement)) {
                member.points += (Integer) mission[2];
            }
            return StubServer.Reply.html(portal(member));
        });
    }

    /** The portal: the member's points, the achievements to claim, and sign-in or sign-out. */
    private String portal(Member member) {
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"points\">").append(member.points).append(" pt</p><ul>");
        for (String achievement : member.unclaimed) {
            body.append("<li><a href=\"/reward/claim/").append(achievement).append("\">").append(achievement).append("</a></li>");
        }
        body.append("</ul>").append(member.signedIn
                ? "<a href=\"/reward/signout\">Sign out</a>" : "<a href=\"/reward/signin\">Sign in</a>");
        return page("Reward", body.toString());
    }

    /** The ad for a location: a page of this server, typeId 1 (web ad). */
    private Object adInfo(StubServer.Call call) throws Exception {
        String[] path = call.path().substring("/rewardads/v2/adinfo/".length()).split("/");
        if (path.length < 3 || path[0].isEmpty()) {
            return StubServer.Reply.status(400, "no app code");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("typeId", 1);
        content.put("size", call.query("size"));
        content.put("url", call.base() + "rewardads/page");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("size", call.query("size"));
        content.put("params", params);
        Map<String, Object> answer = map("success", true);
        answer.put("content", content);
        return answer;
    }

    private Object adEvent(String kind, StubServer.Call call) {
        synchronized (this) {
            adEvents.add(kind + "/" + call.json().get("locationId"));
        }
        return map("success", true);
    }

    private static String cookie(StubServer.Call call, String name) {
        String header = call.header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String day(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setTimeZone(State.ZONE);
        return format.format(date);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
