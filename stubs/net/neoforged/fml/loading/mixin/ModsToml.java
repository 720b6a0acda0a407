// Stand-in for the part of NeoForge's loader that reads META-INF/neoforge.mods.toml: the values of
// one key (modId, or a [[mixins]] config) in every such file on the class path.
package net.neoforged.fml.loading.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModsToml {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    private ModsToml() {}

    public static List<URL> files() {
        try {
            return Collections.list(ClassLoader.getSystemClassLoader().getResources(PATH));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<String> values(URL file, String key) {
        List<String> values = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int eq = line.indexOf('=');
                // A line scan, not a TOML parser like NeoForge's: a matching key counts in any
                // table, and modId="examplemod" gives examplemod.
                if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                    values.add(line.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }
}
