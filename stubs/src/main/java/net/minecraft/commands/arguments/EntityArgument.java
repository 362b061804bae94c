// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.EntityArgument, written from this mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

/** A player argument: a name or @s, @p, @r, @a (the last only where several players are allowed). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only @s, @p, @r and @a are known and no bracketed options are read; the game also
            // takes @e and arguments in square brackets.
            if ("spra".indexOf(kind) < 0 || kind == ' ') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + reader.getRemaining().split(" ")[0] + "'",
                        reader.getString(), start);
            }
            selector = new EntitySelector(null, kind);
        } else {
            String name = reader.readUnquotedString();
            // Only names of 1 to 16 characters pass, so a UUID fails here, while the game also
            // accepts a player's UUID.
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
            }
            selector = new EntitySelector(name, ' ');
        }
        if (single && selector.allowsMultiple()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one",
                    reader.getString(), start);
        }
        return selector;
    }
}
