package com.telnotor.gancho;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "addon_gancho", bus = EventBusSubscriber.Bus.MOD)
public final class AddonGanchoNet {

    /** Mapa cliente: mano sostenida (holder) → objetivo (target). */
    public static final Map<UUID, UUID> HAND_LINKS = new ConcurrentHashMap<>();

    /** Anclas de agarre en el servidor: holder UUID → target UUID.
     *  Se difunde con {@link HandLinkPayload}. */
    private static final Map<UUID, UUID> SERVER_LINKS = new ConcurrentHashMap<>();

    /** Datos de cuerda de nave recibidos: longitud y segmentos en mundo.
     *  ropeLength < 0 en los reenvíos de la envoltura del propietario. */
    public record ShipRopeData(double ropeLength, List<Vec3> segments) {}
    /** Cuerdas de nave recibidas (cliente): hookId → data. */
    public static final Map<Integer, ShipRopeData> SHIP_ROPES = new ConcurrentHashMap<>();
    /** entityId de MI gancho principal reportado por el servidor; -1 = ninguno. */
    public static volatile int MAINHOOK_ID = -1;
    /** entityId de MI gancho OFF reportado por el servidor; -1 = ninguno. */
    public static volatile int OFFHOOK_ID = -1;

    private static final double REEL_EXTRA_DOWN = 0.1;
    private static final double REEL_MAX_V = 4.0;
    /**
     * -2 is outside every real inventory index. It cannot collide with a slot returned from the
     * loop in consumeOne or with -1, which means not found.
     */
    private static final int OFFHAND_SLOT = -2;

    private AddonGanchoNet() {}

    /** Holder (mano sostenida) del que target es el agarre, o null si target no se sostiene. */
    public static UUID holderOf(UUID target) {
        // This is a linear scan over all links. If more than one holder holds the same target,
        // which holder is returned depends on map iteration order.
        for (Map.Entry<UUID, UUID> e : HAND_LINKS.entrySet()) {
            if (e.getValue().equals(target)) return e.getKey();
        }
        return null;
    }

    /** Cliente → servidor: pide enlazar dos dardos ya clavados con el tensado elegido. */
    public record PlacePayload(int dartA, int dartB, float t) implements CustomPacketPayload {
        public static final Type<PlacePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "place_connector"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PlacePayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, PlacePayload::dartA,
                        ByteBufCodecs.VAR_INT, PlacePayload::dartB,
                        ByteBufCodecs.FLOAT, PlacePayload::t,
                        PlacePayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: retirar un conector. */
    public record RemovePayload(int entityId) implements CustomPacketPayload {
        public static final Type<RemovePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "remove_connector"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RemovePayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, RemovePayload::entityId, RemovePayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: ajustar el tensado del conector que estás montando. */
    public record RidePayload(int entityId, float t, float yaw) implements CustomPacketPayload {
        public static final Type<RidePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "ride_connector"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RidePayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, RidePayload::entityId,
                        ByteBufCodecs.FLOAT, RidePayload::t,
                        ByteBufCodecs.FLOAT, RidePayload::yaw,
                        RidePayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: el jugador recoge su cuerda de prueba. Retira los dardos
     *  marcados {@code no_join} que estén al alcance. */
    public record RemoveCablePayload(int dartA, int dartB) implements CustomPacketPayload {
        public static final Type<RemoveCablePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "remove_cable"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RemoveCablePayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, RemoveCablePayload::dartA,
                        ByteBufCodecs.VAR_INT, RemoveCablePayload::dartB,
                        RemoveCablePayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: agarrar a alguien (targetId ≥ 0) o soltarlo (targetId = -1).
     *  El servidor valida rango y que el objetivo esté montado en un conector. */
    public record GrabHandPayload(int targetId) implements CustomPacketPayload {
        public static final Type<GrabHandPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "grab_hand"));
        public static final StreamCodec<RegistryFriendlyByteBuf, GrabHandPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, GrabHandPayload::targetId, GrabHandPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: desenganchar el columpio de ese gancho. */
    public record DetachSwingPayload(int hookId) implements CustomPacketPayload {
        public static final Type<DetachSwingPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "detach_swing"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DetachSwingPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, DetachSwingPayload::hookId,
                        DetachSwingPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: el jugador en columpio ACTUALIZA la velocidad de su gancho
     *  respecto al pivote y la longitud libre. La posición del jugador no se toca. */
    public record ReelHookPayload(int hookId, double px, double py, double pz,
                                  double freeLen, boolean pull) implements CustomPacketPayload {
        public static final Type<ReelHookPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "reel_hook"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ReelHookPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, ReelHookPayload::hookId,
                        ByteBufCodecs.DOUBLE, ReelHookPayload::px,
                        ByteBufCodecs.DOUBLE, ReelHookPayload::py,
                        ByteBufCodecs.DOUBLE, ReelHookPayload::pz,
                        ByteBufCodecs.DOUBLE, ReelHookPayload::freeLen,
                        ByteBufCodecs.BOOL, ReelHookPayload::pull,
                        ReelHookPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: dirección de arrastre del reel durante el columpio.
     *  Se guarda por jugador en el servidor. */
    public record SwingReelPayload(int dir) implements CustomPacketPayload {
        public static final Type<SwingReelPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "swing_reel"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SwingReelPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, SwingReelPayload::dir, SwingReelPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Cliente → servidor: disparar o retraer el gancho de la mano secundaria. */
    public record FireOffHandPayload() implements CustomPacketPayload {
        public static final Type<FireOffHandPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "fire_offhand"));
        public static final StreamCodec<RegistryFriendlyByteBuf, FireOffHandPayload> CODEC =
                StreamCodec.unit(new FireOffHandPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: entityIds de MI gancho principal y MI gancho OFF (-1 = ninguno). */
    public record HookIdsPayload(int mainId, int offId) implements CustomPacketPayload {
        public static final Type<HookIdsPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "hook_ids"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HookIdsPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, HookIdsPayload::mainId,
                        ByteBufCodecs.VAR_INT, HookIdsPayload::offId, HookIdsPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → clientes: cuerda de columpio anclada a una nave. Los puntos viajan como
     *  triples de doubles con un StreamCodec de Vec3 que se reutiliza para la lista. */
    public record SwingShipRopePayload(int hookId, double ropeLength,
                                       List<Vec3> segments) implements CustomPacketPayload {
        public static final Type<SwingShipRopePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "swing_ship_rope"));
        /**
         * Each point costs three doubles, 24 bytes. The list codec adds a count in front.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, Vec3> VEC3 = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Vec3::x,
                ByteBufCodecs.DOUBLE, Vec3::y,
                ByteBufCodecs.DOUBLE, Vec3::z,
                Vec3::new);
        public static final StreamCodec<RegistryFriendlyByteBuf, SwingShipRopePayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SwingShipRopePayload::hookId,
                        ByteBufCodecs.DOUBLE, SwingShipRopePayload::ropeLength,
                        VEC3.apply(ByteBufCodecs.list()), SwingShipRopePayload::segments,
                        SwingShipRopePayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** PROPIETARIO → servidor: la cuerda de MI swing anclado a una nave, ya envuelta
     *  alrededor del casco. El servidor valida que sea mío y la reenvía a los demás. */
    public record OwnerWrapPayload(int hookId, List<Vec3> segments) implements CustomPacketPayload {
        public static final Type<OwnerWrapPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "owner_wrap"));
        private static final StreamCodec<RegistryFriendlyByteBuf, Vec3> VEC3 = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Vec3::x,
                ByteBufCodecs.DOUBLE, Vec3::y,
                ByteBufCodecs.DOUBLE, Vec3::z,
                Vec3::new);
        public static final StreamCodec<RegistryFriendlyByteBuf, OwnerWrapPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, OwnerWrapPayload::hookId,
                        VEC3.apply(ByteBufCodecs.list()), OwnerWrapPayload::segments,
                        OwnerWrapPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Servidor → cliente: holder sostiene a target (active) o lo suelta (!active). */
    public record HandLinkPayload(UUID holder, UUID target, boolean active) implements CustomPacketPayload {
        public static final Type<HandLinkPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("addon_gancho", "hand_link"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HandLinkPayload> CODEC =
                StreamCodec.composite(UUIDUtil.STREAM_CODEC, HandLinkPayload::holder,
                        UUIDUtil.STREAM_CODEC, HandLinkPayload::target,
                        ByteBufCodecs.BOOL, HandLinkPayload::active,
                        HandLinkPayload::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads here are registered under network version "1". Changing any codec layout
        // means both sides must change it together.
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(PlacePayload.TYPE, PlacePayload.CODEC, AddonGanchoNet::handlePlace);
        r.playToServer(RemovePayload.TYPE, RemovePayload.CODEC, AddonGanchoNet::handleRemove);
        r.playToServer(RidePayload.TYPE, RidePayload.CODEC, AddonGanchoNet::handleRide);
        r.playToServer(RemoveCablePayload.TYPE, RemoveCablePayload.CODEC, AddonGanchoNet::handleRemoveCable);
        r.playToServer(GrabHandPayload.TYPE, GrabHandPayload.CODEC, AddonGanchoNet::handleGrab);
        r.playToServer(DetachSwingPayload.TYPE, DetachSwingPayload.CODEC, AddonGanchoNet::handleDetachSwing);
        r.playToServer(ReelHookPayload.TYPE, ReelHookPayload.CODEC, AddonGanchoNet::handleReelHook);
        r.playToServer(SwingReelPayload.TYPE, SwingReelPayload.CODEC, AddonGanchoNet::handleSwingReel);
        r.playToServer(FireOffHandPayload.TYPE, FireOffHandPayload.CODEC, AddonGanchoNet::handleFireOffHand);
        r.playToServer(OwnerWrapPayload.TYPE, OwnerWrapPayload.CODEC, AddonGanchoNet::handleOwnerWrap);
        r.playToClient(HandLinkPayload.TYPE, HandLinkPayload.CODEC, AddonGanchoNet::handleHandLinkClient);
        r.playToClient(SwingShipRopePayload.TYPE, SwingShipRopePayload.CODEC, AddonGanchoNet::handleShipRopeClient);
        r.playToClient(HookIdsPayload.TYPE, HookIdsPayload.CODEC, AddonGanchoNet::handleHookIdsClient);
    }

    private static void handlePlace(PlacePayload p, IPayloadContext ctx) {
        // Handlers are called off the main thread. Every world, inventory or map access is done
        // inside enqueueWork so it runs on the main thread.
        ctx.enqueueWork(() -> {
            // Packets whose sender is not a server player in a ServerLevel are ignored. The same
            // pattern opens each server handler.
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            if (!(level.getEntity(p.dartA()) instanceof LaunchedPlungerEntity a)) return;
            if (!(level.getEntity(p.dartB()) instanceof LaunchedPlungerEntity b)) return;
            // Both darts must already be stuck. Free or missing darts drop the request without
            // consuming anything.
            if (!a.isPlunged() || !b.isPlunged()) return;
            // En creativo no hace falta llevar un conector.
            if (!sp.getAbilities().instabuild && !hasConnector(sp)) return;

            ConnectorEntity ce = new ConnectorEntity(AddonGancho.CONNECTOR_ENTITY.get(), level);
            ce.setup(a, b, p.t());
            ce.setPlaceYaw(sp.getYRot()); // yaw del jugador al colocar
            level.addFreshEntity(ce);
            level.playSound(null, ce.getX(), ce.getY(), ce.getZ(),
                    AddonGancho.SOUND_CLIP_ATTACH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // Consume un conector y recuerda su slot para devolverlo al retirar.
            ce.setOriginSlot(consumeOne(sp));
        });
    }

    private static void handleRemove(RemovePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            if (!(level.getEntity(p.entityId()) instanceof ConnectorEntity ce) || !ce.isAlive()) return;
            // A rider may remove its own connector from any distance. Anyone else must be within
            // 10 blocks, since 100 is 10².
            if (!sp.getUUID().equals(ce.getRiderUuid()) && ce.distanceToSqr(sp) >= 100.0) return; // same 10-block tolerance as riding, but not for its rider
            level.playSound(null, ce.getX(), ce.getY(), ce.getZ(),
                    AddonGancho.SOUND_CLIP_DETACH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // The slot must be read before discard(). A value of -1 or any unknown index skips the
            // slot-specific branches in giveOneToSlot and goes straight to inv.add or a drop.
            int slot = ce.getOriginSlot(); // -1 = origen desconocido → fallback
            ce.discard();
            giveOneToSlot(sp, slot);
        });
    }

    private static void handleRide(RidePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            if (!(level.getEntity(p.entityId()) instanceof ConnectorEntity ce)) return;
            if (ce.distanceToSqr(sp) >= 100.0) return; // tolerancia anti-exploit (10 bloques)
            UUID cur = ce.getRiderUuid();
            // If nobody rides the connector, the sender becomes the rider. If the sender already
            // rides it, only t and yaw are updated.
            if (cur != null && !cur.equals(sp.getUUID())) return; // montado por otro
            ce.setT(p.t());
            ce.setRider(sp.getUUID(), p.yaw());
        });
    }

    private static void handleRemoveCable(RemoveCablePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            discardTestDart(level, sp, p.dartA());
            discardTestDart(level, sp, p.dartB());
        });
    }

    private static void discardTestDart(ServerLevel level, ServerPlayer sp, int id) {
        // Each dart id is checked on its own. A missing, wrong-type, unmarked or distant dart is
        // skipped without affecting the other one.
        if (!(level.getEntity(id) instanceof LaunchedPlungerEntity d)) return;
        // Solo dardos de prueba (no_join) al alcance — anti-exploit.
        if (!d.getPersistentData().getBoolean("addon_gancho:no_join")) return;
        if (d.distanceToSqr(sp) >= 4096.0) return; // 64 bloques
        d.discard();
    }

    private static void handleGrab(GrabHandPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            UUID holder = sp.getUUID();
            if (p.targetId() < 0) { // soltar
                if (SERVER_LINKS.remove(holder) != null) {
                    // A release only needs the holder. The client removes by holder key, so the
                    // target field here just repeats the holder. Nothing is sent when the holder
                    // held nobody.
                    PacketDistributor.sendToAllPlayers(new HandLinkPayload(holder, holder, false));
                }
                return;
            }
            // The target must be another player. Grabbing oneself or a non-player entity is
            // ignored.
            if (!(level.getEntity(p.targetId()) instanceof ServerPlayer target) || target == sp) return;
            if (sp.distanceToSqr(target) > 64.0) return; // rango (8 bloques)
            if (!isConnectorRider(level, target.getUUID(), target)) return; // solo si el objetivo monta un conector
            // The map is keyed by holder, so each holder has at most one target. Grabbing a new
            // player overwrites the old link here and in HAND_LINKS on every client, with no
            // separate release packet.
            SERVER_LINKS.put(holder, target.getUUID());
            PacketDistributor.sendToAllPlayers(new HandLinkPayload(holder, target.getUUID(), true));
        });
    }

    /** ¿{@code who} está montado en algún ConnectorEntity a menos de 8 bloques de {@code near}? */
    private static boolean isConnectorRider(ServerLevel level, UUID who, Entity near) {
        // The search box is the target's bounding box grown by 8 on every axis. Because it is a
        // box, a connector near a corner can be up to about 8·√3 blocks away and still count.
        for (ConnectorEntity ce : level.getEntitiesOfClass(ConnectorEntity.class,
                near.getBoundingBox().inflate(8.0))) {
            if (who.equals(ce.getRiderUuid())) return true;
        }
        return false;
    }

    /** Servidor: descarta el gancho indicado, suelta la referencia del jugador si era su
     *  gancho principal y le reenvía los hookIds. */
    private static void handleDetachSwing(DetachSwingPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            PlayerLaunchedPlungerExtension duck = (PlayerLaunchedPlungerExtension) sp;
            // Only the owner may detach a hook, and only while it is not removed. Foreign or stale
            // ids are ignored.
            if (!(level.getEntity(p.hookId()) instanceof LaunchedPlungerEntity hook) || hook.isRemoved()
                    || hook.getOwner() != sp) return;
            // The hook is discarded first. The player's plunger reference is then cleared only if
            // it points at this same hook, so a detach on an off-hand hook leaves the main one in
            // place.
            hook.discard();
            if (duck.simulated$getLaunchedPlunger() == hook) {
                duck.simulated$setLaunchedPlunger(null);
            }
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    AddonGancho.SOUND_CLIP_DETACH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // This is sent after the reference is cleared, so the client receives -1 for the hook
            // that was just detached.
            sendHookIds(sp);
        });
    }

    /** Reel de columpio en el servidor: ajusta la velocidad del gancho libre respecto al
     *  pivote del cliente. Si el gancho está más lejos que la longitud libre se quita la
     *  componente radial saliente y, con pull, se acerca hasta esa longitud. La velocidad
     *  final queda acotada. */
    private static void handleReelHook(ReelHookPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
            if (!(level.getEntity(p.hookId()) instanceof LaunchedPlungerEntity hook) || hook.isRemoved()) return;
            if (hook.isPlunged()) return; // solo ganchos libres, no clavados
            Vec3 pivot = new Vec3(p.px(), p.py(), p.pz());
            // Pivot and free length come from the client as raw doubles. NaN or infinity would
            // poison the dot products and the normalize call, so such packets are dropped before
            // any math.
            if (!Double.isFinite(pivot.x) || !Double.isFinite(pivot.y) || !Double.isFinite(pivot.z)
                    || !Double.isFinite(p.freeLen())) return;
            // 1e8 is a squared distance, so it allows pivots up to 10,000 blocks from the hook.
            if (hook.position().distanceToSqr(pivot) > 1e8D) return; // anti-grief: pivote cercano al gancho
            Vec3 toHook = hook.position().subtract(pivot);
            double d = toHook.length();
            // Velocidad actual con un extra hacia abajo.
            Vec3 v = hook.getDeltaMovement().add(0.0, -REEL_EXTRA_DOWN, 0.0);
            // The pull branch runs only while the hook is farther from the pivot than the free
            // length. The d > 1.0e-4 guard keeps the division in the next line away from zero. For
            // example, with d = 10 and freeLen = 8, the direction is toHook / 10, any outward
            // speed along it is removed, and pull adds dir * (8 - 10), a push of 2 back toward the
            // pivot.
            if (d > p.freeLen() && d > 1.0e-4) {
                Vec3 dir = toHook.scale(1.0 / d);
                double radial = v.dot(dir); // + = alejándose del pivote
                if (radial > 0.0) v = v.subtract(dir.scale(radial)); // frena el saliente
                if (p.pull()) v = v.add(dir.scale(p.freeLen() - d)); // acerca el gancho hasta la longitud libre
            }
            // Clamping comes last, so it also bounds the pull impulse. A velocity of length 6 is
            // rescaled to length 4.0 (4² = 16 is compared with lengthSqr 36). A velocity of
            // exactly 4 is left as it is.
            if (v.lengthSqr() > REEL_MAX_V * REEL_MAX_V) v = v.normalize().scale(REEL_MAX_V);
            hook.setDeltaMovement(v);
            hook.hasImpulse = true; // sincroniza la nueva velocidad con los clientes
        });
    }

    /** Guarda por jugador la dirección de arrastre del reel. */
    private static void handleSwingReel(SwingReelPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // dir is stored as sent. Its meaning is decided in SwingServer.
            SwingServer.setReel(sp.getUUID(), p.dir());
        });
    }

    /** Dispara o retrae el gancho de la mano secundaria del jugador. */
    private static void handleFireOffHand(FireOffHandPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            GrappleSwingItem.fireOrRetractOffHand(sp);
        });
    }

    /** (cliente) Guarda MIS entityId de gancho principal y OFF. -1 = ninguno. */
    private static void handleHookIdsClient(HookIdsPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Both ids are replaced together. A -1 clears the matching hook.
            MAINHOOK_ID = p.mainId();
            OFFHOOK_ID = p.offId();
        });
    }

    /** Componer y mandar los hookIds de {@code sp} (principal + OFF) al propio jugador. */
    public static void sendHookIds(ServerPlayer sp) {
        LaunchedPlungerEntity main = ((PlayerLaunchedPlungerExtension) sp)
                .simulated$getLaunchedPlunger();
        // The main id is reported only for a live swing dart that is not the off-hand hook. This
        // keeps an off-hand hook held in the shared plunger slot from showing up as the main hook.
        int mainId = (main != null && !main.isRemoved()
                && ((TestDartAccess) main).addonGancho$isSwingDart()
                && !((TestDartAccess) main).addonGancho$isOffHandHook()) ? main.getId() : -1;
        LaunchedPlungerEntity off = GrappleSwingItem.findOffHook(sp);
        int offId = (off != null && !off.isRemoved()) ? off.getId() : -1;
        PacketDistributor.sendToPlayer(sp, new HookIdsPayload(mainId, offId));
    }

    /** PROPIETARIO → servidor: validar que el gancho es un swing propio y reenviar la cuerda
     *  envuelta a los DEMÁS jugadores del nivel (no al emisor). */
    private static void handleOwnerWrap(OwnerWrapPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)
                    || !(sp.level() instanceof ServerLevel level)) return;
            // Lists shorter than 2 points cannot describe a rope, and lists longer than 80 are
            // refused. Both are rejected before any entity lookup.
            if (p.segments() == null || p.segments().size() < 2 || p.segments().size() > 80) return;
            if (!(level.getEntity(p.hookId()) instanceof LaunchedPlungerEntity hook)
                    || hook.isRemoved() || hook.getOwner() != sp
                    || !((TestDartAccess) hook).addonGancho$isSwingDart()) return;

            // Relays carry ropeLength -1. The sender is skipped and only players in the sender's
            // level receive it.
            SwingShipRopePayload relay = new SwingShipRopePayload(p.hookId(), -1.0, p.segments());
            for (ServerPlayer other : level.players()) {
                if (other != sp) PacketDistributor.sendToPlayer(other, relay);
            }
        });
    }

    /** (cliente) Cuerda de nave recibida; lista vacía = quitarla. */
    private static void handleShipRopeClient(SwingShipRopePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // An empty list is the removal signal. sendShipRope turns a null list into an empty
            // one so removal reaches clients the same way.
            if (p.segments().isEmpty()) {
                SHIP_ROPES.remove(p.hookId());
            } else {
                SHIP_ROPES.put(p.hookId(), new ShipRopeData(p.ropeLength(), p.segments()));
            }
        });
    }

    /** (servidor) Difundir la cuerda de nave a los jugadores que trackean al gancho, o a
     *  todos si el gancho no existe. {@code worldSegments} null o vacía = quitar la cuerda. */
    public static void sendShipRope(ServerPlayer sp, int hookId, double ropeLength, List<Vec3> worldSegments) {
        SwingShipRopePayload payload = new SwingShipRopePayload(hookId, ropeLength,
                worldSegments == null ? new ArrayList<>() : worldSegments);
        Entity hook = sp.level().getEntity(hookId);
        // If the hook entity is not found in the sender's level, the payload goes to every player
        // on the server, not just that level.
        if (hook != null) {
            PacketDistributor.sendToPlayersTrackingEntity(hook, payload);
        } else {
            PacketDistributor.sendToAllPlayers(payload);
        }
    }

    /** (cliente) Mandar la envoltura del gancho local al servidor para que la vean los
     *  demás jugadores. */
    public static void sendOwnerWrap(int hookId, List<Vec3> segments) {
        PacketDistributor.sendToServer(new OwnerWrapPayload(hookId, segments));
    }

    /** (cliente) Actualizar {@link #HAND_LINKS} desde el estado autoritativo del servidor. */
    private static void handleHandLinkClient(HandLinkPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (p.active()) HAND_LINKS.put(p.holder(), p.target());
            else HAND_LINKS.remove(p.holder());
        });
    }

    // ───────────────────────── inventario ─────────────────────────

    private static boolean hasConnector(ServerPlayer sp) {
        return sp.getInventory().contains(new ItemStack(AddonGancho.CONECTOR.get()));
    }

    /** Consume UN conector: primero la mano principal, luego la secundaria, luego el
     *  inventario. Devuelve el slot consumido (como {@link #giveOneToSlot} lo espera) o -1. */
    private static int consumeOne(ServerPlayer sp) {
        if (sp.getMainHandItem().getItem() == AddonGancho.CONECTOR.get()) {
            sp.getMainHandItem().shrink(1);
            // The selected hotbar index is also the inventory slot index of the main hand item, so
            // giveOneToSlot can write back to it directly.
            return sp.getInventory().selected;
        }
        if (sp.getOffhandItem().getItem() == AddonGancho.CONECTOR.get()) {
            sp.getOffhandItem().shrink(1);
            return OFFHAND_SLOT; // slot sintético de la mano izquierda
        }
        Inventory inv = sp.getInventory();
        // The scan covers the whole container in index order, so the first matching stack wins.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() == AddonGancho.CONECTOR.get()) {
                inv.getItem(i).shrink(1);
                return i;
            }
        }
        return -1; // no encontrado
    }

    /** Devuelve UN conector. Antes a la ranura de donde salió; si no cabe, al inventario
     *  o al suelo. {@code slot} = -2 es la mano izquierda. */
    private static void giveOneToSlot(ServerPlayer sp, int slot) {
        ItemStack give = new ItemStack(AddonGancho.CONECTOR.get());
        Inventory inv = sp.getInventory();
        if (slot == OFFHAND_SLOT) {
            ItemStack off = sp.getOffhandItem();
            // The off-hand branch returns a connector to an empty hand, or to a connector stack
            // that is not yet full. Otherwise it falls through to the generic path below.
            if (off.isEmpty()) { sp.setItemInHand(InteractionHand.OFF_HAND, give); return; }
            if (off.getItem() == AddonGancho.CONECTOR.get() && off.getCount() < off.getMaxStackSize()) {
                off.grow(1);
                return;
            }
        } else if (slot >= 0 && slot < inv.getContainerSize()) {
            ItemStack cur = inv.getItem(slot);
            if (cur.isEmpty()) { inv.setItem(slot, give); return; }
            if (cur.getItem() == AddonGancho.CONECTOR.get() && cur.getCount() < cur.getMaxStackSize()) {
                cur.grow(1);
                return;
            }
        }
        // If the inventory has no room, the item is dropped into the world at the player, so a
        // removal never silently loses the connector.
        if (!inv.add(give)) sp.drop(give, false); // último recurso: al mundo
    }

    /** Cliente → servidor: pide enlazar dos dardos ya clavados con el tensado elegido. */
    public static void sendPlace(int dartA, int dartB, float t) {
        PacketDistributor.sendToServer(new PlacePayload(dartA, dartB, t));
    }

    /** Cliente → servidor: retirar un conector. */
    public static void sendRemove(int entityId) {
        PacketDistributor.sendToServer(new RemovePayload(entityId));
    }

    /** Cliente → servidor: ajustar el tensado del conector que estás montando. */
    public static void sendRide(int entityId, float t, float yaw) {
        PacketDistributor.sendToServer(new RidePayload(entityId, t, yaw));
    }

    /** Cliente → servidor: recoger la cuerda de prueba (dardos {@code no_join}). */
    public static void sendRemoveCable(int dartA, int dartB) {
        PacketDistributor.sendToServer(new RemoveCablePayload(dartA, dartB));
    }

    /** Cliente → servidor: agarrar a un jugador (targetId ≥ 0). */
    public static void sendGrabHand(int targetId) {
        PacketDistributor.sendToServer(new GrabHandPayload(targetId));
    }

    /** Cliente → servidor: desenganchar el columpio del gancho {@code hookId}. */
    public static void sendDetachSwing(int hookId) {
        PacketDistributor.sendToServer(new DetachSwingPayload(hookId));
    }

    /** Cliente → servidor: reel de columpio aplicado al gancho en el servidor. */
    public static void sendReelHook(int hookId, double px, double py, double pz, double freeLen, boolean pull) {
        PacketDistributor.sendToServer(new ReelHookPayload(hookId, px, py, pz, freeLen, pull));
    }

    /** Cliente → servidor: cambió la dirección de arrastre del reel. */
    public static void sendSwingReel(int dir) {
        PacketDistributor.sendToServer(new SwingReelPayload(dir));
    }

    /** Cliente → servidor: soltar el agarre (targetId = -1). */
    public static void sendReleaseHand() {
        PacketDistributor.sendToServer(new GrabHandPayload(-1));
    }

    /** Cliente → servidor: disparar/retraer el gancho de la mano secundaria. */
    public static void sendFireOffHand() {
        PacketDistributor.sendToServer(new FireOffHandPayload());
    }
}
