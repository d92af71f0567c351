// The game-test runner: runs every game test the loader registered, each on a fresh empty area of the overworld,
// ticking the game until the test succeeds, fails or times out. Written for this host, not taken from the game.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class GameTests {
    /** Each test's area starts this far from the previous one, so no test sees another's blocks. */
    private static final int SPACING = 64;

    public record Result(String name, boolean passed, String message) {}

    private GameTests() {}

    /** Runs the tests and prints each failure and then "N passed, N failed". */
    public static List<Result> run(Boot boot) {
        List<Result> results = new ArrayList<>();
        int area = 0;
        for (Class<?> holder : boot.gameTestHolders) {
            List<Method> tests = new ArrayList<>();
            for (Method m : holder.getDeclaredMethods()) if (m.isAnnotationPresent(GameTest.class)) tests.add(m);
            tests.sort(Comparator.comparing(Method::getName));
            for (Method test : tests) {
                // Tests run one at a time in name order, each on an empty area, where the game
                // places each test's structure and runs a batch at once. Test n, counted from 0,
                // starts at x = 10 000 + 64n, so the third test starts at x 10 128.
                Result result = runOne(boot, holder, test, new BlockPos(10_000 + SPACING * area++, 100, 10_000));
                if (!result.passed()) System.out.println("FAILED " + result.name() + ": " + result.message());
                results.add(result);
            }
        }
        long passed = results.stream().filter(Result::passed).count();
        System.out.println(passed + " passed, " + (results.size() - passed) + " failed");
        return results;
    }

    private static Result runOne(Boot boot, Class<?> holder, Method test, BlockPos origin) {
        String name = holder.getSimpleName().toLowerCase() + "." + test.getName();
        GameTestHelper helper = new GameTestHelper(boot.overworld, origin);
        Object instance = Modifier.isStatic(test.getModifiers()) ? null : Boot.newInstance(holder);
        test.setAccessible(true);
        helper.runGuarded(() -> invoke(test, instance, helper));
        int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
        while (!helper.isDone() && helper.getTick() < timeout) {
            boot.tick();
            helper.tick();
        }
        clear(boot, origin);
        if (helper.hasSucceeded()) return new Result(name, true, "");
        Throwable error = helper.getError();
        return new Result(name, false, error == null ? "timed out after " + timeout + " ticks" : describe(error));
    }

    private static void invoke(Method test, Object instance, GameTestHelper helper) {
        try {
            test.invoke(instance, helper);
        } catch (InvocationTargetException e) {
            throw GameTests.<RuntimeException>rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /** An assertion's message; any other error with where it was thrown. */
    private static String describe(Throwable error) {
        if (error instanceof net.minecraft.gametest.framework.GameTestAssertException) return error.getMessage();
        StackTraceElement[] trace = error.getStackTrace();
        return error + (trace.length > 0 ? " at " + trace[0] : "");
    }

    /** The runner's part after a test: its area is emptied of blocks and entities, mock players leave the server. */
    private static void clear(Boot boot, BlockPos origin) {
        BlockPos from = origin.offset(-8, -16, -8);
        BlockPos to = origin.offset(SPACING - 9, 63, SPACING - 9);
        BlockState air = Blocks.AIR.defaultBlockState();
        int flags = Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (!boot.overworld.getBlockState(pos).isAir()) boot.overworld.setBlock(pos, air, flags);
        }
        AABB area = new AABB(from.getX(), from.getY(), from.getZ(), to.getX() + 1, to.getY() + 1, to.getZ() + 1);
        for (Entity entity : boot.overworld.getEntities((Entity) null, area)) {
            if (entity == boot.player) continue;
            if (entity instanceof ServerPlayer p) boot.server.getPlayerList().remove(p);
            else entity.discard();
        }
    }
}
