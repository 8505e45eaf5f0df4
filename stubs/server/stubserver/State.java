/*
 * State of the stand-in server (stubs/server): users and their ids, tokens, point terms agreement,
 * points (kept as lots that expire) and their history, mission progress, stamp-rally and campaign
 * entries, reviews, icons and uploaded files. Every answer of the server is computed from this.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class State {
    /** The server keeps the app's service time (Japan). */
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Tokyo");

    public final Content content = Content.load();
    private long nextId = 100000001L;
    private final Map<String, User> users = new HashMap<>();
    /** The ids getid handed out. */
    private final Set<String> issued = new HashSet<>();
    /** Icons registered through icon/add, by icon id. */
    final Map<String, Map<String, Object>> icons = new LinkedHashMap<>();
    /** Uploaded files by file id. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Goods reviews by JAN code: user id -> stars (1-5). */
    final Map<String, Map<String, Integer>> reviews = new HashMap<>();
    /** Stamp-rally and campaign entries by event id: user ids in order of entry. */
    final Map<String, List<String>> entries = new HashMap<>();
    /** Mail addresses sent for won events: event id + user id -> address. */
    final Map<String, String> mails = new HashMap<>();
    /** Points taken by a consume, by its return id, until they are returned. */
    final Map<String, Lot> consumed = new HashMap<>();

    public static class User {
        public final String id;
        public boolean agreed;
        /** Registered the survey attributes (on the attribute input page). */
        public boolean attributes;
        public boolean deleted;
        public String pushToken;
        public String webToken;
        public final List<Lot> lots = new ArrayList<>();
        public final List<Map<String, Object>> history = new ArrayList<>();
        /** action -> times done in the mission's current cycle, and when last done. */
        public final Map<Long, int[]> count = new HashMap<>();
        public final Map<Long, Date> last = new HashMap<>();
        public final List<String> downloads = new ArrayList<>();
        User(String id) {
            this.id = id;
        }
    }

    /** Points granted at one time, with the day they expire. */
    public static class Lot {
        int points;
        final Date expire;
        Lot(int points, Date expire) {
            this.points = points;
            this.expire = expire;
        }
    }

    /** Hands out a new user id. */
    public synchronized String newUser() {
        String id = String.valueOf(nextId++);
        issued.add(id);
        users.put(id, new User(id));
        return id;
    }

    /** The user with this id (one the server never handed out is taken as it comes, e.g. from another install). */
    public synchronized User user(String id) {
        return id == null || id.isEmpty() ? null : users.computeIfAbsent(id, User::new);
    }

    /** True for an id getid handed out. */
    public synchronized boolean known(String id) {
        return issued.contains(id);
    }

    /** The points a user holds now (expired lots don't count). */
    public synchronized int balance(String id) {
        User u = user(id);
        if (u == null) return 0;
        dropExpired(u);
        int sum = 0;
        for (Lot lot : u.lots) sum += lot.points;
        return sum;
    }

    /** Adds points as a lot that expires after the content's expireDays, and writes the history line. */
    public synchronized void grant(User u, int points, long action, String comment) {
        Calendar c = Calendar.getInstance(ZONE);
        c.add(Calendar.DAY_OF_MONTH, ((Number) content.get("expireDays")).intValue());
        u.lots.add(new Lot(points, c.getTime()));
        record(u, points, action, comment);
    }

    /** Takes points from the lots that expire first; false (nothing taken) when the balance doesn't cover them. */
    synchronized boolean take(User u, int points, long action, String comment) {
        if (points <= 0 || balance(u.id) < points) return false;
        int rest = points;
        u.lots.sort((a, b) -> a.expire.compareTo(b.expire));
        for (Lot lot : u.lots) {
            int t = Math.min(rest, lot.points);
            lot.points -= t;
            rest -= t;
        }
        u.lots.removeIf(lot -> lot.points == 0);
        record(u, -points, action, comment);
        return true;
    }

    private void record(User u, int points, long action, String comment) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("date", format("yyyy/MM/dd HH:mm:ss", new Date()));
        h.put("points", points);
        h.put("comment", comment);
        h.put("action", action);
        u.history.add(0, h);
    }

    private void dropExpired(User u) {
        Date now = new Date();
        u.lots.removeIf(lot -> lot.expire.before(now));
    }

    /** amounts, expireat (the first day points expire) and expireloss (the points lost that day). */
    synchronized Map<String, Object> pointInfo(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amounts", u == null ? 0 : balance(u.id));
        Date first = null;
        int loss = 0;
        if (u != null) {
            for (Lot lot : u.lots) {
                if (first == null || lot.expire.before(first)) first = lot.expire;
            }
            for (Lot lot : u.lots) {
                if (first != null && format("yyyyMMdd", lot.expire).equals(format("yyyyMMdd", first))) loss += lot.points;
            }
        }
        m.put("expireat", first == null ? "" : format("yyyy/MM/dd", first));
        m.put("expireloss", loss);
        return m;
    }

    /** Moves every point and the history of one user onto another (account merge). */
    synchronized int merge(User from, User to) {
        int points = balance(from.id);
        to.lots.addAll(from.lots);
        from.lots.clear();
        to.history.addAll(0, from.history);
        from.history.clear();
        return points;
    }

    synchronized String newReturnId(int points) {
        String id = UUID.randomUUID().toString();
        consumed.put(id, new Lot(points, null));
        return id;
    }

    synchronized List<String> entries(String eventId) {
        return entries.computeIfAbsent(eventId, k -> new ArrayList<>());
    }

    static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(ZONE);
        return f.format(date);
    }
}
