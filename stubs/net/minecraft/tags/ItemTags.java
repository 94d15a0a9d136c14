// Stand-in for Minecraft's ItemTags (host stand-in): a tag is the set of its items.
package net.minecraft.tags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;

public final class ItemTags {
    // LOGS
    public static final Set<Item> f_13182_ = ConcurrentHashMap.newKeySet();
}
