// The stand-in host's launcher: `<neoforge|fabric> gametest` boots that loader with the mod on the class path and runs
// its game tests; the exit code is non-zero on a failure. Written for this host.
package standin;

import java.util.List;

/**
 * Exits 2 on bad arguments, 1 if any test fails, else 0.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) {
        if (args.length != 2 || !args[1].equals("gametest") || !List.of("neoforge", "fabric").contains(args[0])) {
            System.err.println("usage: standin.Launcher <neoforge|fabric> gametest");
            System.exit(2);
        }
        Boot boot = Boot.start(args[0]);
        List<GameTests.Result> results = GameTests.run(boot);
        boot.stop();
        System.exit(results.stream().allMatch(GameTests.Result::passed) ? 0 : 1);
    }
}
