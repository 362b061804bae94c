// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.selector.EntitySelector, written from this mod's calls.
package net.minecraft.commands.arguments.selector;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A player name or one of the selectors @s, @p, @r, @a. */
public class EntitySelector {
    private final String name;
    private final char kind;

    public EntitySelector(String name, char kind) {
        this.name = name;
        this.kind = kind;
    }

    public boolean allowsMultiple() {
        return kind == 'a';
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        if (name != null) {
            ServerPlayer p = source.m_81377_().m_6846_().getPlayerByName(name);
            return p == null ? List.of() : List.of(p);
        }
        switch (kind) {
            case 's':
                return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            case 'p': {
                Vec3 at = source.getPosition();
                return online.stream()
                        .min(Comparator.comparingDouble(p -> sq(p.m_20182_(), at)))
                        .map(List::of).orElse(List.of());
            }
            case 'r':
                return online.isEmpty() ? List.of()
                        : List.of(online.get(source.getLevel().m_213780_().m_188503_(online.size())));
            default:
                return new ArrayList<>(online);
        }
    }

    private static double sq(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_, dy = a.f_82480_ - b.f_82480_, dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
