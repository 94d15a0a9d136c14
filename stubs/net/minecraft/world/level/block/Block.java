// Stand-in for Minecraft's Block (host stand-in): each block has the item that places it.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;

public class Block {
    private final Item item = new Item(this);

    // byItem
    public static Block m_49814_(Item item) { return item.block != null ? item.block : Blocks.f_50016_; }

    // asItem
    public Item m_5456_() { return item; }
}
