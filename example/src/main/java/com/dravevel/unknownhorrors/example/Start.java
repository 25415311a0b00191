/*
 * Runs the game and a console reader side by side. A daemon thread pushes trimmed standard-input
 * lines into a blocking queue, and the main thread drains that queue before each tick, so commands
 * and ticks never overlap. When reading ends or fails, the thread queues the marker, which stops
 * the loop the same way "stop" does.
 */
package com.dravevel.unknownhorrors.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.dravevel.unknownhorrors.UnknownHorrorsMod;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Does the game's part: starts the integrated server with the mod loaded, logs one player in, then
 * runs 20 ticks a second and each console line as a server command until "stop" or end of input.
 */
public final class Start {
    /**
     * A trimmed line can never equal this, because trim strips NUL, so the marker cannot collide
     * with anything typed.
     */
    private static final String END_OF_INPUT = "\0";

    private Start() {}

    public static void main(String[] args) throws InterruptedException {
        IntegratedServer server = IntegratedServer.start(UnknownHorrorsMod.class, 0L);
        System.out.println("Player " + server.login("Player").getScoreboardName() + " joined the game");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (java.io.IOException ignored) {
                // The console closed; the loop below ends as at end of input.
            }
            lines.add(END_OF_INPUT);
        }, "console");
        // Daemon, so a readLine still blocked on open input does not keep the JVM alive after main
        // returns.
        console.setDaemon(true);
        console.start();

        CommandSourceStack source = server.createCommandSourceStack();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(END_OF_INPUT) || line.equals("stop")) {
                    System.out.println("Stopping the server");
                    return;
                }
                if (!line.isEmpty()) {
                    server.runCommand(source, line);
                    source.successes.forEach(message -> System.out.println(message.getString()));
                    source.failures.forEach(message -> System.out.println(message.getString()));
                    // The same source serves every command, so its message lists must be emptied
                    // here or the next command would print these again.
                    source.successes.clear();
                    source.failures.clear();
                }
            }
            server.tick();
            // Deadlines advance in 50 ms steps from the start time, not from when the sleep ended,
            // so a slow tick is caught up. A tick finishing 70 ms late gives a negative wait and
            // no sleep.
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                // Splits the wait into milliseconds and leftover nanoseconds: 12,345,678 ns sleeps
                // 12 ms plus 345,678 ns.
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }
}
