/*
 * Appends accessory effect descriptions to item tooltips. On each tooltip event, getPages maps the
 * hovered stack to a list of TooltipPage records, or null when the item has no accessory text.
 * onTooltip then adds a blank spacer and a gold "Accessory Slot" header, and appendPage writes one
 * page: the only page directly, or, for combined accessories with several pages, the page picked
 * from the current clock time. Pages are built with the single and page helpers, and the text is
 * hard-coded English rather than translation keys.
 */
package com.dravevel.unknownhorrors;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

final class AccessoryTooltipHandler {
    /**
     * How long each page of a multi-page tooltip stays visible, in milliseconds; a four-page
     * tooltip therefore repeats every 8800 ms.
     */
    private static final long CYCLE_MILLIS = 2200L;

    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<TooltipPage> pages = getPages(stack);
        // Items without accessory text get nothing added, not even the spacer or header.
        if (pages == null || pages.isEmpty()) {
            return;
        }

        event.getToolTip().add(Component.empty());
        event.getToolTip().add(Component.literal("Accessory Slot").withStyle(ChatFormatting.GOLD));
        // A lone page is shown without the "[n/total]" counter or the "Rotates automatically"
        // hint.
        if (pages.size() == 1) {
            appendPage(event, pages.get(0), false, 1, 1);
            return;
        }

        // Multi-page tooltips cycle by wall-clock time
        int page = (int) (Util.getMillis() / CYCLE_MILLIS % pages.size());
        appendPage(event, pages.get(page), true, page + 1, pages.size());
    }

    /**
     * Writes one page: an aqua title when the title is non-empty, with a 1-based "[index/total]"
     * suffix only when rotating, then each line in gray, then a dark-gray hint when rotating.
     */
    private static void appendPage(ItemTooltipEvent event, TooltipPage page, boolean rotating, int index, int total) {
        if (!page.title().isEmpty()) {
            String suffix = rotating ? " [" + index + "/" + total + "]" : "";
            event.getToolTip().add(Component.literal(page.title() + suffix).withStyle(ChatFormatting.AQUA));
        }
        for (String line : page.lines()) {
            event.getToolTip().add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
        if (rotating) {
            event.getToolTip().add(Component.literal("Rotates automatically").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Returns the pages for the first matching check, going top to bottom, so order matters only
     * if one stack could match two checks. Vanilla totems and ominous banners are included
     * alongside mod items; anything unmatched falls through to null.
     */
    private static List<TooltipPage> getPages(ItemStack stack) {
        if (stack.is(Items.TOTEM_OF_UNDYING)) {
            return single("Cheats death once while equipped in an Accessory slot.");
        }
        // The banner check comes before the mod items and uses the display name rather than the
        // item type alone.
        if (isOminousBanner(stack)) {
            return single("+20% knockback resistance while equipped.");
        }
        if (stack.is(ModItems.WITHERING_WINGS.get())) {
            return single("Temporary creative flight with a recharge on landing.", "Can be worn in Accessory, Back, or Wings slots.");
        }
        if (stack.is(ModItems.WITCHS_BREW.get())) {
            return single("50% chance to instantly clear a new debuff.");
        }
        if (stack.is(ModItems.VINDICATORS_JEWEL.get())) {
            return single("Holding an axe grants Strength I.");
        }
        if (stack.is(ModItems.PILLAGED_EMERALD.get())) {
            return single("Villager trades give the result twice.");
        }
        if (stack.is(ModItems.RAVAGERS_HORN.get())) {
            return single("Use the Ravager Horn hotkey to summon or recall your bound ravager.");
        }
        if (stack.is(ModItems.ILLUSIONERS_GLYPH.get())) {
            return single("Use the Illusioner's Glyph hotkey to summon vexes or swap their modes.");
        }
        if (stack.is(ModItems.SKELETON_HAND.get())) {
            return single("Your arrows home in on targets within 2 blocks.");
        }
        if (stack.is(ModItems.STRAY_BOW.get())) {
            return single("Your arrows apply Slowness on hit.");
        }
        if (stack.is(ModItems.BOGGED_SKULL.get())) {
            return single("Poison immunity.", "Three orbiting bone shields block hits and regenerate.");
        }
        if (stack.is(ModItems.ZOMBIE_BRAIN.get())) {
            return single("Undead mobs can no longer dig toward you.");
        }
        if (stack.is(ModItems.HUSK_HEAD.get())) {
            return single("Undead mobs can no longer build towers toward you.");
        }
        if (stack.is(ModItems.DROWNED_ALGAE.get())) {
            return single("Take 25% less damage from thrown tridents.");
        }
        if (stack.is(ModItems.SPIDER_FANG.get())) {
            return single("Feed spiders spider eyes to tame and ride them.", "Use Web Shot while mounted to fire a binding web.");
        }
        if (stack.is(ModItems.CAVE_SPIDERS_SILK.get())) {
            return single("Web Shot also applies Poison and Wither.");
        }
        if (stack.is(ModItems.CREEPER_FUSE.get())) {
            return single("Take 40% less explosion damage.");
        }
        if (stack.is(ModItems.PHANTOM_WING.get())) {
            return single("Withering Wings flight lasts 10% longer.");
        }
        if (stack.is(ModItems.SLIME_CORE.get())) {
            return single("20% higher jumps.", "Sticky terrain no longer slows you.");
        }
        if (stack.is(ModItems.ENDERMAN_ARM.get())) {
            return single("+1 block and entity reach.", "Endermen stay passive to you.");
        }
        if (stack.is(ModItems.LIQUID_MAGMA.get())) {
            return single("Complete fire immunity.");
        }
        if (stack.is(ModItems.WITHERED_RIB.get())) {
            // Single-page entries may carry several lines; they are still one page, so they never
            // rotate.
            return single("A lethal hit is negated once per minute.", "Grants Absorption II for 30 seconds when it triggers.");
        }
        if (stack.is(ModItems.BLAZE_ASH.get())) {
            return single("30% less lava damage.", "Fireball hotkey fires a spread of homing blaze bolts.");
        }
        if (stack.is(ModItems.GHAST_TENTACLE.get())) {
            return single("Fireball hotkey fires a ghast blast.", "Combines with Blaze Ash to upgrade the whole spread.");
        }
        if (stack.is(ModItems.STRIDER_SKIN.get())) {
            return single("Ride mobs without a saddle, but they move 20% slower.", "Striders automatically steer where you look.");
        }
        if (stack.is(ModItems.PIGLIN_BRUTE_AXE.get())) {
            return single("Axes burn targets and apply the Midas debuff.");
        }
        if (stack.is(ModItems.PIGLIN_EAR.get())) {
            return single("Nearby gold ore pings and lights up.");
        }
        if (stack.is(ModItems.HOGLIN_LEATHER.get())) {
            return single("+2 Armor and +2 Armor Toughness.");
        }
        if (stack.is(ModItems.ZOGLIN_TUSK.get())) {
            return single("+2 damage.", "Your hits launch enemies upward.");
        }
        if (stack.is(ModItems.GILDED_HOOF.get())) {
            return single("Piglins ignore you even without gold armor.");
        }
        if (stack.is(ModItems.SHULKER_HEART.get())) {
            return single("Your hits inflict Levitation.", "Right-click to slam marked targets back down.");
        }
        if (stack.is(ModItems.DRAGON_SCALE.get())) {
            return single("Fireball hotkey fires an extra dragon shot.", "Dragon Breath hotkey sprays lingering breath.", "Dragon breath no longer hurts you.");
        }
        if (stack.is(ModItems.BEACON_ACCESSORY.get())) {
            return single("Beacon hotkey cycles a max-level beacon buff for free.");
        }
        if (stack.is(ModItems.IRON_GOLEM_ROSE.get())) {
            return single("Permanent Hero of the Village.");
        }
        if (stack.is(ModItems.ELDER_GUARDIAN_SPIKE.get())) {
            return single("Free Thorns III.", "Fireball hotkey also releases five homing lasers.");
        }
        if (stack.is(ModItems.WARDEN_TENDRIL.get())) {
            return single("Hostile mobs that make noise glow for you.");
        }
        if (stack.is(ModItems.GUARDIAN_EYE.get())) {
            return single("Laser hotkey locks onto a target and beams it.", "15 second cooldown.");
        }
        if (stack.is(ModItems.BOTTLED_WIND.get())) {
            return single("Wind Charge hotkey launches you upward.");
        }
        // Combined accessories return several titled pages, and the page count sets the rotation
        // length; this one has three pages, so each shows for 2200 ms in a 6600 ms cycle.
        if (stack.is(ModItems.ILLAGER_CROWN.get())) {
            return List.of(
                page("Survival", "Totem revive while equipped.", "+20% knockback resistance.", "50% debuff purge chance."),
                page("Raid Loot", "Strength I while holding an axe.", "Villager trades reward double.", "Ravager Horn summon included."),
                page("Glyph", "Illusioner's Glyph summon and mode swap included.")
            );
        }
        if (stack.is(ModItems.OVERWORLDIAN_CHIMERA.get())) {
            return List.of(
                page("Ranged", "Homing arrows.", "Arrows apply Slowness.", "Poison immunity and bone shield."),
                page("Undead", "Zombies cannot dig to you.", "Zombies cannot tower to you.", "25% less trident damage."),
                page("Spider", "Tame and ride spiders.", "Web Shot available.", "Web Shot gains Poison and Wither.", "40% less explosion damage.")
            );
        }
        // Four pages here, the longest cycle alongside the cloak below.
        if (stack.is(ModItems.AMALGAMATION.get())) {
            return List.of(
                page("Mobility", "Longer wings.", "Sticky terrain no longer slows you.", "+1 reach and passive Endermen."),
                page("Defense", "Fire immunity.", "Lethal-hit save once per minute.", "Ride mobs without saddles."),
                page("Firepower", "Fireball hotkey gains blaze and ghast shots.", "Dragon shot upgrade included.", "Piglin Ear ore pings included."),
                page("Combat", "+2 Armor and Toughness.", "+2 damage and launch hits.", "Piglins stay passive.", "Levitation slam included.")
            );
        }
        if (stack.is(ModItems.SLAYERS_CLOAK.get())) {
            return List.of(
                page("Core Set", "Includes Illager Crown.", "Includes Withering Wings.", "Includes Overworldian Chimera."),
                page("Advanced Set", "Includes Amalgamation.", "Infinite Hero of the Village.", "Guardian Eye beam."),
                page("Boss Set", "Elder Guardian Spike lasers.", "Warden Tendril glow sense.", "Bottled Wind launch."),
                page("Utility", "All accessory hotkeys and passive bonuses are merged into one slot.")
            );
        }
        // Null signals "not an accessory" to onTooltip, which treats it the same as an empty list.
        return null;
    }

    /**
     * Any banner whose hover name equals "Ominous Banner" ignoring case matches, including one
     * renamed to that text, while a banner whose displayed name is in another language does not.
     */
    private static boolean isOminousBanner(ItemStack stack) {
        return stack.getItem() instanceof BannerItem
            && stack.getHoverName().getString().equalsIgnoreCase("Ominous Banner");
    }

    /**
     * Builds a one-page list with an empty title, which makes appendPage skip the title line and
     * print only the given lines.
     */
    private static List<TooltipPage> single(String... lines) {
        return List.of(page("", lines));
    }

    /**
     * List.of turns the varargs into an unmodifiable list and throws if any line is null.
     */
    private static TooltipPage page(String title, String... lines) {
        return new TooltipPage(title, List.of(lines));
    }

    /**
     * Immutable pairing of an optional title (empty string for none) and the lines printed beneath
     * it.
     */
    private record TooltipPage(String title, List<String> lines) {
    }
}
