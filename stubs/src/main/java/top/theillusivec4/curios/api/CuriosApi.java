// Stand-in for top.theillusivec4.curios.api.CuriosApi, written from the mod's calls.
package top.theillusivec4.curios.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    public static final String MODID = "curios";

    private record SlotType(String getIdentifier, int getSize) implements ISlotType {
    }

    private static Map<String, ISlotType> slotTypes;
    private static Map<String, Set<String>> entitySlots;
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /**
     * Slot types and per-entity slot lists come from JSON files under data/<namespace>/curios on
     * the classpath, not from loaded datapacks as in Curios. Every cached inventory is dropped, so
     * entities get fresh empty inventories after a reload.
     */
    public static synchronized void reload() {
        Map<String, ISlotType> types = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : readJson("slots").entrySet()) {
            String id = e.getKey().substring(e.getKey().indexOf('/') + 1);
            JsonObject json = e.getValue();
            int size = json.has("size") ? json.get("size").getAsInt() : 1;
            String op = json.has("operation") ? json.get("operation").getAsString() : "SET";
            int old = types.containsKey(id) && !(json.has("replace") && json.get("replace").getAsBoolean()) ? types.get(id).getSize() : 0;
            types.put(id, new SlotType(id, Math.max(0, op.equals("ADD") ? old + size : op.equals("REMOVE") ? old - size : size)));
        }
        Map<String, Set<String>> entities = new LinkedHashMap<>();
        for (JsonObject json : readJson("entities").values()) {
            for (var ent : json.getAsJsonArray("entities")) {
                Set<String> slots = entities.computeIfAbsent(ent.getAsString().replaceFirst("^minecraft:", ""), k -> new LinkedHashSet<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    slots.clear();
                }
                if (json.has("slots")) {
                    json.getAsJsonArray("slots").forEach(s -> slots.add(s.getAsString()));
                }
            }
        }
        slotTypes = types;
        entitySlots = entities;
        synchronized (INVENTORIES) {
            INVENTORIES.clear();
        }
    }

    private static Map<String, JsonObject> readJson(String kind) {
        Map<String, JsonObject> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = CuriosApi.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path root;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ex) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    root = fs.getPath("data");
                } else {
                    root = Path.of(uri);
                }
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve("curios").resolve(kind);
                        if (Files.isDirectory(dir)) {
                            try (Stream<Path> files = Files.list(dir)) {
                                for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                    String name = f.getFileName().toString();
                                    try (Reader r = Files.newBufferedReader(f)) {
                                        out.put(ns.getFileName().toString().replace("/", "") + "/" + name.substring(0, name.length() - 5),
                                                JsonParser.parseReader(r).getAsJsonObject());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Failed to read curios " + kind + " data", e);
        }
        return out;
    }

    public static synchronized Map<String, ISlotType> getSlots() {
        if (slotTypes == null) {
            reload();
        }
        return Collections.unmodifiableMap(slotTypes);
    }

    public static Map<String, ISlotType> getEntitySlots(LivingEntity entity) {
        Map<String, ISlotType> all = getSlots();
        Map<String, ISlotType> out = new LinkedHashMap<>();
        for (String id : entitySlots.getOrDefault(entity.getType().getId(), Set.of())) {
            if (all.containsKey(id)) {
                out.put(id, all.get(id));
            }
        }
        return out;
    }

    public static Map<String, ISlotType> getItemStackSlots(ItemStack stack, LivingEntity entity) {
        Map<String, ISlotType> out = new LinkedHashMap<>(getEntitySlots(entity));
        out.keySet().removeIf(id -> !isTagged(stack, id));
        return out;
    }

    private static boolean isTagged(ItemStack stack, String slot) {
        return stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(MODID, slot)))
                || stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(MODID, "curio")));
    }

    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        if (stack.isEmpty() || !getEntitySlots(slotContext.entity()).containsKey(slotContext.identifier())
                || !isTagged(stack, slotContext.identifier())) {
            return false;
        }
        return !(stack.getItem() instanceof ICurioItem curio) || curio.canEquip(slotContext, stack);
    }

    /**
     * Inventories are built on demand and held only in memory for each entity, so nothing is
     * saved, unlike Curios, which stores them as entity data. Players get one even when they have
     * no slots.
     */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        Map<String, ISlotType> slots = entity == null ? Map.of() : getEntitySlots(entity);
        if (entity == null || slots.isEmpty() && !(entity instanceof Player)) {
            return Optional.empty();
        }
        synchronized (INVENTORIES) {
            return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new Inventory(e, slots)));
        }
    }

    private static final class Slots implements ICurioStacksHandler, IDynamicStackHandler {
        private final LivingEntity wearer;
        private final String identifier;
        private final ItemStack[] stacks;

        Slots(LivingEntity wearer, String identifier, int size) {
            this.wearer = wearer;
            this.identifier = identifier;
            this.stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override public String getIdentifier() { return identifier; }
        @Override public int getSlots() { return stacks.length; }
        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
        /**
         * Every context is fixed as non-cosmetic and visible, while Curios slots can be cosmetic
         * or hidden.
         */
        SlotContext context(int slot) { return new SlotContext(identifier, wearer, slot, false, true); }

        /**
         * Calls onUnequip and onEquip as soon as the slot changes, while Curios detects changes
         * and calls them during the wearer's tick.
         */
        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            ItemStack old = stacks[slot];
            ItemStack now = stack == null ? ItemStack.EMPTY : stack;
            stacks[slot] = now;
            if (old != now && !old.isEmpty() && old.getItem() instanceof ICurioItem curio) {
                curio.onUnequip(context(slot), now, old);
            }
            if (old != now && !now.isEmpty() && now.getItem() instanceof ICurioItem curio) {
                curio.onEquip(context(slot), old, now);
            }
        }
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        Inventory(LivingEntity wearer, Map<String, ISlotType> slots) {
            slots.forEach((id, type) -> curios.put(id, new Slots(wearer, id, type.getSize())));
        }

        @Override public Map<String, ICurioStacksHandler> getCurios() { return Collections.unmodifiableMap(curios); }
        @Override public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(curios.get(identifier)); }

        @Override
        public List<SlotResult> findCurios(String... identifiers) {
            List<String> wanted = List.of(identifiers);
            return find(h -> wanted.contains(h.getIdentifier()), s -> true);
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) { return find(h -> true, filter); }

        private List<SlotResult> find(Predicate<Slots> slotFilter, Predicate<ItemStack> filter) {
            List<SlotResult> out = new ArrayList<>();
            for (ICurioStacksHandler h : curios.values()) {
                Slots slots = (Slots) h;
                for (int i = 0; slotFilter.test(slots) && i < slots.getSlots(); i++) {
                    ItemStack stack = slots.getStackInSlot(i);
                    if (!stack.isEmpty() && filter.test(stack)) {
                        out.add(new SlotResult(slots.context(i), stack));
                    }
                }
            }
            return out;
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            ICurioStacksHandler h = curios.get(identifier);
            if (h != null && index >= 0 && index < h.getSlots()) {
                h.getStacks().setStackInSlot(index, stack);
            }
        }

        @Override
        public void tick() {
            for (SlotResult r : findCurios(s -> s.getItem() instanceof ICurioItem)) {
                ((ICurioItem) r.stack().getItem()).curioTick(r.slotContext(), r.stack());
            }
        }
    }
}
