// Stand-in for Forge 47's FMLPaths: the game dir and its config dir.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private static Path root = Path.of(System.getProperty("minecraft.gameDir", "run"));

    FMLPaths(String relative) { this.relative = relative; }

    /** Host side: sets the game dir and creates its config dir. */
    public static void loadAbsolutePaths(Path gameDir) {
        root = gameDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path get() { return relative.isEmpty() ? root : root.resolve(relative); }
}
