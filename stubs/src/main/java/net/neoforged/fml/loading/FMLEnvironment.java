// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment: the stand-in host always runs server and client in one process.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
