// Stand-in for Minecraft's Item (host stand-in).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class Item {
    // The block this item places, or null.
    public final Block block;

    public Item() { this(null); }

    public Item(Block block) { this.block = block; }
}
