// Stand-in for NeoForge (host program): the game's folders.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir;
    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    public static void loadAbsolutePaths(Path root) throws IOException {
        gameDir = root;
        Files.createDirectories(CONFIGDIR.get());
    }

    public Path get() {
        return gameDir.resolve(folder);
    }
}
