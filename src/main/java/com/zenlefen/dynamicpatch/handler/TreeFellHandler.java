package com.zenlefen.dynamicpatch.handler;

import com.ferreusveritas.dynamictrees.api.TreeHelper;
import com.ferreusveritas.dynamictrees.entity.FallingTreeEntity;
import com.ferreusveritas.dynamictrees.tree.family.Family;
import com.ferreusveritas.dynamictrees.tree.species.Species;
import com.ferreusveritas.dynamictrees.util.BranchDestructionData;
import com.zenlefen.dynamicpatch.DynamicPatch;

import harmonised.pmmo.api.enums.EventType;
import harmonised.pmmo.api.enums.ObjectType;
import harmonised.pmmo.core.Core;
import harmonised.pmmo.features.autovalues.AutoValueConfig;
import harmonised.pmmo.features.autovalues.AutoValues;
import harmonised.pmmo.features.party.PartyUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Awards Project MMO XP when DynamicTrees trees are felled.
 * <p>
 * Two-phase caching to correctly identify the player:
 * <ol>
 *   <li><b>Phase 1 (BreakEvent @ HIGH):</b> When the trigger block breaks
 *       on the server, cache the BlockPos -> Player mapping.</li>
 *   <li><b>Phase 2 (EntityJoinLevel):</b> When a FallingTreeEntity joins
 *       after BreakEvent processing, resolve the player from the cache
 *       using the falling tree's cutPos, then award XP via PMMO.</li>
 * </ol>
 */
public class TreeFellHandler {

    /**
     * Only consulted when both DynamicTrees API checks reject the state.
     */
    private static final String DT_NAMESPACE = "dynamictrees";

    /** Maximum age (ms) for a cached BreakEvent entry before pruning. */
    private static final long CACHE_EXPIRY_MS = 5000;

    /** Search radius (blocks) for nearby pending-break cache entries. */
    private static final int NEARBY_SEARCH_RADIUS = 2;

    /** Search radius (blocks) for fallback player lookup. */
    private static final double PLAYER_SEARCH_RADIUS = 16.0;

    /**
     * Phase 1 cache: BlockPos -> Player who broke a tree block.
     * Populated at BreakEvent (HIGH priority), consumed at EntityJoinLevel.
     */
    private final Map<BlockPos, ServerPlayer> pendingBreaks = new ConcurrentHashMap<>();

    /** Tracks insertion time for cache cleanup. */
    private final Map<BlockPos, Long> pendingTimestamps = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    //  Phase 1: Capture the trigger block break at HIGH priority
    // -------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        BlockState state = event.getState();
        if (!isDynamicTreeBlock(state)) return;

        // Cache this player for the upcoming falling tree entity
        BlockPos pos = event.getPos().m_7949_();
        // A second break at the same position overwrites the first, so the latest breaker is the
        // one cached.
        pendingBreaks.put(pos, player);
        // Timestamps are written and removed together with pendingBreaks so the two maps keep the
        // same keys.
        pendingTimestamps.put(pos, System.currentTimeMillis());

        // Prune stale entries on every cached break
        cleanupStaleEntries();
    }

    // -------------------------------------------------------------------------
    //  Phase 2: Award XP when the FallingTreeEntity spawns
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof FallingTreeEntity fallingTree)) return;

        // Only process player-initiated destroy types
        FallingTreeEntity.DestroyType type = fallingTree.destroyType;
        // Any other destroy type awards nothing, even if a break was cached for it.
        if (type != FallingTreeEntity.DestroyType.HARVEST
                && type != FallingTreeEntity.DestroyType.ROOT) {
            return;
        }

        // Need destroy data to identify which tree position was cut
        BranchDestructionData destroyData = fallingTree.getDestroyData();
        // Without destroy data there is no cutPos, so the cached entry stays until it expires.
        if (destroyData == null) return;

        BlockPos cutPos = destroyData.cutPos;

        // Resolve the player that triggered this chain
        ServerPlayer player = resolvePlayer(event.getLevel(), cutPos);
        // When no player can be found, no XP is awarded and the event is otherwise left untouched.
        if (player == null) return;

        // Award XP for the entire tree
        awardTreeXP(fallingTree, player, event.getLevel());
    }

    /**
     * Resolve the player responsible for this chain break.
     * Checks pending-break cache first, then falls back to nearest player.
     */
    private ServerPlayer resolvePlayer(LevelAccessor level, BlockPos cutPos) {
        // Primary: check the pending-break cache from BreakEvent phase
        ServerPlayer player = pendingBreaks.remove(cutPos);
        // The timestamp is dropped even on a miss so a stray entry can't outlive its player
        // mapping.
        pendingTimestamps.remove(cutPos);
        if (player != null) return player;

        // Also check cached positions near the cutPos
        player = findNearbyPendingBreak(cutPos);
        if (player != null) return player;

        // Fallback: nearest player within reasonable range
        Player nearest = level.m_45924_(
            cutPos.m_123341_() + 0.5, cutPos.m_123342_() + 0.5, cutPos.m_123343_() + 0.5,
            PLAYER_SEARCH_RADIUS, false
        );
        return (nearest instanceof ServerPlayer sp) ? sp : null;
    }

    /**
     * Search nearby positions in the pending-break cache and consume
     * the closest entry within range of the target position.
     */
    private ServerPlayer findNearbyPendingBreak(BlockPos target) {
        BlockPos closest = null;
        double closestDist = Double.MAX_VALUE;

        // Iterating a ConcurrentHashMap key set never throws on concurrent change. With equal
        // distances, the strict < keeps whichever entry came first.
        for (BlockPos cached : pendingBreaks.keySet()) {
            double dist = cached.m_123331_(target);
            // The bound is the radius squared, 2 * 2 = 4, matching the squared distance it is
            // compared with.
            if (dist <= NEARBY_SEARCH_RADIUS * NEARBY_SEARCH_RADIUS && dist < closestDist) {
                closest = cached;
                closestDist = dist;
            }
        }

        if (closest != null) {
            ServerPlayer player = pendingBreaks.remove(closest);
            pendingTimestamps.remove(closest);
            return player;
        }
        return null;
    }

    /**
     * Check whether a block state belongs to DynamicTrees.
     * Uses DynamicTrees API first (canonical), registry ID fallback.
     */
    private boolean isDynamicTreeBlock(BlockState state) {
        // Canonical check: DynamicTrees own API
        if (TreeHelper.isBranch(state)) return true;
        if (TreeHelper.isRooty(state)) return true;

        // Fallback: registry namespace check
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block with no registry key counts as non-DynamicTrees.
        return id != null && id.m_135827_().equals(DT_NAMESPACE);
    }

    /**
     * Awards PMMO XP for every log in the felled tree, using the correct
     * log type for each block. Falls back to the shared volume if the
     * FallingTreeEntity payload is unavailable.
     */
    private void awardTreeXP(FallingTreeEntity fallingTree, ServerPlayer player, Level level) {
        // Try per-block XP from the payload
        List<ItemStack> payload = fallingTree.getPayload();
        // A null or empty payload skips tallying and goes straight to the volume award below.
        if (payload != null && !payload.isEmpty()) {
            // Resolve the primitive log ITEM so logs outside the tag count too
            Item primitiveLogItem = resolvePrimitiveLogItem(fallingTree);

            // Tally each log type in the payload
            Map<ResourceLocation, Integer> logCounts = new LinkedHashMap<>();
            for (ItemStack stack : payload) {
                if (stack.m_41619_()) continue;

                // Accept items tagged as logs OR the primitive log item directly
                boolean isLog = stack.m_204117_(ItemTags.f_13182_);
                // When the family has no primitive log, only the logs tag decides.
                boolean isPrimitive = primitiveLogItem != null
                        && stack.m_150930_(primitiveLogItem);

                if (!isLog && !isPrimitive) continue;

                Block logBlock = Block.m_49814_(stack.m_41720_());
                // Skip AIR (item has no corresponding block)
                if (logBlock == Blocks.f_50016_) continue;

                ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(logBlock);
                if (blockId == null) continue;
                // Stacks of the same block are summed. LinkedHashMap keeps first-seen order for
                // the debug log.
                logCounts.merge(blockId, stack.m_41613_(), Integer::sum);
            }

            // When no stack is a log, this falls back to volume, which differs from the empty-XP
            // case below.
            if (logCounts.isEmpty()) {
                // Payload had items but none were logs - fall back to volume
                awardTreeXPFromVolume(fallingTree, player, level);
                return;
            }

            // Look up XP for each log type and sum
            Core core = Core.get(level);
            Map<String, Long> totalXp = new HashMap<>();

            for (var entry : logCounts.entrySet()) {
                Map<String, Long> blockXp = resolveBlockXp(core, entry.getKey());
                for (var xEntry : blockXp.entrySet()) {
                    // Per-block XP times log count, e.g. 10 XP per block and 7 logs gives 70 for
                    // that skill.
                    totalXp.merge(xEntry.getKey(),
                            xEntry.getValue() * entry.getValue(), Long::sum);
                }
            }

            // Logs were found but no source gave XP, so nothing is awarded and the volume path is
            // not tried.
            if (totalXp.isEmpty()) return;

            // XP goes to the party list returned for the player, not to the player alone.
            List<ServerPlayer> party = PartyUtils.getPartyMembersInRange(player);
            core.awardXP(party, totalXp);

            int totalLogs = logCounts.values().stream().mapToInt(Integer::intValue).sum();
            DynamicPatch.LOGGER.debug("[DynamicPatch] {} felled {} logs -> {}",
                    player.m_7755_().getString(), totalLogs, totalXp);
            // Returning here keeps the volume fallback below from awarding a second time.
            return;
        }

        // Payload was missing or empty - fall back to volume-based award
        awardTreeXPFromVolume(fallingTree, player, level);
    }

    /** Fallback: assume every log in the tree is the primitive type. */
    private void awardTreeXPFromVolume(FallingTreeEntity fallingTree,
                                       ServerPlayer player, Level level) {
        Species species = fallingTree.getSpecies();
        if (species == null) return;

        Family family = species.getFamily();
        if (family == null) return;

        Optional<Block> primitiveLog = family.getPrimitiveLog();
        if (primitiveLog.isEmpty()) return;

        ResourceLocation logBlockId = ForgeRegistries.BLOCKS.getKey(primitiveLog.get());
        if (logBlockId == null) return;

        // The volume is truncated and then raised to at least 1, e.g. 12.7 gives 12 and 0.4 gives
        // 1.
        int logCount = Math.max(1,(int) fallingTree.getVolume());
        if (logCount <= 0) return;

        Core core = Core.get(level);
        Map<String, Long> blockXp = resolveBlockXp(core, logBlockId);
        if (blockXp.isEmpty()) return;

        Map<String, Long> totalXp = new HashMap<>();
        for (var entry : blockXp.entrySet()) {
            totalXp.put(entry.getKey(), entry.getValue() * logCount);
        }

        List<ServerPlayer> party = PartyUtils.getPartyMembersInRange(player);
        core.awardXP(party, totalXp);

        DynamicPatch.LOGGER.debug("[DynamicPatch] {} felled {} logs (volume) -> {}",
                player.m_7755_().getString(), logCount, totalXp);
    }

    /**
     * The wood baseline in resolveBlockXp for logs with no XP config of their own.
     */
    private static final ResourceLocation OAK_LOG =
        new ResourceLocation("minecraft", "oak_log");


    /**
     * Resolve XP for a single block type using a fallback chain:
     * <ol>
     *   <li>Manual PMMO XP config for the specific block</li>
     *   <li>Oak-log XP config (universal wood baseline)</li>
     *   <li>PMMO AutoValues, if enabled</li>
     * </ol>
     * This ensures DT species logs with no manual config
     * still award XP.
     */
    private Map<String, Long> resolveBlockXp(Core core, ResourceLocation blockId) {
        Map<String, Long> blockXp = core.getObjectExperienceMap(
                ObjectType.BLOCK, blockId, EventType.BLOCK_BREAK, new CompoundTag());

        // Fallback 1: specific block has no XP config, use oak log
        if (blockXp.isEmpty() && !blockId.equals(OAK_LOG)) {
            blockXp = core.getObjectExperienceMap(
                    ObjectType.BLOCK, OAK_LOG, EventType.BLOCK_BREAK, new CompoundTag());
        }

        // Fallback 2: PMMO AutoValues
        if (blockXp.isEmpty() && AutoValueConfig.ENABLE_AUTO_VALUES.get()) {
            // AutoValues is queried with the original block id, not oak, and only when both config
            // lookups returned nothing.
            blockXp = AutoValues.getExperienceAward(
                    EventType.BLOCK_BREAK, blockId, ObjectType.BLOCK);
        }

        return blockXp;
    }

    /**
     * Resolve the primitive log Item for a Family, so we can count
     * logs in the FallingTreeEntity payload that aren't in the "logs" tag.
     */
    private Item resolvePrimitiveLogItem(FallingTreeEntity fallingTree) {
        Species species = fallingTree.getSpecies();
        if (species == null) return null;

        Family family = species.getFamily();
        if (family == null) return null;

        Optional<Block> primLog = family.getPrimitiveLog();
        return primLog.map(Block::m_5456_).orElse(null);
    }

    /** Remove cache entries older than CACHE_EXPIRY_MS. */
    private void cleanupStaleEntries() {
        long now = System.currentTimeMillis();
        // Pruning runs only when a new break is cached, so old entries stay until the next tree
        // break.
        pendingTimestamps.entrySet().removeIf(entry -> {
            // Strictly greater than, so an entry exactly 5000 ms old survives this pass.
            if (now - entry.getValue() > CACHE_EXPIRY_MS) {
                pendingBreaks.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
}
