// Stand-in launcher: does Forge's part as a single-player game and reads the player's input from standard input.
package launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: Launcher [--gamedir DIR] [--mods id,id,...] [--player NAME]
 * (settings also as -Dgamedir, -Dmods, -Dplayer). Then, one per line:
 * /command, use, key NAME, click TEXT, screen, config, tick [N], quit.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        String gameDir = System.getProperty("gamedir", "run");
        String mods = System.getProperty("mods", "");
        String name = System.getProperty("player", "Dev");
        // Options are read in name-value pairs, so a last option with no value is ignored;
        // Minecraft's own launcher spells these options --gameDir and --username.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gamedir" -> gameDir = args[i + 1];
                case "--mods" -> mods = args[i + 1];
                case "--player" -> name = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        List<String> other = new ArrayList<>();
        for (String id : mods.split(",")) if (!id.isBlank()) other.add(id.trim());
        Game game = Game.load(Path.of(gameDir).toAbsolutePath(), other, System.out::println);
        game.startServer(name);
        System.out.println("[game] " + name + " joined the world in " + game.gameDir + "; type /commands, use, key, click, screen, config, tick or quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                run(game, line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
        }
        game.stopServer();
        System.out.println("[game] saved and stopped");
        System.exit(0);
    }

    private static void run(Game game, String line) {
        String verb = line.split(" ", 2)[0];
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "";
        if (line.startsWith("/")) game.command(line);
        else if (verb.equals("use")) game.use();
        else if (verb.equals("key")) {
            if (!game.key(rest)) System.out.println("[error] no key mapping " + rest);
        } else if (verb.equals("click")) {
            if (!game.click(rest)) System.out.println("[error] no widget shows '" + rest + "'");
        } else if (verb.equals("screen")) game.screen().forEach(System.out::println);
        else if (verb.equals("config")) {
            if (!game.openConfig()) System.out.println("[error] the mod registered no config screen");
        } else if (verb.equals("tick")) game.tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
        else System.out.println("[error] unknown input; type /command, use, key NAME, click TEXT, screen, config, tick [N] or quit");
    }
}
