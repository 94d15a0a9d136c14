// Stand-in for Minecraft's ItemStack (host stand-in).
package net.minecraft.world.item;

import java.util.Set;

public record ItemStack(Item item, int count) {
    // isEmpty
    public boolean m_41619_() { return count <= 0; }

    // is(tag)
    public boolean m_204117_(Set<Item> tag) { return tag.contains(item); }

    // is(item)
    public boolean m_150930_(Item other) { return item == other; }

    // getItem
    public Item m_41720_() { return item; }

    // getCount
    public int m_41613_() { return count; }
}
