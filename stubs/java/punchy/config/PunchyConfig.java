// Stand-in for Punchy's PunchyConfig: the item blacklist, empty by default (nothing is blacklisted).
package punchy.config;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PunchyConfig {
    public static final Set<Item> BLACKLIST = new HashSet<>();

    public static boolean isItemBlacklisted(ItemStack stack) {
        return BLACKLIST.contains(stack.getItem());
    }
}
