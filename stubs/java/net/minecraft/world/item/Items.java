// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the host needs (air).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {}
}
