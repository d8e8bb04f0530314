// Stand-in for NeoForge (host program): the mods loaded, and their loading.
package net.neoforged.fml;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.fml.common.Mod;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    public final Set<String> ids = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String id) {
        return ids.contains(id);
    }

    /** As NeoForge does: each META-INF/neoforge.mods.toml on the class path names mod ids, whose @Mod classes in the same folder are constructed. */
    public static void loadMods() throws Exception {
        ClassLoader loader = ModList.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            // Mod ids are read with a regex rather than a TOML parser.
            Matcher modId = Pattern.compile("modId\\s*=\\s*\"(.+?)\"").matcher(new String(toml.openStream().readAllBytes()));
            while (modId.find()) {
                INSTANCE.ids.add(modId.group(1));
            }
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && INSTANCE.isLoaded(mod.value())) {
                    // Only a public no-argument constructor is used here; NeoForge can also pass
                    // the mod's event bus and container to @Mod constructors.
                    type.getConstructor().newInstance();
                }
            }
        }
    }
}
