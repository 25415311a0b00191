/*
 * Contract for server-side projectiles that tick each step and can be discarded.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.server.level.ServerLevel;

interface DisplayProjectile {
    boolean tick(ServerLevel level);

    void discard(ServerLevel level);
}
