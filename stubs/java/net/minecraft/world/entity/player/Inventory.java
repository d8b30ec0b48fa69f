// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 slots (0-8 hotbar), the selected slot and the off hand (slot 36).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /**
     * The stub has no armor slots, where Minecraft's inventory also holds four of them and reports
     * 41 slots.
     */
    public int getContainerSize() { return INVENTORY_SIZE + 1; }

    public ItemStack getItem(int slot) {
        return slot == SLOT_OFFHAND ? offhand.get(0) : items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot == SLOT_OFFHAND) offhand.set(0, stack);
        else items.set(slot, stack);
    }

    public ItemStack getSelected() { return items.get(selected); }

    // Whether any slot holds that item.
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && s.is(stack.getItem())) return true;
        }
        return false;
    }

    // Fills matching stacks, then free slots (selected first); the stack shrinks by what went in.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        while (!stack.isEmpty()) {
            // The stub prefers the selected slot when it is empty, where Minecraft puts a new
            // stack in the first empty main slot.
            int free = getSelected().isEmpty() ? selected : items.indexOf(ItemStack.EMPTY);
            for (int i = 0; free < 0 && i < INVENTORY_SIZE; i++) {
                if (items.get(i).isEmpty()) free = i;
            }
            if (free < 0) return false;
            int n = Math.min(stack.getCount(), stack.getMaxStackSize());
            ItemStack put = stack.copy();
            put.setCount(n);
            items.set(free, put);
            stack.shrink(n);
        }
        return true;
    }
}
