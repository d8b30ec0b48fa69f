// Stand-in host: the game itself, an integrated server and its client in one JVM, ticked as Minecraft does.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Game {
    private static boolean loaded;
    private static MinecraftServer server;
    private static ServerLevel serverLevel;
    private static ClientLevel clientLevel;
    private static ServerPlayer serverPlayer;
    private static LocalPlayer localPlayer;
    // Client twins by entity id (the local player is its server twin's).
    private static final Map<Integer, Entity> twins = new HashMap<>();

    private Game() {}

    // Loads the mods once per JVM and makes the first world.
    public static synchronized void start() {
        if (!loaded) {
            loaded = true;
            ModLoader.load();
        }
        if (server == null) newWorld();
    }

    // A fresh world: server level with a floor of solid blocks at y = -1 (x, z in -32..31), its client level,
    // the local player at (0.5, 0, 0.5) and its server twin (same UUID and id).
    public static synchronized void newWorld() {
        if (!loaded) {
            start();
            return;
        }
        twins.clear();
        PacketDistributor.RECEIVED.clear();
        server = new MinecraftServer();
        serverLevel = new ServerLevel(server);
        clientLevel = new ClientLevel(serverLevel);
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) serverLevel.setSolid(new BlockPos(x, -1, z), true);
        }
        UUID id = UUID.randomUUID();
        serverPlayer = new ServerPlayer(serverLevel, id);
        localPlayer = new LocalPlayer(clientLevel, id);
        localPlayer.setId(serverPlayer.getId());
        for (Player p : new Player[] {serverPlayer, localPlayer}) {
            p.setPos(0.5, 0, 0.5);
            p.setOnGround(true);
            p.setOldPosAndRot();
            p.level().addFreshEntity(p);
        }
        twins.put(serverPlayer.getId(), localPlayer);
        ServerLifecycleHooks.setCurrentServer(server);
        Minecraft.getInstance().reset(clientLevel, localPlayer);
    }

    public static MinecraftServer server() { return server; }
    public static ServerLevel serverLevel() { return serverLevel; }
    public static ClientLevel clientLevel() { return clientLevel; }
    public static ServerPlayer serverPlayer() { return serverPlayer; }
    public static LocalPlayer localPlayer() { return localPlayer; }

    // The client twin of a server entity (null until mirrored or once gone).
    public static Entity clientTwin(Entity serverEntity) { return twins.get(serverEntity.getId()); }

    // The server entity a client entity mirrors.
    public static Entity serverEntity(Entity clientEntity) { return serverLevel.getEntity(clientEntity.getId()); }

    // Another player, on the server only; its client has no say, the local client sees it as a RemotePlayer.
    public static ServerPlayer addServerPlayer(Vec3 pos) {
        ServerPlayer p = new ServerPlayer(serverLevel, UUID.randomUUID());
        p.setPos(pos);
        p.setOldPosAndRot();
        serverLevel.addFreshEntity(p);
        return p;
    }

    // Puts a stack in the local player's hand and a copy in its server twin's (as a synced inventory).
    public static void hold(InteractionHand hand, ItemStack stack) {
        serverPlayer.setItemInHand(hand, stack);
        localPlayer.setItemInHand(hand, stack.copy());
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    // One game tick: client tick, the local player's move to the server, server tick, then the mirror to the client.
    public static void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        clientLevel.tickEntities();
        sendLocalPlayer(true);
        server.tickServer();
        mirror();
    }

    // Turns a player (and its twin on the other side) to look at the target.
    public static void aim(Player p, Vec3 target) {
        Vec3 d = target.subtract(p.getEyePosition());
        float yRot = Mth.wrapDegrees((float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F);
        float xRot = (float) -(Mth.atan2(d.y, d.horizontalDistance()) * Mth.RAD_TO_DEG);
        Entity other = p == localPlayer ? serverPlayer : p.level().isClientSide ? serverEntity(p) : clientTwin(p);
        for (Entity e : new Entity[] {p, other}) {
            if (e == null) continue;
            e.setYRot(yRot);
            e.setXRot(xRot);
            e.yRotO = yRot;
            e.xRotO = xRot;
            if (e instanceof LivingEntity le) le.yHeadRot = le.yBodyRot = le.yBodyRotO = yRot;
        }
    }

    // The use key: InteractionKeyMappingTriggered first; unless a listener canceled it, the item is used on the
    // client, then on the server. Returns the client's result (CONSUME when a listener took the key).
    public static InteractionResult useItem(InteractionHand hand) {
        if (keyTaken(1, Minecraft.getInstance().options.keyUse, hand)) return InteractionResult.CONSUME;
        sendLocalPlayer(false);
        InteractionResult r = use(clientLevel, localPlayer, hand);
        use(serverLevel, serverPlayer, hand);
        if (r.shouldSwing()) localPlayer.swing(hand);
        return r;
    }

    private static InteractionResult use(Level level, Player p, InteractionHand hand) {
        ItemStack stack = p.getItemInHand(hand);
        if (p.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.getItem().use(level, p, hand);
        if (r.getObject() != stack) p.setItemInHand(hand, r.getObject());
        return r.getResult();
    }

    // The attack key aimed at nothing: the key event; unless canceled the main hand swings. True if not canceled.
    public static boolean attack() {
        if (keyTaken(0, Minecraft.getInstance().options.keyAttack, InteractionHand.MAIN_HAND)) return false;
        localPlayer.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    // Posts the key's InteractionKeyMappingTriggered; true if a listener canceled it (the hand swings if it asks).
    private static boolean keyTaken(int button, KeyMapping key, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered ev = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
        if (ev.isCanceled() && ev.shouldSwingHand()) localPlayer.swing(hand);
        return ev.isCanceled();
    }

    // The use key aimed at a client entity, for each hand until one acts: the key event, then
    // PlayerInteractEvent.EntityInteract on the client and, if not canceled, the server's interaction.
    public static InteractionResult interact(Entity clientTarget) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (keyTaken(1, Minecraft.getInstance().options.keyUse, hand)) return InteractionResult.CONSUME;
            sendLocalPlayer(false);
            PlayerInteractEvent.EntityInteract ce = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(localPlayer, hand, clientTarget));
            InteractionResult r;
            if (ce.isCanceled()) {
                r = ce.getCancellationResult();
            } else {
                r = clientTarget.interact(localPlayer, hand);
                Entity target = serverEntity(clientTarget);
                if (target != null) serverPlayer.interactOn(target, hand);
            }
            if (r.consumesAction()) {
                if (r.shouldSwing()) localPlayer.swing(hand);
                return r;
            }
        }
        return InteractionResult.PASS;
    }

    // What the client tells the server of its player: position (with the server's fall check), view,
    // motion, sneaking and the selected slot.
    private static void sendLocalPlayer(boolean moved) {
        LocalPlayer lp = localPlayer;
        ServerPlayer sp = serverPlayer;
        if (sp.isRemoved()) return;
        double dy = lp.getY() - sp.getY();
        sp.setPos(lp.position());
        sp.setYRot(lp.getYRot());
        sp.setXRot(lp.getXRot());
        sp.yBodyRot = lp.yBodyRot;
        sp.yHeadRot = lp.yHeadRot;
        sp.setDeltaMovement(lp.getDeltaMovement());
        sp.horizontalCollision = lp.horizontalCollision;
        sp.setShiftKeyDown(lp.isShiftKeyDown());
        sp.getInventory().selected = lp.getInventory().selected;
        if (moved) sp.doCheckFallDamage(dy, lp.onGround());
    }

    // Every server entity gets a client twin (same id, type, UUID) that takes its state; twins of gone entities go.
    private static void mirror() {
        Set<Integer> live = new HashSet<>();
        for (Entity e : serverLevel.getEntities()) {
            live.add(e.getId());
            Entity t = twins.get(e.getId());
            if (t == localPlayer) {
                t.getEntityData().assignValues(e.getEntityData());
                syncInventory(serverPlayer.getInventory(), localPlayer.getInventory());
                localPlayer.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
                continue;
            }
            if (t == null || t.isRemoved()) {
                t = e instanceof ServerPlayer ? new RemotePlayer(clientLevel, e.getUUID()) : e.getType().create(clientLevel);
                if (t == null) continue;
                t.setId(e.getId());
                t.setUUID(e.getUUID());
                copyState(e, t);
                t.setOldPosAndRot();
                clientLevel.addFreshEntity(t);
                twins.put(e.getId(), t);
            } else {
                copyState(e, t);
            }
        }
        twins.entrySet().removeIf(en -> {
            if (live.contains(en.getKey()) || en.getValue() == localPlayer) return false;
            en.getValue().discard();
            return true;
        });
    }

    // Position, view, motion, synced data, owner and (for players) the held items. Persistent data stays behind.
    private static void copyState(Entity e, Entity t) {
        t.setPos(e.position());
        t.setYRot(e.getYRot());
        t.setXRot(e.getXRot());
        t.setDeltaMovement(e.getDeltaMovement());
        t.setOnGround(e.onGround());
        t.getEntityData().assignValues(e.getEntityData());
        if (e instanceof LivingEntity le && t instanceof LivingEntity lt) {
            lt.yBodyRot = le.yBodyRot;
            lt.yHeadRot = le.yHeadRot;
            if (!ItemStack.isSameItemSameComponents(le.getMainHandItem(), lt.getMainHandItem())) lt.setItemInHand(InteractionHand.MAIN_HAND, le.getMainHandItem().copy());
            if (!ItemStack.isSameItemSameComponents(le.getOffhandItem(), lt.getOffhandItem())) lt.setItemInHand(InteractionHand.OFF_HAND, le.getOffhandItem().copy());
        }
        if (e instanceof Projectile ep && t instanceof Projectile tp) {
            Entity owner = ep.getOwner();
            tp.setOwner(owner == null ? null : clientLevel.getEntity(owner.getUUID()));
        }
    }

    // The server's inventory reaches the client slot by slot (unchanged stacks keep their identity).
    private static void syncInventory(Inventory from, Inventory to) {
        for (int i = 0; i < from.getContainerSize(); i++) {
            ItemStack s = from.getItem(i), c = to.getItem(i);
            if (s.getCount() != c.getCount() || !ItemStack.isSameItemSameComponents(s, c)) to.setItem(i, s.copy());
        }
    }
}
