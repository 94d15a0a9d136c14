// Stand-in for Minecraft's LevelAccessor (host stand-in).
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Player;

public interface LevelAccessor {
    // isClientSide
    boolean m_5776_();

    // getNearestPlayer
    Player m_45924_(double x, double y, double z, double maxDistance, boolean creativePlayers);
}
