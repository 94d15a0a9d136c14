/*
 * JUnit tests that drive the patch only through the event bus: they register blocks and their
 * woodcutting XP, construct DynamicPatch once, then post block-break and tree-join events and read
 * the XP each player ends up with. Registry, Core, ItemTags.f_13182_, the auto-value config and
 * every player made all live in static state shared by every test. Each test therefore takes fresh
 * positions from spot(), so players and cached breaks left by earlier tests never reach its trees.
 * Tests that change shared config put it back in a finally block.
 */
package com.zenlefen.dynamicpatch;

import static com.ferreusveritas.dynamictrees.entity.FallingTreeEntity.DestroyType.HARVEST;
import static com.ferreusveritas.dynamictrees.entity.FallingTreeEntity.DestroyType.ROOT;
import static harmonised.pmmo.api.enums.EventType.BLOCK_BREAK;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ferreusveritas.dynamictrees.api.TreeHelper;
import com.ferreusveritas.dynamictrees.entity.FallingTreeEntity;
import com.ferreusveritas.dynamictrees.tree.family.Family;
import com.ferreusveritas.dynamictrees.tree.species.Species;
import com.ferreusveritas.dynamictrees.util.BranchDestructionData;
import harmonised.pmmo.api.enums.ObjectType;
import harmonised.pmmo.core.Core;
import harmonised.pmmo.features.autovalues.AutoValueConfig;
import harmonised.pmmo.features.party.PartyUtils;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DynamicPatchTest {
    /**
     * LEVEL is server side and holds every player that at() makes; CLIENT is client side and is
     * used only to check that client events pay nothing.
     */
    static final Level LEVEL = new Level(false), CLIENT = new Level(true);
    /**
     * Core.get picks by side, so this server Core is where every XP the tests read lands.
     */
    static final Core CORE = Core.get(LEVEL);
    /**
     * LEAVES differs from STONE only in being registered under the dynamictrees namespace.
     */
    static final Block BRANCH = new TreeHelper.BranchBlock(), ROOTY = new TreeHelper.RootyBlock(),
            LEAVES = new Block(), STONE = new Block(), OAK = new Block(), BIRCH = new Block(),
            SPRUCE = new Block(), ODD_LOG = new Block();
    /**
     * Never reset, so positions keep growing across every test in the run.
     */
    static int spots;

    @BeforeAll
    static void load() {
        register("othermod", "oak_branch", BRANCH, 0);
        register("othermod", "rooty_dirt", ROOTY, 0);
        register("dynamictrees", "oak_leaves", LEAVES, 0);
        register("minecraft", "stone", STONE, 0);
        register("minecraft", "oak_log", OAK, 10);
        register("minecraft", "birch_log", BIRCH, 20);
        register("minecraft", "spruce_log", SPRUCE, 0);
        register("othermod", "odd_log", ODD_LOG, 5);
        Stream.of(OAK, BIRCH, SPRUCE).forEach(log -> ItemTags.f_13182_.add(log.m_5456_()));
        new DynamicPatch();
    }

    @Test
    void loadingRegistersTheHandler() {
        BlockPos cut = spot();
        ServerPlayer player = at(cut, 1);
        // One oak log paying 10 to the player one block off, with no break beforehand, shows the
        // handler is on the bus.
        fell(cut, logs(OAK, 1));
        assertEquals(10, xp(player).get(0));
    }

    @Test
    void theCachedBreakerIsCreditedOverANearerPlayer() {
        BlockPos cut = spot();
        ServerPlayer breaker = at(cut, 8), near = at(cut, 1);
        // The branch break caches the breaker 8 blocks off, so 2 oak logs pay him 2 × 10 = 20 and
        // the player 1 block off nothing.
        breakBlock(LEVEL, breaker, cut, BRANCH);
        fell(cut, logs(OAK, 2));
        assertEquals(List.of(20L, 0L), xp(breaker, near));
    }

    @Test
    void eachLogKindsXpGoesToThePartyInRange() {
        BlockPos cut = spot();
        ServerPlayer breaker = at(cut, 1), mate = at(cut, 5), away = at(cut, 100);
        PartyUtils.formParty(breaker, mate, away);
        // Oak 2 + 1 at 10 and birch 3 at 20 give 30 + 60 = 90, and the 4 untagged items add
        // nothing. The mate is 4 blocks from the breaker, inside party range 32; the member 99
        // blocks off is not.
        fell(cut, logs(OAK, 2), logs(BIRCH, 3), logs(OAK, 1), new ItemStack(new Item(), 4));
        assertEquals(List.of(90L, 90L, 0L), xp(breaker, mate, away));
    }

    @Test
    void onlyHarvestAndRootWithDestroyDataOnTheServerAward() {
        // Each destroy type in turn on a fresh spot; only HARVEST and ROOT are expected to pay the
        // 10.
        for (FallingTreeEntity.DestroyType type : FallingTreeEntity.DestroyType.values()) {
            BlockPos cut = spot();
            ServerPlayer near = at(cut, 1);
            FallingTreeEntity tree = tree(cut, OAK, 0, logs(OAK, 1));
            tree.destroyType = type;
            post(LEVEL, tree);
            assertEquals(type == HARVEST || type == ROOT ? 10 : 0, xp(near).get(0), type.name());
        }
        BlockPos cut = spot();
        ServerPlayer breaker = at(cut, 8), near = at(cut, 1);
        // A tree with no destroy data and no species must pay nothing and must not throw; the bus
        // would rethrow any handler exception and fail the test.
        post(LEVEL, new FallingTreeEntity(LEVEL, HARVEST, null, List.of(logs(OAK, 1)), null, 1));
        breakBlock(LEVEL, breaker, cut, BRANCH);
        // A break on the client level must not replace the server breaker's entry, and the
        // client-side tree posted next must pay nothing.
        breakBlock(CLIENT, near, cut, BRANCH);
        post(CLIENT, tree(cut, OAK, 0, logs(OAK, 1)));
        fell(cut, logs(OAK, 1));
        assertEquals(List.of(10L, 0L), xp(breaker, near));
    }

    @Test
    void rootyAndDynamicTreesBlocksCacheTheBreakerOthersDoNot() {
        // The first two are expected to cache the breaker. STONE is under minecraft, and the fresh
        // Block was never registered, so its registry key is null.
        List<Block> blocks = List.of(ROOTY, LEAVES, STONE, new Block());
        for (int i = 0; i < blocks.size(); i++) {
            BlockPos cut = spot();
            ServerPlayer breaker = at(cut, 8), near = at(cut, 1);
            breakBlock(LEVEL, breaker, cut, blocks.get(i));
            fell(cut, logs(OAK, 1));
            assertEquals(i < 2 ? List.of(10L, 0L) : List.of(0L, 10L), xp(breaker, near), "block " + i);
        }
    }

    @Test
    void creditGoesToTheClosestCachedBreakWithinFourElseTheNearestPlayerWithinSixteen() {
        BlockPos cut = spot();
        ServerPlayer closer = at(cut, 8), further = at(cut, 9), near = at(cut, 1);
        // Breaks 2 and 1 blocks east of the cut, at squared distances 4 and 1.
        breakBlock(LEVEL, further, offset(cut, 2, 0), BRANCH);
        breakBlock(LEVEL, closer, offset(cut, 1, 0), BRANCH);
        // The first fell takes the closer break and pays 10. That entry is then used up, so the
        // second fell pays 2 × 10 = 20 to the further breaker.
        fell(cut, logs(OAK, 1));
        fell(cut, logs(OAK, 2));
        assertEquals(List.of(10L, 20L, 0L), xp(closer, further, near));

        BlockPos outOfReach = spot();
        ServerPlayer breaker = at(outOfReach, 8), nearest = at(outOfReach, 1);
        // Offset (2,1) gives squared distance 4 + 1 = 5, past the 4 that (2,0) still reaches, so
        // the nearest player is paid instead.
        breakBlock(LEVEL, breaker, offset(outOfReach, 2, 1), BRANCH);
        fell(outOfReach, logs(OAK, 1));
        assertEquals(List.of(0L, 10L), xp(breaker, nearest));

        BlockPos inRange = spot(), nobody = spot();
        // 15.9 and 16.1 blocks from the block centre, either side of the 16 limit.
        ServerPlayer within = at(inRange, 15.9), beyond = at(nobody, 16.1);
        fell(inRange, logs(OAK, 1));
        fell(nobody, logs(OAK, 1));
        assertEquals(List.of(10L, 0L), xp(within, beyond));
    }

    @Test
    void thePrimitiveLogCountsElseTheVolumeDoes() {
        BlockPos primitive = spot(), noLog = spot(), empty = spot();
        ServerPlayer first = at(primitive, 1), second = at(noLog, 1), third = at(empty, 1);
        // ODD_LOG is not in ItemTags.f_13182_, yet as the species' primitive log its 3 logs pay 3
        // × 5 = 15.
        post(LEVEL, tree(primitive, ODD_LOG, 0, logs(ODD_LOG, 3)));
        Item blockless = new Item();
        ItemTags.f_13182_.add(blockless);
        // None of these stacks counts: the untagged item, the empty oak stack and the tagged item
        // with no block. So the volume decides, and 12.7 is taken as 12 logs × 10 = 120, not 130.
        post(LEVEL, tree(noLog, OAK, 12.7f, new ItemStack(new Item(), 2), logs(OAK, 0), new ItemStack(blockless, 1)));
        // No payload at all, and volume 0.4 still pays one log: 10.
        post(LEVEL, tree(empty, OAK, 0.4f));
        assertEquals(List.of(15L, 120L, 10L), xp(first, second, third));
    }

    @Test
    void aLogsXpIsItsOwnElseOaksElseAutoValuesWhileOn() {
        BlockPos oaks = spot(), auto = spot(), off = spot();
        ServerPlayer first = at(oaks, 1), second = at(auto, 1), third = at(off, 1);
        // SPRUCE has no XP of its own, so oak's 10 per log applies: 20.
        fell(oaks, logs(SPRUCE, 2));
        // With oak emptied as well, the auto value of 3 per log gives 6. With auto values off,
        // nothing is paid.
        register("minecraft", "oak_log", OAK, 0);
        AutoValueConfig.AWARDS.put(BLOCK_BREAK, Map.of("woodcutting", 3L));
        try {
            fell(auto, logs(SPRUCE, 2));
            AutoValueConfig.ENABLE_AUTO_VALUES.set(false);
            fell(off, logs(SPRUCE, 2));
        } finally {
            register("minecraft", "oak_log", OAK, 10);
            AutoValueConfig.ENABLE_AUTO_VALUES.set(true);
            AutoValueConfig.AWARDS.clear();
        }
        assertEquals(List.of(20L, 6L, 0L), xp(first, second, third));
    }

    @Test
    void aCachedBreakOlderThanFiveSecondsIsDroppedAtTheNextBreak() throws InterruptedException {
        BlockPos stale = spot(), fresh = spot();
        ServerPlayer staleBreaker = at(stale, 8), near = at(stale, 1);
        ServerPlayer freshBreaker = at(fresh, 8), other = at(fresh, 1);
        breakBlock(LEVEL, staleBreaker, stale, BRANCH);
        // After these sleeps the stale break is 5.2 s old and the fresh one 2.6 s old when the
        // third break happens. The third break is what drops entries past 5 s, so the stale cut
        // falls back to the nearest player.
        Thread.sleep(2600);
        breakBlock(LEVEL, freshBreaker, fresh, BRANCH);
        Thread.sleep(2600);
        breakBlock(LEVEL, freshBreaker, spot(), BRANCH);
        fell(stale, logs(OAK, 1));
        fell(fresh, logs(OAK, 1));
        assertEquals(List.of(0L, 10L, 10L, 0L), xp(staleBreaker, near, freshBreaker, other));
    }

    static void register(String namespace, String path, Block block, long xp) {
        ResourceLocation id = new ResourceLocation(namespace, path);
        ForgeRegistries.BLOCKS.register(id, block);
        // An xp of 0 stores an empty map, leaving the block with no configured XP. Calling this
        // again replaces both the registry key and the Core entry.
        CORE.setObjectExperience(ObjectType.BLOCK, id, BLOCK_BREAK, xp > 0 ? Map.of("woodcutting", xp) : Map.of());
    }

    static BlockPos spot() {
        // 1000 blocks per call keeps each test's players beyond the 16- and 32-block ranges of
        // every other spot, since all players stay in LEVEL.
        return new BlockPos(1000 * ++spots, 64, 0);
    }

    static BlockPos offset(BlockPos pos, int dx, int dy) {
        return new BlockPos(pos.x() + dx, pos.y() + dy, pos.z());
    }

    static ServerPlayer at(BlockPos pos, double dx) {
        // Places the player dx blocks east of the block centre, always on LEVEL. Names repeat, but
        // XP is keyed by the player object, so that does no harm.
        return new ServerPlayer(LEVEL, "player" + spots, pos.x() + 0.5 + dx, pos.y() + 0.5, pos.z() + 0.5);
    }

    static ItemStack logs(Block log, int count) {
        return new ItemStack(log.m_5456_(), count);
    }

    static FallingTreeEntity tree(BlockPos cut, Block primitiveLog, float volume, ItemStack... payload) {
        // HARVEST, with destroy data at the cut; the entity's own level is LEVEL whatever level
        // the event is later posted on.
        return new FallingTreeEntity(LEVEL, HARVEST, new BranchDestructionData(cut), List.of(payload),
                new Species(new Family(primitiveLog)), volume);
    }

    static void breakBlock(Level level, ServerPlayer player, BlockPos pos, Block block) {
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, new BlockState(block), player));
    }

    static void fell(BlockPos cut, ItemStack... payload) {
        // OAK primitive and volume 0, so the payload decides the XP.
        post(LEVEL, tree(cut, OAK, 0, payload));
    }

    static void post(Level level, FallingTreeEntity tree) {
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(tree, level));
    }

    static List<Long> xp(ServerPlayer... players) {
        // One entry per player, in argument order; a player never paid reads 0.
        return Stream.of(players).map(player -> CORE.getXp(player, "woodcutting")).toList();
    }
}
