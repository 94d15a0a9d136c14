// Replacement for Project MMO's PartyUtils: parties, and who of a party is near enough to share XP.
package harmonised.pmmo.features.party;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public final class PartyUtils {
    private static final double RANGE = 32;
    private static final Map<ServerPlayer, List<ServerPlayer>> PARTIES = new ConcurrentHashMap<>();

    public static void formParty(ServerPlayer... members) {
        for (ServerPlayer member : members) PARTIES.put(member, List.of(members));
    }

    public static List<ServerPlayer> getPartyMembersInRange(ServerPlayer player) {
        return PARTIES.getOrDefault(player, List.of(player)).stream()
                .filter(m -> m.level == player.level && m.distanceToSqr(player.x, player.y, player.z) <= RANGE * RANGE)
                .toList();
    }
}
