package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in support, not part of the module: reads stubs/settings.json (on the class path as
 * "settings.json"), the one settings file of the stand-ins (signed-in user, config center values,
 * route table, and the seed of the "space" server stand-in).
 */
public final class Settings {
    private static JSONObject settings;

    private Settings() {
    }

    public static synchronized JSONObject get() {
        if (settings == null) {
            try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("settings.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                settings = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubs/settings.json can't be read", e);
            }
        }
        return settings;
    }

    public static JSONObject section(String name) {
        JSONObject section = get().getJSONObject(name);
        return section != null ? section : new JSONObject();
    }
}
