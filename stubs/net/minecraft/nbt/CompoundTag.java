// Stand-in for Minecraft's CompoundTag (host stand-in).
package net.minecraft.nbt;

public class CompoundTag {}
