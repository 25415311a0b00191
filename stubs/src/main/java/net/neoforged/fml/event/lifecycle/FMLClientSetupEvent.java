// Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, written from the mod's calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.neoforged.bus.api.Event {
    /**
     * Runs the work at once, while NeoForge queues it for the main thread.
     */
    public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }
}
