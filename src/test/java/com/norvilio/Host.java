package com.norvilio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

/** Starts the mod in the example host, in-process with a fresh game dir, and types lines into it. */
final class Host {
    static Path dir;

    private Host() {}

    static void start() {
        try {
            dir = Files.createTempDirectory("ffa");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Main.start(dir);
    }

    /** Runs the lines as a user types them and returns what the host printed. */
    static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String l : lines) Main.run(l);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    /** Alice (op) sets the spawn, the shop and map "arena" with a 60 -> 10 border over 30 s; Bob and Carol join. */
    static String configured() {
        return run("join Alice", "op Alice", "as Alice /ffa setspawn",
                "tp Alice 0 64 40", "as Alice /ffa setshop",
                "tp Alice 300 64 300", "as Alice /ffa map add arena", "/ffa map border arena 60 10 30",
                "tp Alice 0 64 0", "join Bob", "join Carol");
    }

    static String file(String relative) {
        try {
            return Files.readString(dir.resolve(relative));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
