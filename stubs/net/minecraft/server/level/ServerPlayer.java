// Stand-in for Minecraft's ServerPlayer (host stand-in).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /**
     * Building one adds it to its level's players, unlike Minecraft.
     */
    public ServerPlayer(Level level, String name, double x, double y, double z) { super(level, name, x, y, z); }
}
