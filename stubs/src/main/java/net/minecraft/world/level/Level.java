// Stand-in for net.minecraft.world.level.Level, written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * In-memory world: blocks live in a hash map plus sorted per-column maps for height queries, and
 * entities live in id and UUID maps. Sounds, entity events, break progress and explosions are
 * appended to public lists instead of being sent to any client. Unlike the game, there are no
 * chunks and no block updates.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final SoundEvent EXPLODE_SOUND = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.generic.explode"));
    private static int nextEntityId = 1;

    public final RandomSource random;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int maxBuildHeight;
    protected long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<EntityEventRecord> entityEvents = new ArrayList<>();
    public final Map<Integer, BreakProgress> breakProgress = new HashMap<>();
    public final List<ExplosionRecord> explosions = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed, int minBuildHeight, int maxBuildHeight) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
        this.minBuildHeight = minBuildHeight;
        this.maxBuildHeight = maxBuildHeight;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public int getMinBuildHeight() { return minBuildHeight; }
    public int getMaxBuildHeight() { return maxBuildHeight; }
    public boolean isOutsideBuildHeight(int y) { return y < minBuildHeight || y >= maxBuildHeight; }
    public MinecraftServer getServer() { return null; }
    public Difficulty getDifficulty() { return difficulty; }
    public GameRules getGameRules() { return gameRules; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public DamageSources damageSources() { return damageSources; }

    /**
     * Any position with x and z inside ±30,000,000 counts as loaded, whatever its y; the game
     * checks build height and whether the chunk is loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags are ignored, so no neighbour updates or block place and remove hooks run, unlike
     * the game.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY()) || !isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long column = ((long) pos.getX() << 32) ^ (pos.getZ() & 0xFFFFFFFFL);
        if (state.isAir()) {
            blocks.remove(pos);
            TreeMap<Integer, BlockState> col = columns.get(column);
            if (col != null) col.remove(pos.getY());
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, c -> new TreeMap<>()).put(pos.getY(), state);
        }
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /**
     * This always leaves air, whereas the game leaves the block's fluid, so a waterlogged block
     * would turn to water.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    /**
     * Drops one stack of the block's own item instead of loot-table drops, refuses liquids, and
     * leaves air rather than the block's fluid.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir() || state.isLiquid()) return false;
        playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
        if (dropBlock && !isClientSide && state.getBlock().asItem() != Items.AIR) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock())));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(((long) x << 32) ^ (z & 0xFFFFFFFFL));
        if (col != null) {
            for (Map.Entry<Integer, BlockState> e : col.descendingMap().entrySet()) {
                if (type.isOpaque().test(e.getValue())) return e.getKey() + 1;
            }
        }
        return minBuildHeight;
    }

    /**
     * Steps cell by cell and treats a hit block as a full cube, so the hit point is where the ray
     * enters that cell; the game clips against real shapes.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0;
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        boolean first = true;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            if (context.hits(getBlockState(pos))) {
                return new BlockHitResult(from.lerp(to, t), face, pos, first);
            }
            if (x == endX && y == endY && z == endZ) break;
            first = false;
            if (tx <= ty && tx <= tz) {
                if (tx > 1.0) break;
                t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                if (ty > 1.0) break;
                t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tz > 1.0) break;
                t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }

    public boolean addFreshEntity(Entity entity) { return addEntity(entity, false); }

    public boolean addLoadedEntity(Entity entity) { return addEntity(entity, true); }

    private boolean addEntity(Entity entity, boolean loadedFromDisk) {
        UUID uuid = entity.getUUID();
        // A missing or clashing UUID is replaced with a random one and the entity is still added,
        // whereas the game refuses an entity whose UUID is already present.
        if (uuid == null || entitiesByUuid.containsKey(uuid)) {
            if (uuid != null && entitiesByUuid.get(uuid) == entity) return false;
            uuid = new UUID(random.nextLong(), random.nextLong());
            entity.setUUID(uuid);
        }
        // Ids come from a counter shared by all levels when an entity is added; the game assigns
        // them when the entity is constructed.
        entity.setId(nextEntityId++);
        if (!isClientSide && NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(uuid, entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID());
    }

    private void pruneRemoved() {
        entitiesById.values().removeIf(e -> {
            if (!e.isRemoved()) return false;
            entitiesByUuid.remove(e.getUUID());
            return true;
        });
    }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    public List<Entity> getAllEntities() {
        pruneRemoved();
        return new ArrayList<>(entitiesById.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (clazz.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = clazz.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntitiesOfClass(clazz, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && predicate.test(e));
    }

    public List<? extends Player> players() {
        return getEntitiesOfClass(Player.class, new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7), p -> true);
    }

    /**
     * Spectators are always skipped, even if the predicate accepts them; the game leaves that to
     * the predicate.
     */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> predicate) {
        return getAllEntities().stream()
                .filter(e -> e instanceof Player p && !p.isSpectator() && predicate.test(p))
                .filter(e -> maxDistance < 0.0 || e.distanceToSqr(x, y, z) < maxDistance * maxDistance)
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(x, y, z)))
                .map(e -> (Player) e).orElse(null);
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, e -> e != entity);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        entityEvents.add(new EntityEventRecord(entity, event));
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress > 9) {
            breakProgress.remove(breakerId);
        } else {
            breakProgress.put(breakerId, new BreakProgress(pos, progress));
        }
    }

    /**
     * Damage and knockback fall off linearly, with no line-of-sight exposure. Blocks in the sphere
     * whose resistance is below radius × 2.5 vanish without drops. The game uses ray tracing and a
     * quadratic damage curve.
     */
    public ExplosionRecord explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        ExplosionRecord record = new ExplosionRecord(source, x, y, z, radius, interaction);
        explosions.add(record);
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2.0;
        for (Entity e : getEntities(source, new AABB(center, center).inflate(reach), e -> !(e instanceof Player p && p.isSpectator()))) {
            Vec3 offset = e.position().subtract(center);
            double dist = offset.length();
            if (dist > reach) continue;
            // With radius 4 the reach is 8, so an entity 2 away gets impact 0.75, 0.75 × 4 × 4 =
            // 12 damage and a push of 0.75 along its offset.
            double impact = 1.0 - dist / reach;
            e.hurt(damageSources.explosion(source, source), (float) (impact * radius * 4.0));
            e.setDeltaMovement(e.getDeltaMovement().add(offset.normalize().scale(impact)));
        }
        boolean breaks = interaction != ExplosionInteraction.NONE
                && (interaction != ExplosionInteraction.MOB || getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING));
        if (breaks) {
            int r = (int) Math.ceil(radius);
            BlockPos origin = BlockPos.containing(x, y, z);
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
                BlockState state = getBlockState(pos);
                if (!state.isAir() && Vec3.atCenterOf(pos).distanceTo(center) <= radius
                        && state.getDestroySpeed(this, pos) >= 0.0F && state.getBlock().getExplosionResistance() < radius * 2.5F) {
                    setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        playSound(null, x, y, z, EXPLODE_SOUND, SoundSource.BLOCKS, 4.0F, 1.0F);
        return record;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record EntityEventRecord(Entity entity, byte event) {
    }

    public record BreakProgress(BlockPos pos, int progress) {
    }

    public record ExplosionRecord(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
    }
}
