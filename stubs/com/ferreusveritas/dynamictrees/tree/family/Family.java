// Replacement for DynamicTrees' Family: a tree family and its primitive log, if any.
package com.ferreusveritas.dynamictrees.tree.family;

import java.util.Optional;
import net.minecraft.world.level.block.Block;

public class Family {
    private final Block primitiveLog;

    public Family(Block primitiveLog) { this.primitiveLog = primitiveLog; }

    public Optional<Block> getPrimitiveLog() { return Optional.ofNullable(primitiveLog); }
}
