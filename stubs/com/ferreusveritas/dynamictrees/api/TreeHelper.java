// Replacement for DynamicTrees' TreeHelper (that mod can't be had here): tells its branch and rooty blocks.
package com.ferreusveritas.dynamictrees.api;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeHelper {
    public static class BranchBlock extends Block {}

    public static class RootyBlock extends Block {}

    public static boolean isBranch(BlockState state) { return state.m_60734_() instanceof BranchBlock; }

    public static boolean isRooty(BlockState state) { return state.m_60734_() instanceof RootyBlock; }
}
