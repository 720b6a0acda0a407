// Stand-in for NeoForge's mod loader: for each META-INF/neoforge.mods.toml on the class path it
// finds the class annotated @Mod with that modId beside it and constructs it, then starts the
// server console. The mixins were applied by the java agent (MixinAgent) before this runs.
package net.neoforged.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.dedicated.ServerConsole;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.mixin.ModsToml;

public final class ModLoader {
    private static final String MOD_DESCRIPTOR = "L" + Mod.class.getName().replace('.', '/') + ";";
    private static boolean loaded;

    private ModLoader() {}

    public static void main(String[] args) throws IOException {
        loadMods();
        new ServerConsole(System.out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Constructs every mod once per JVM, as the real loader does once per game. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        for (URL toml : ModsToml.files()) {
            for (String modId : ModsToml.values(toml, "modId")) construct(modId, root(toml));
        }
    }

    private static Path root(URL toml) {
        try {
            URI uri = toml.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // opened before
                }
            }
            return Path.of(uri).getParent().getParent();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read mod location " + toml, e);
        }
    }

    private static void construct(String modId, Path root) {
        try (Stream<Path> files = Files.walk(root)) {
            List<Path> classes = files.filter(f -> f.toString().endsWith(".class")).toList();
            for (Path file : classes) {
                // Finds @Mod classes by searching each class file's bytes for the annotation's
                // descriptor, unlike NeoForge, which reads annotations from its scan of the mod
                // file.
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR)) continue;
                String path = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                Class<?> type = Class.forName(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Only a no-argument constructor is used here; NeoForge's loader can also pass
                    // the mod's event bus, container and dist.
                    type.getDeclaredConstructor().newInstance();
                    return;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e);
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class found for " + root);
    }
}
