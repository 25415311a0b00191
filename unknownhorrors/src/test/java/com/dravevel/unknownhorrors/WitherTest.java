/*
 * Checks the wither encounter on a game started with Oblivion mode on. A listener registered in
 * `start` records every entity that joins a level, and for each wither skull owned by a
 * `WitherBoss` it records a `Shot`: the skull's offset from the wither at spawn time, and whether
 * the skull is dangerous. Each test places its players and withers at its own z (0, 400, up to
 * 2800), ticks the game, and checks health floors, chat lines, which heads fired, minions and the
 * item displays worn by the bosses. The recorded lists are never cleared, so helpers pick out
 * entries by owner or summoner.
 */
package com.dravevel.unknownhorrors;

import static com.dravevel.unknownhorrors.Game.hit;
import static com.dravevel.unknownhorrors.Game.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.math.Transformation;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.world.entity.WitherSkeletonMinion;

class WitherTest {
    /**
     * Every entity that joins during any test, kept for the whole run. Copy-on-write lets the
     * listener add to it while tests read it.
     */
    private static final List<Entity> JOINED = new CopyOnWriteArrayList<>();
    /**
     * One record per skull fired by a wither, in join order.
     */
    private static final List<Shot> SHOTS = new CopyOnWriteArrayList<>();
    private static Game game;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.startInOblivion();
        level = game.overworld();
        // Registered once, before any wither spawns, so no skull is missed.
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> {
            JOINED.add(event.getEntity());
            if (event.getEntity() instanceof WitherSkull skull && skull.getOwner() instanceof WitherBoss owner) {
                // The offset is taken from positions at join time, and `heads` reads the firing
                // head from it.
                SHOTS.add(new Shot(owner, skull.position().subtract(owner.position()), skull.isDangerous()));
            }
        });
    }

    /** J30: a summoned wither has 500 HP and the legion team, plays its intro to players in range unhurt, then is released. */
    @Test
    void j30WitherEncounter() {
        ServerPlayer player = player("j30", 0, null);
        ServerPlayer far = player("j30far", 0, null);
        // Moves the second player to x 110, 110 blocks from the wither, to check that the intro
        // does not reach players out of range.
        far.setPos(110.0, 64.0, 0.0);
        // Added as a fresh entity, which is the only case in these tests where the intro plays.
        // The withers added as loaded skip the intro, which `witherPhaseAndDeathGates` checks.
        WitherBoss wither = wither(player, 120.0F, false);
        assertEquals(500.0F, wither.getHealth());
        assertEquals("uh_wither_legion", wither.getTeam().getName());
        game.tick(1);
        assertTrue(said(player, "GODFORSAKEN CONSTRUCT") && said(player, "If you take one swing, I will kill you."));
        assertFalse(said(far, "GODFORSAKEN CONSTRUCT"));
        assertTrue(wither.isNoAi());
        // A 40-damage hit during the intro leaves the 500 health unchanged.
        hit(wither, 40.0F);
        assertEquals(500.0F, wither.getHealth());
        // After 561 ticks in all, the intro has released the wither's AI.
        game.tick(560);
        assertFalse(wither.isNoAi());
    }

    /** Phase gate: any hit in phase one stops at 250; cinematics take no damage; each killing blow, a second in the same tick too, leaves 1 until the death cinematic ends. */
    @Test
    void witherPhaseAndDeathGates() {
        ServerPlayer player = player("gates", 400, null);
        // A wither loaded at 300 health skips the intro but still wears its three stars.
        WitherBoss wither = wither(player, 300.0F, true);
        game.tick(1);
        assertFalse(said(player, "GODFORSAKEN CONSTRUCT"));
        assertEquals(3, stars(wither).size());
        // 1000 damage from 300 would kill it, but the phase-one floor stops it at 250.
        hit(wither, 1000.0F);
        assertEquals(250.0F, wither.getHealth());
        game.tick(1);
        hit(wither, 100.0F);
        assertEquals(250.0F, wither.getHealth());
        // Notes the explosion count so that the radius check looks only at explosions from the
        // phase change.
        int explosions = level.explosions.size();
        // 430 ticks carry the wither through the transition into phase two: taunt line, Strength
        // and Speed effects, and a radius-4 explosion sourced from it.
        game.tick(430);
        assertTrue(said(player, "You are a despicable asshole, and you know that."));
        assertTrue(wither.hasEffect(MobEffects.DAMAGE_BOOST) && wither.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(level.explosions.stream().skip(explosions).anyMatch(e -> e.source() == wither && e.radius() == 4.0F));
        hit(wither, 1000.0F);
        assertEquals(1.0F, wither.getHealth());
        // A second killing blow in the same tick also leaves 1.
        hit(wither, 1000.0F);
        assertEquals(1.0F, wither.getHealth());
        game.tick(1);
        // A third blow, after the death cinematic has begun, leaves 1 again.
        hit(wither, 1000.0F);
        assertEquals(1.0F, wither.getHealth());
        // Stars are captured before death so that their removal can be checked afterwards.
        List<Display.ItemDisplay> stars = stars(wither);
        game.tick(370);
        assertTrue(said(player, "What... Are... You..?"));
        assertFalse(wither.isAlive());
        assertTrue(stars.stream().allMatch(Entity::isRemoved));
    }

    /** The first attack plan follows what the target holds: a bow draws skulls, a shield a teleport strike, a sword a cleave with sword volleys. */
    @Test
    void witherTargetsByHeldWeapon() {
        // Three players at z 800, 1200 and 1600 hold a bow, a shield (off hand) and a diamond
        // sword; each gets a loaded wither at 300 health.
        WitherBoss bow = wither(player("bow", 800, Items.BOW), 300.0F, true);
        WitherBoss shield = wither(player("shield", 1200, Items.SHIELD), 300.0F, true);
        WitherBoss sword = wither(player("sword", 1600, Items.DIAMOND_SWORD), 300.0F, true);
        Vec3 shieldStart = shield.position();
        // 75 ticks give each wither time to start its first attack plan.
        game.tick(75);
        assertEquals(List.of(3, 0, 0), List.of(skulls(bow).size(), skulls(shield).size(), skulls(sword).size()));
        // Counts netherite-sword item displays within 16 blocks of each wither; only the sword
        // holder's wither has two.
        assertEquals(List.of(0, 0, 2), List.of(swords(bow), swords(shield), swords(sword)));
        assertTrue(shield.position().distanceTo(shieldStart) > 3.0);
    }

    /** Skull attacks fire from the heads in turn (spiral barrage over all three, side-head suppression from both sides) and leave the wither unhurt; summoned minions join the legion. */
    @Test
    void witherHeadsTakeTurnsAndMinionsJoinLegion() {
        ServerPlayer player = player("heads", 2000, Items.BOW);
        WitherBoss wither = wither(player, 300.0F, true);
        // Waits, with a bound of 1500, until all three heads have fired and at least one minion
        // summoned by this wither has joined.
        game.tickUntil(() -> heads(wither, false).size() == 3 && JOINED.stream().anyMatch(e -> e instanceof WitherSkeletonMinion m && m.getSummoner() == wither), 1500);
        // `heads` returns distinct indices sorted ascending, so this means every head fired.
        assertEquals(List.of(0, 1, 2), heads(wither, false));
        assertEquals(wither.getMaxHealth(), wither.getHealth());
        List<WitherSkeletonMinion> minions = JOINED.stream().filter(e -> e instanceof WitherSkeletonMinion m && m.getSummoner() == wither)
                .map(WitherSkeletonMinion.class::cast).toList();
        // Exactly three minions name this wither as their summoner.
        assertEquals(3, minions.size());
        assertTrue(minions.stream().allMatch(m -> m.isAlliedTo(wither) && m.getTarget() == player));

        // A second wither starts at 150 health instead of 300; this check counts only
        // non-dangerous skulls and needs both side heads among them.
        WitherBoss second = wither(player("heads2", 2400, Items.BOW), 150.0F, true);
        game.tickUntil(() -> heads(second, true).containsAll(List.of(1, 2)), 3000);
        assertTrue(heads(second, true).containsAll(List.of(1, 2)));
    }

    /** J33: a living wither wears three stars at its heads and a dragon four scales; they grow as health drops and go when Oblivion is off. */
    @Test
    void j33BossAdornments() {
        ServerPlayer player = player("adorn", 2800, null);
        WitherBoss wither = wither(player, 300.0F, true);
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        // The dragon is placed at x 40, y 90, z 2800 and added as a loaded entity.
        dragon.setPos(40.0, 90.0, 2800.0);
        level.addLoadedEntity(dragon);
        game.tick(1);
        List<Display.ItemDisplay> stars = stars(wither);
        assertEquals(3, stars.size());
        // The crown point lies 3 blocks above the wither, the same height as the centre-head
        // offset in `heads`.
        Vec3 crown = new Vec3(wither.getX(), wither.getY() + 3.0, wither.getZ());
        assertTrue(stars.stream().anyMatch(d -> d.position().distanceTo(crown) < 1.2));
        List<Display.ItemDisplay> scales = level.getEntitiesOfClass(Display.ItemDisplay.class, dragon.getBoundingBox().inflate(8.0),
                d -> d.getItemStack().is(ModItems.DRAGON_SCALE.get()));
        assertEquals(4, scales.size());
        float before = scale(stars.get(0));
        // 200 damage takes the wither from 300 to 100, and after one tick the first star's scale
        // has grown.
        hit(wither, 200.0F);
        game.tick(1);
        assertTrue(scale(stars.get(0)) > before);
        try {
            game.oblivion(false);
            game.tick(1);
            assertTrue(stars.stream().allMatch(Entity::isRemoved) && scales.stream().allMatch(Entity::isRemoved));
        } finally {
            // Oblivion is turned back on even if an assertion fails, because the remaining tests
            // share this game.
            game.oblivion(true);
        }
    }

    /**
     * Places the player at (0, 64, z) with no gravity and no damage taken. A shield goes in the
     * off hand, any other item in the main hand, and null leaves both empty.
     */
    private static ServerPlayer player(String name, double z, Item held) {
        ServerPlayer player = game.login(name);
        player.setPos(0.0, 64.0, z);
        player.setNoGravity(true);
        player.setInvulnerable(true);
        if (held != null) {
            player.setItemSlot(held == Items.SHIELD ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, new ItemStack(held));
        }
        return player;
    }

    /**
     * Spawns the wither 8 blocks further along z from the player, with its health set before it is
     * added. `fromDisk` picks `addLoadedEntity` over `addFreshEntity`.
     */
    private static WitherBoss wither(ServerPlayer near, float health, boolean fromDisk) {
        WitherBoss wither = EntityType.WITHER.create(level);
        wither.setPos(near.getX(), 64.0, near.getZ() + 8.0);
        wither.setHealth(health);
        if (fromDisk) {
            level.addLoadedEntity(wither);
        } else {
            level.addFreshEntity(wither);
        }
        return wither;
    }

    private static List<Shot> skulls(WitherBoss wither) {
        return SHOTS.stream().filter(s -> s.owner() == wither).toList();
    }

    /**
     * Counts netherite-sword item displays within 16 blocks of the wither's box.
     */
    private static int swords(WitherBoss wither) {
        return level.getEntitiesOfClass(Display.ItemDisplay.class, wither.getBoundingBox().inflate(16.0),
                d -> d.getItemStack().is(Items.NETHERITE_SWORD)).size();
    }

    /** Heads (0 centre, 1 and 2 the side heads, as the Epic Fight patch places them) that skulls were fired from, dangerous ones left out if asked. */
    private static List<Integer> heads(WitherBoss wither, boolean plainOnly) {
        // Keeps only offsets with z 0 that match a head: (0, 3.0) is the centre head, 0; (1.3,
        // 2.2) is head 1; (-1.3, 2.2) is head 2; all within 1e-6. Any other offset is dropped.
        return SHOTS.stream().filter(s -> s.owner() == wither && !(plainOnly && s.dangerous()))
                .filter(s -> Math.abs(s.offset().z) < 1e-6 && (Math.abs(s.offset().y - 3.0) < 1e-6 && Math.abs(s.offset().x) < 1e-6
                        || Math.abs(s.offset().y - 2.2) < 1e-6 && Math.abs(Math.abs(s.offset().x) - 1.3) < 1e-6))
                .map(s -> s.offset().y > 2.5 ? 0 : s.offset().x > 0 ? 1 : 2).distinct().sorted().toList();
    }

    /**
     * Nether-star item displays within 4 blocks of the wither's position, taken as a point box
     * inflated by 4.
     */
    private static List<Display.ItemDisplay> stars(WitherBoss wither) {
        return level.getEntitiesOfClass(Display.ItemDisplay.class, new AABB(wither.position(), wither.position()).inflate(4.0),
                d -> d.getItemStack().is(Items.NETHER_STAR));
    }

    private static float scale(Display.ItemDisplay display) {
        // Decodes the display's "transformation" NBT with the extended codec, throws if decoding
        // fails, and returns the x scale.
        return Transformation.EXTENDED_CODEC.parse(NbtOps.INSTANCE, display.getDisplayData("transformation")).result().orElseThrow().getScale().x;
    }

    /**
     * One recorded skull: the wither that owns it, its spawn position minus the wither's position,
     * and its dangerous flag.
     */
    private record Shot(WitherBoss owner, Vec3 offset, boolean dangerous) {
    }
}
