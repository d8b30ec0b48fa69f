/*
 * Starts the game once and checks what mod loading registered: the stack size and durability of
 * four items, the connector item's class, the connector entity type, six sound events, a single
 * common config, and that the three tools appear in the creative tab under the grappling_hook
 * section.
 */
package com.telnotor.gancho;

import static org.junit.jupiter.api.Assertions.*;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.ModLoader;

/** J1 (loading and registration) and the mixins applied by the real Mixin library. */
class ModLoadingTest {

    /**
     * Builds an id in the mod's namespace, so every registry lookup below targets the addon's own
     * entries.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(AddonGancho.MODID, path);
    }

    @Test
    void loadingRegistersItemsEntitySoundsConfigAndCreativeSection() {
        Game.start();
        // Each row is an item path and its expected max damage, where 0 means no durability; only
        // the tube stacks to 64 and the rest stack to 1, so grapple_swing expects size 1 and
        // damage 450.
        for (String[] item : new String[][] {{"plunger_launcher_test", "450"}, {"conector", "0"},
                {"grapple_swing", "450"}, {"tube", "0"}}) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id(item[0])));
            assertEquals(item[0].equals("tube") ? 64 : 1, stack.getMaxStackSize(), item[0]);
            assertEquals(Integer.parseInt(item[1]), stack.getMaxDamage(), item[0]);
        }
        assertInstanceOf(ConectorItem.class, BuiltInRegistries.ITEM.get(id("conector")));
        assertSame(AddonGancho.CONNECTOR_ENTITY.get(), BuiltInRegistries.ENTITY_TYPE.get(id("connector")));
        for (String s : List.of("fire", "rope", "connect1", "connect2", "clip_attach", "clip_detach"))
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id(s)), s);
        // The mod container must hold exactly one config, of COMMON type, backed by the very
        // object Config.SPEC.
        List<ModConfig> configs = ModLoader.container(AddonGancho.MODID).getConfigs();
        assertEquals(1, configs.size());
        assertEquals(ModConfig.Type.COMMON, configs.get(0).getType());
        assertSame(Config.SPEC, configs.get(0).getSpec());
        // TAB_ITEMS holds suppliers, so they are resolved to items before contains can compare
        // them with the registered tools.
        List<Item> tab = SimulatedRegistrate.TAB_ITEMS.stream().map(Supplier::get).toList();
        for (Item tool : List.of(AddonGancho.PLUNGER_LAUNCHER_TEST.get(), AddonGancho.GRAPPLE_SWING.get(),
                AddonGancho.CONECTOR.get())) {
            assertTrue(tab.contains(tool));
            // The section map is keyed by registry id, so each tool is turned back into its key
            // before the lookup.
            assertEquals(id("grappling_hook"), SimulatedRegistrate.ITEM_TO_SECTION.get(BuiltInRegistries.ITEM.getKey(tool)));
        }
    }
}
