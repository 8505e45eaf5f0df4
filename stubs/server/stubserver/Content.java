/*
 * The stand-in server's content (missions, news, pickups, campaigns, goods ...): plain data in
 * content.json beside this file, read once when the server starts.
 */
package stubserver;

import net.arnx.jsonic.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class Content {
    private final Map<String, Object> data;

    private Content(Map<String, Object> data) {
        this.data = data;
    }

    /** content.json under the project folder (Maven's basedir, else the working directory). */
    static Content load() {
        Path file = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")),
                "stubs", "server", "stubserver", "content.json");
        try {
            return new Content(JSON.decode(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server content not found: " + file, e);
        }
    }

    public Object get(String key) {
        return data.get(key);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String key) {
        return (Map<String, Object>) data.get(key);
    }

    /** The mission entry for an action code, or null. */
    public Map<String, Object> mission(long action) {
        for (Map<String, Object> m : list("missions")) {
            if (((Number) m.get("action")).longValue() == action) return m;
        }
        return null;
    }
}
