// Replacement for DynamicTrees' BranchDestructionData: where the tree was cut.
package com.ferreusveritas.dynamictrees.util;

import net.minecraft.core.BlockPos;

public class BranchDestructionData {
    public final BlockPos cutPos;

    public BranchDestructionData(BlockPos cutPos) { this.cutPos = cutPos; }
}
