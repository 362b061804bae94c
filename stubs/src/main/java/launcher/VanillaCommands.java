// Stand-in for Minecraft 1.20.1's /give, /xp and /gamerule commands, in their plainest form, for the launcher.
package launcher;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

/** The three commands a player sets a game up with; permission level 2 like the real ones. */
public final class VanillaCommands {
    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Takes a single target player, where Minecraft's /give takes several targets and returns
        // how many there were rather than the item count.
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", ITEM)
                                .executes(c -> give(c, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        LiteralArgumentBuilder<CommandSourceStack> xp = Commands.m_82127_("xp");
        // Only xp add exists here, for one target; Minecraft also has xp query and xp set.
        dispatcher.register(xp.requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                        .executes(c -> xp(c, false))
                                        .then(Commands.m_82127_("points").executes(c -> xp(c, false)))
                                        .then(Commands.m_82127_("levels").executes(c -> xp(c, true)))))));
        dispatcher.register(Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("rule", StringArgumentType.word())
                        .executes(VanillaCommands::queryRule)
                        .then(Commands.m_82129_("value", StringArgumentType.word())
                                .executes(VanillaCommands::setRule))));
    }

    /**
     * Reads a bare id only, with no NBT part, and stops at '/', which Minecraft's item argument
     * accepts inside ids.
     */
    private static final ArgumentType<Item> ITEM = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && (reader.peek() == ':' || com.mojang.brigadier.StringReader.isAllowedInUnquotedString(reader.peek()))) {
            reader.skip();
        }
        String id = reader.getString().substring(start, reader.getCursor());
        ResourceLocation key = id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("minecraft", id);
        if (!ForgeRegistries.ITEMS.containsKey(key)) {
            throw new CommandSyntaxException("Unknown item '" + id + "'", reader.getString(), start);
        }
        return ForgeRegistries.ITEMS.getValue(key);
    };

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "target");
        Item item = c.getArgument("item", Item.class);
        ItemStack stack = new ItemStack(item, count);
        String name = stack.m_41786_().getString();
        // One stack of any count is added and the rest dropped; Minecraft splits the count into
        // max-size stacks and refuses more than 100 stacks.
        if (!target.m_36356_(stack) && !stack.m_41619_()) target.m_36176_(stack, false);
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + name + "] to " + target.m_7755_().getString()), true);
        return count;
    }

    private static int xp(CommandContext<CommandSourceStack> c, boolean levels) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "target");
        int amount = IntegerArgumentType.getInteger(c, "amount");
        if (levels) target.giveExperienceLevels(amount);
        else target.m_6756_(amount);
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + amount + (levels ? " experience levels" : " experience points")
                + " to " + target.m_7755_().getString()), true);
        return amount;
    }

    private static GameRules.Key<GameRules.BooleanValue> rule(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "rule");
        // Only boolean rules are known here; Minecraft's /gamerule also queries and sets integer
        // rules.
        GameRules.Key<GameRules.BooleanValue> key = GameRules.booleanKey(name);
        if (key == null) throw new CommandSyntaxException("Unknown game rule '" + name + "'");
        return key;
    }

    private static int queryRule(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        GameRules.Key<GameRules.BooleanValue> key = rule(c);
        boolean value = c.getSource().m_81377_().m_129900_().m_46207_(key);
        c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is currently set to: " + value), false);
        return value ? 1 : 0;
    }

    private static int setRule(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        GameRules.Key<GameRules.BooleanValue> key = rule(c);
        String text = StringArgumentType.getString(c, "value");
        if (!text.equals("true") && !text.equals("false")) throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + text + "'");
        boolean value = Boolean.parseBoolean(text);
        c.getSource().m_81377_().m_129900_().m_46170_(key).m_46246_(value, c.getSource().m_81377_());
        c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is now set to: " + value), true);
        // Returns 1 even when the rule is set to false, where Minecraft returns 0.
        return 1;
    }
}
