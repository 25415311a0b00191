/*
 * Drives boss cinematics and boss music end to end. Server calls such as BossCinematics.sendTitle,
 * and bosses spawned near the host, reach the client as payloads; the client state queues and
 * draws the cinematics, and the client's MusicManager picks a theme. Setup starts one game and
 * logs in one host. Before every test the client gets an Oblivion-on payload, and the game ticks
 * until the cinematic queue drains and no music plays. Each test places the host at its own x,
 * from 5000 to 10000, and discards its bosses at the end.
 */
package com.dravevel.unknownhorrors;

import static com.dravevel.unknownhorrors.Game.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BossClientTest {
    /**
     * Shared by every test: one game, its overworld and the host, logged in once.
     */
    private static Game game;
    private static ServerLevel level;
    private static ServerPlayer host;

    @BeforeAll
    static void start() {
        // Game.start, not startInOblivion: the server's saved Oblivion setting is left alone, so
        // the client's flag comes only from the payloads these tests send.
        game = Game.start();
        level = game.overworld();
        host = game.login("Host");
    }

    /** Each test starts with Oblivion on on the client (the server's state payload), no queued cinematic and no music. */
    @BeforeEach
    void idleClient() {
        PacketDistributor.sendToPlayer(host, new OblivionNetworking.OblivionModeStatePayload(true));
        // Waits up to 1000 ticks for any cinematic an earlier test left behind; tickUntil stops
        // silently at the cap, hence the assert after it.
        game.tickUntil(() -> !BossCinematicClientState.hasPendingEvents(), 1000);
        assertFalse(BossCinematicClientState.hasPendingEvents());
        // One more tick lets the music manager react to the empty queue before the check that
        // nothing plays.
        game.tick(1);
        assertNull(music().getCurrentMusic());
    }

    /** J34: a title then a dialogue reach the player in range, queue, and type out over a dark overlay. */
    @Test
    void j34TitleThenDialogue() {
        stand(host, 5000);
        // The boss is 30 blocks from the host, inside the range of 64 passed to both sends.
        Vec3 boss = new Vec3(5030, 100, 0);
        BossCinematics.sendTitle(level, boss, 64, "GODFORSAKEN CONSTRUCT", "THE WITHER");
        BossCinematics.sendDialogue(level, boss, 64, "THE WITHER", List.of("You dare?"));
        game.tick(60);
        GuiGraphics frame = frame();
        assertTrue(drawn(frame).contains("GODFORSAKEN CONSTRUCT"));
        // The single full-screen fill's colour 220 << 24 puts alpha 220 in the top byte with zero
        // RGB, a mostly opaque black.
        assertEquals(List.of(new GuiGraphics.Fill(0, 0, frame.guiWidth(), frame.guiHeight(), 220 << 24)), frame.fills);
        // At 140 ticks the dialogue has replaced the title, speaker first; by 200 the queue is
        // empty and nothing is drawn.
        game.tick(80);
        assertEquals(List.of("THE WITHER", "You dare?"), drawn(frame()));
        game.tick(60);
        assertFalse(BossCinematicClientState.hasPendingEvents());
        assertTrue(drawn(frame()).isEmpty());
    }

    /** A player beyond the range is sent nothing and its client queues nothing; the one inside gets the title. */
    @Test
    void outOfRangePlayerGetsNoTitle() {
        // The host is 80 blocks from the boss at 6020, past the range of 64; Near is only 20 away.
        stand(host, 6100);
        ServerPlayer near = game.login("Near");
        stand(near, 6000);
        // Counts the payloads already sent, so only this title's sends are read back.
        int sent = PacketDistributor.SENT.size();
        BossCinematics.sendTitle(level, new Vec3(6020, 100, 0), 64, "BEAST MASTER", "The Illusioner");
        List<ServerPlayer> to = PacketDistributor.SENT.subList(sent, PacketDistributor.SENT.size()).stream()
                .map(s -> (ServerPlayer) s.player()).toList();
        assertEquals(List.of(near), to);
        game.tick(60);
        assertFalse(BossCinematicClientState.hasPendingEvents());
        assertTrue(drawn(frame()).isEmpty());
    }

    /** J35: with Oblivion on on the client, each boss near it picks its ModSounds theme through SelectMusicEvent. */
    @Test
    void j35BossMusic() {
        stand(host, 7000);
        Ravager ravager = boss(EntityType.RAVAGER, 7010, 300);
        Illusioner illusioner = boss(EntityType.ILLUSIONER, 7010, 300);
        // With an illusioner riding a ravager, the theme chosen is the illusioner's.
        illusioner.startRiding(ravager);
        assertTheme("illusioner_theme");
        ravager.discard();
        illusioner.discard();
        LivingEntity warden = boss(EntityType.WARDEN, 7020, 1000);
        assertTheme("warden_theme_phase_one");
        // 500 is half the maximum of 1000 set by boss.
        warden.setHealth(500.0F);
        assertTheme("warden_theme_phase_two");
        warden.discard();
        LivingEntity dragon = boss(EntityType.ENDER_DRAGON, 7100, 750);
        assertTheme("aim_for_the_skies");
        dragon.discard();
    }

    /** J35: the chosen theme streams the track its event's entry in the mod's sounds.json names (no entry plays silence). */
    @Test
    void bossThemeStreamsItsTrack() {
        stand(host, 10000);
        LivingEntity warden = boss(EntityType.WARDEN, 10020, 1000);
        assertTheme("warden_theme_phase_one");
        assertEquals(new MusicManager.Track("unknownhorrors:music/warden_theme_phase_one", true), music().getCurrentTrack());
        warden.discard();
    }

    /** The wither theme waits for its cinematics, then moves to phase two at half health. */
    @Test
    void witherMusicPhaseChange() {
        stand(host, 8000);
        BossCinematics.sendTitle(level, new Vec3(8020, 100, 0), 64, "GODFORSAKEN CONSTRUCT", "THE WITHER");
        // The wither joins while its title is still queued: no theme at 20 ticks, phase one by
        // 120.
        LivingEntity wither = boss(EntityType.WITHER, 8020, 500);
        game.tick(20);
        assertNull(music().getCurrentMusic());
        game.tick(100);
        assertTheme("godforsaken_construct_phase_one");
        wither.setHealth(250.0F);
        assertTheme("godforsaken_construct_phase_two");
        wither.discard();
    }

    /** A boss leaving range stops its theme (nothing else would stop it), and so does Oblivion going off on the client. */
    @Test
    void bossLeavingRangeStopsTheme() {
        stand(host, 9000);
        LivingEntity warden = boss(EntityType.WARDEN, 9030, 1000);
        assertTheme("warden_theme_phase_one");
        // The warden moved 200 blocks away stops the theme within one tick; moved back to 30
        // blocks, it restarts it.
        warden.moveTo(9200.5, 100, 0.5);
        game.tick(1);
        assertNull(music().getCurrentMusic());
        warden.moveTo(9030.5, 100, 0.5);
        assertTheme("warden_theme_phase_one");
        // The next test's setup turns Oblivion back on.
        PacketDistributor.sendToPlayer(host, new OblivionNetworking.OblivionModeStatePayload(false));
        game.tick(1);
        assertNull(music().getCurrentMusic());
        warden.discard();
    }

    private static void assertTheme(String id) {
        // Ticks once so the music manager updates before it is read.
        game.tick(1);
        assertEquals(id, id(music().getCurrentMusic()));
    }

    private static String id(Music music) {
        // Null when nothing plays; otherwise only the path of the event's location, without its
        // namespace.
        return music == null ? null : music.getEvent().value().getLocation().getPath();
    }

    private static MusicManager music() {
        return Minecraft.getInstance().getMusicManager();
    }

    private static List<String> drawn(GuiGraphics frame) {
        // Texts of all strings drawn in the frame, in first-drawn order, with repeats removed.
        return frame.strings.stream().map(GuiGraphics.DrawnString::text).distinct().toList();
    }

    private static void stand(ServerPlayer player, int x) {
        level.setBlockAndUpdate(new BlockPos(x, 99, 0), Blocks.STONE.defaultBlockState());
        player.setPos(x + 0.5, 100, 0.5);
    }

    private static <T extends LivingEntity> T boss(EntityType<T> type, int x, double health) {
        T boss = type.create(level);
        // No gravity keeps the boss at y 100, level with the host.
        boss.setNoGravity(true);
        boss.moveTo(x + 0.5, 100, 0.5);
        // The maximum is raised first, or setHealth would be capped at the type's default maximum.
        boss.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        boss.setHealth((float) health);
        level.addFreshEntity(boss);
        return boss;
    }
}
