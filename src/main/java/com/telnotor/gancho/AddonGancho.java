/*
 * Registers the addon's sounds, connector entity type and items through deferred registers, and
 * hooks them into the mod event bus when the mod is constructed. The constructor also adds a
 * common-setup listener and a common config. During common setup, queued work adds three of the
 * items to Simulated's creative tab list and maps each one to the addon's own section id. The
 * static holders are only declared while the class loads; their values exist only after the
 * registers have fired on the bus.
 */
package com.telnotor.gancho;

import com.mojang.logging.LogUtils;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(AddonGancho.MODID)
public class AddonGancho {

    public static final String MODID = "addon_gancho";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each register only gathers entries during static initialisation; nothing reaches the game
     * registries until the constructor attaches it to the mod bus.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, MODID);

    /**
     * These initialisers call sound(), which uses SOUNDS, so SOUNDS must be declared above them;
     * static fields initialise in text order, and reordering them would pass a null register.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_FIRE = sound("fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_ROPE = sound("rope");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_CONNECT1 = sound("connect1");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_CONNECT2 = sound("connect2");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_CLIP_ATTACH = sound("clip_attach");
    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_CLIP_DETACH = sound("clip_detach");

    // Registers a variable-range sound event under this mod's namespace.
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // The supplier runs later, when the registry fires. For example, "fire" becomes the id
        // addon_gancho:fire, and a variable-range event's hearing distance follows the volume it
        // is played at.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath(MODID, name)));
    }

    /**
     * Sized as a 0.6 by 0.6 box, tracked by clients within 12 chunks, and synced every tick so
     * clients follow a connector that moves along its cable.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ConnectorEntity>> CONNECTOR_ENTITY =
            ENTITY_TYPES.register("connector", () -> EntityType.Builder
                    .<ConnectorEntity>of(ConnectorEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build("connector"));

    // Item registry
    public static final DeferredHolder<Item, PlungerLauncherTest> PLUNGER_LAUNCHER_TEST =
            ITEMS.register("plunger_launcher_test",
                    () -> new PlungerLauncherTest(new Item.Properties().stacksTo(1).durability(450)));

    // "Conector" connector tool; dropped again when a connector entity breaks.
    public static final DeferredHolder<Item, ConectorItem> CONECTOR =
            ITEMS.register("conector", () -> new ConectorItem(new Item.Properties().stacksTo(1)));

    // "Grapple Swing" — a right-click fires a dart; a second right-click while it is out retracts it.
    public static final DeferredHolder<Item, GrappleSwingItem> GRAPPLE_SWING =
            ITEMS.register("grapple_swing",
                    () -> new GrappleSwingItem(new Item.Properties().stacksTo(1).durability(450)));

    // "Connector Tube" — a plain item.
    public static final DeferredHolder<Item, Item> CONNECTOR_TUBE =
            ITEMS.register("tube", () -> new Item(new Item.Properties()));

    /** Section of Simulated's creative tab that the addon items are grouped under. */
    public static final ResourceLocation SIM_SECTION =
            ResourceLocation.fromNamespaceAndPath(MODID, "grappling_hook");

    public AddonGancho(IEventBus modEventBus, ModContainer modContainer) {
        // All four registers must be attached here, before the registry events fire; otherwise
        // calling get() on their holders fails at runtime.
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        SOUNDS.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
        // Register Config
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * By common setup the registries are filled, so getId() and the item suppliers resolve.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Add the addon items to Simulated's creative tab, grouped under SIM_SECTION.
        event.enqueueWork(() -> {
            // enqueueWork runs this block later on the main thread rather than on the parallel
            // setup thread, so Simulated's shared tab collections are not changed concurrently.
            addToSimSection(PLUNGER_LAUNCHER_TEST.getId(), PLUNGER_LAUNCHER_TEST);
            addToSimSection(GRAPPLE_SWING.getId(), GRAPPLE_SWING);
            addToSimSection(CONECTOR.getId(), CONECTOR);
        });
    }

    @SuppressWarnings("unchecked")
    private static void addToSimSection(ResourceLocation itemId,
                                        Supplier<? extends Item> item) {
        // The method reference wraps the holder, so the item is read each time the supplier is
        // called, not now.
        SimulatedRegistrate.TAB_ITEMS.add((Supplier<Item>) item::get);
        // Keyed by item id. Adding the same item twice just puts the same section again.
        SimulatedRegistrate.ITEM_TO_SECTION.put(itemId, SIM_SECTION);
    }

}
