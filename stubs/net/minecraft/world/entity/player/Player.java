// Stand-in for Minecraft's Player (host stand-in): a named entity at a point, added to its level.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final String name;
    public final double x, y, z;

    public Player(Level level, String name, double x, double y, double z) {
        super(level);
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        level.players.add(this);
    }

    // getName
    public Component m_7755_() { return () -> name; }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }
}
