package com.telnotor.gancho;

import com.telnotor.gancho.client.ConnectorClipHandler;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** "Conector" tool: a right-click on a plunged cable places a connector there and rides it; sneaking places it only. */
public class ConectorItem extends Item {

    public ConectorItem(Item.Properties properties) {
        super(properties);
    }

    // Client: aim, send place_connector and (unless sneaking) ride the connector once it appears.
    // Server: nothing here; its part arrives as the place_connector payload.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!level.isClientSide) return InteractionResultHolder.pass(held);
        // Client-only classes are touched on the client branch only.
        boolean sent = player.isShiftKeyDown()
                ? ConnectorClipHandler.onRopePlace()
                : ConnectorClipHandler.onRopeUse();
        return sent ? InteractionResultHolder.success(held) : InteractionResultHolder.pass(held);
    }
}
