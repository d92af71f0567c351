/*
 * Builds the /melrodex command tree, whose newyear, koshogatsu and dream branches need gamemaster
 * permission while status is open to all. Each branch reads the shared NewYearData from the
 * overworld, whatever level the caller is in. newyear records the current overworld day and then
 * hands off to NewYearManager.celebrate. koshogatsu moves the server clock to a time derived from
 * the saved New Year, dream shows a chosen Dream to the calling player, and status reports the
 * saved state and any blessing at the caller's position.
 */
package com.melrodex.newyear;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.melrodex.dream.Dream;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.platform.LevelTime;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** {@code /melrodex newyear | dream <name> [takarabune] | koshogatsu | status}. */
public final class NewYearCommand {

    /**
     * Only static members, so no instances are made.
     */
    private NewYearCommand() {}

    /**
     * Scans Dream.values() for the first whose id() equals the typed word, so an unknown word
     * reaches the failure message and returns 0. getPlayerOrException throws a
     * CommandSyntaxException when the source is not a player, such as the console. boarded is true
     * only for the trailing takarabune literal.
     */
    private static int dream(CommandContext<CommandSourceStack> context, boolean boarded) throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "dream");
        for (Dream dream : Dream.values()) {
            if (dream.id().equals(id)) {
                Hatsuyume.show(context.getSource().getPlayerOrException(), dream, boarded);
                return 1;
            }
        }
        context.getSource().sendFailure(Component.translatable("commands.melrodex.dream.unknown", id));
        return 0;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("melrodex")
                .then(Commands.literal("newyear")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> {
                            ServerLevel overworld = context.getSource().getServer().overworld();
                            // floorDiv rounds toward negative infinity, so clock time 48000 gives
                            // day 2 and clock time -1 gives day -1 rather than 0.
                            long day = Math.floorDiv(overworld.getOverworldClockTime(), 24000L);
                            NewYearData data = NewYearData.get(overworld);
                            // The day is stored and marked dirty before celebrate runs, so the
                            // forced New Year is saved as today's.
                            data.lastNewYearDay = day;
                            data.setDirty();
                            NewYearManager.celebrate(overworld, day);
                            context.getSource().sendSuccess(() -> Component.translatable("commands.melrodex.newyear", data.yearCount), true);
                            // yearCount is read after celebrate, so both the message and the
                            // command result reflect any change celebrate made.
                            return data.yearCount;
                        }))
                .then(Commands.literal("koshogatsu")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> {
                            ServerLevel overworld = context.getSource().getServer().overworld();
                            NewYearData data = NewYearData.get(overworld);
                            // Long.MIN_VALUE is the unset marker for lastNewYearDay, so the time
                            // cannot be derived until a New Year has struck and been recorded.
                            if (data.yearCount <= 0 || data.lastNewYearDay == Long.MIN_VALUE) {
                                context.getSource().sendFailure(Component.translatable("commands.melrodex.koshogatsu.no_year"));
                                return 0;
                            }
                            // Adds 200 ticks past koshogatsuTime before setting the clock.
                            long dusk = NewYearManager.koshogatsuTime(data) + 200L;
                            LevelTime.set(context.getSource().getServer(), dusk);
                            context.getSource().sendSuccess(() -> Component.translatable("commands.melrodex.koshogatsu"), true);
                            return 1;
                        }))
                .then(Commands.literal("dream")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("dream", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(Dream.values()).map(Dream::id), builder))
                                .executes(context -> dream(context, false))
                                .then(Commands.literal("takarabune").executes(context -> dream(context, true)))))
                .then(Commands.literal("status")
                        .executes(context -> {
                            var source = context.getSource();
                            ServerLevel overworld = source.getServer().overworld();
                            NewYearData data = NewYearData.get(overworld);
                            // A negative count selects the not_lunar message below instead of a
                            // day count.
                            long days = NewYearManager.daysUntilNewYear(overworld);
                            // Math.max(1, …) keeps the eto index at year 1 while yearCount is
                            // still 0.
                            source.sendSuccess(() -> Component.translatable("commands.melrodex.status.year",
                                    data.yearCount, Component.translatable("eto.melrodex." + NewYearManager.etoIndex(Math.max(1, data.yearCount)))), false);
                            source.sendSuccess(() -> days >= 0
                                    ? Component.translatable("commands.melrodex.status.days", days)
                                    : Component.translatable("commands.melrodex.status.not_lunar"), false);
                            source.sendSuccess(() -> Component.translatable("commands.melrodex.status.homes", data.shrines().size(), data.blessings().size()), false);
                            // The blessing over the spot the player stands in, if any.
                            NewYearData.HomeBlessing here = source.getLevel() == overworld
                                    ? NewYearManager.blessingAt(overworld, BlockPos.containing(source.getPosition()))
                                    : null;
                            // here is null when the caller is outside the overworld or stands over
                            // no blessing, and then no line is sent.
                            if (here != null) {
                                source.sendSuccess(() -> Component.translatable(
                                        "message.melrodex.toshigami.blessing", NewYearManager.describe(here)).withStyle(ChatFormatting.GOLD), false);
                            }
                            // Returns the year count as the command result, as newyear does.
                            return data.yearCount;
                        })));
    }
}
