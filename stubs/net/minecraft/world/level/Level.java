// Stand-in for Minecraft's Level (host stand-in): its side and its players.
package net.minecraft.world.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.entity.player.Player;

public class Level implements LevelAccessor {
    public final List<Player> players = new CopyOnWriteArrayList<>();
    private final boolean clientSide;

    public Level(boolean clientSide) { this.clientSide = clientSide; }

    @Override
    public boolean m_5776_() { return clientSide; }

    @Override
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        Player nearest = null;
        double best = maxDistance * maxDistance;
        for (Player player : players) {
            double distance = player.distanceToSqr(x, y, z);
            if (distance < best) {
                nearest = player;
                best = distance;
            }
        }
        return nearest;
    }
}
