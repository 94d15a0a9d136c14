// Stand-in for Minecraft's Blocks (host stand-in).
package net.minecraft.world.level.block;

public final class Blocks {
    // AIR
    public static final Block f_50016_ = new Block();
}
