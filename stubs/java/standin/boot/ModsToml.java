// Stand-in for FML's reading of META-INF/neoforge.mods.toml (NightConfig): a tiny TOML reader giving each
// table's string values, enough for [[mods]] modId, [[mixins]] config and [[dependencies.<id>]].
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModsToml {
    // One table: its header ("" for the top, "mods" for [[mods]]) and its key/value pairs.
    public record Table(String header, Map<String, String> values) {}

    private ModsToml() {}

    public static List<URL> find(ClassLoader loader) {
        try {
            return Collections.list(loader.getResources("META-INF/neoforge.mods.toml"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // The values of key in every table with that header, in file order.
    public static List<String> values(List<Table> tables, String header, String key) {
        return tables.stream().filter(t -> t.header().equals(header) && t.values().containsKey(key)).map(t -> t.values().get(key)).toList();
    }

    // The mixin configs named by every mods.toml the loader sees.
    public static List<String> mixinConfigs(ClassLoader loader) {
        List<String> out = new ArrayList<>();
        for (URL url : find(loader)) out.addAll(values(read(url), "mixins", "config"));
        return out;
    }

    public static List<Table> read(URL url) {
        String[] lines;
        try (InputStream in = url.openStream()) {
            lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n");
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + url, e);
        }
        List<Table> tables = new ArrayList<>(List.of(new Table("", new LinkedHashMap<>())));
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].strip();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                tables.add(new Table(line.replaceAll("^\\[+|\\].*$", "").strip(), new LinkedHashMap<>()));
                continue;
            }
            if (eq < 0) throw new IllegalStateException(url + ":" + (i + 1) + ": not a key = value line");
            String value = line.substring(eq + 1).strip();
            if (value.startsWith("'''") || value.startsWith("\"\"\"")) {
                // multi-line string: up to the closing quotes, maybe lines later
                String q = value.substring(0, 3);
                StringBuilder sb = new StringBuilder(value.substring(3));
                while (sb.indexOf(q) < 0 && ++i < lines.length) sb.append('\n').append(lines[i]);
                value = sb.indexOf(q) < 0 ? sb.toString() : sb.substring(0, sb.indexOf(q));
            } else if (value.startsWith("\"") || value.startsWith("'")) {
                int end = value.indexOf(value.charAt(0), 1);
                if (end < 0) throw new IllegalStateException(url + ":" + (i + 1) + ": unterminated string");
                value = value.substring(1, end);
            } else if (value.contains("#")) {
                value = value.substring(0, value.indexOf('#')).strip();
            }
            tables.get(tables.size() - 1).values().put(line.substring(0, eq).strip().replace("\"", ""), value);
        }
        return tables;
    }
}
