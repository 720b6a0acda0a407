/*
 * Serves a paged list of the essentials commands through /essentials [page]. register sends both
 * the bare command and the numbered form into help, the bare one as page 1. help filters the fixed
 * ENTRIES table by the caller's access and cuts the visible rows into pages of PAGE_SIZE. It then
 * sends a header, one styled line per row and, when more pages remain, a hint naming the next
 * page. The table is built once at class load, and no call changes it.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.beldabex.essentials.Permissions;

public class HelpCommand {

    /**
     * One help row: the usage text shown in yellow, the description shown in gray, a permission
     * node or null, and the op level passed to the access check.
     */
    private record HelpEntry(String command, String description, String permission, int opLevel) {}

    // permission = null means the entry is checked by opLevel only. Otherwise checked via Permissions.
    private static final List<HelpEntry> ENTRIES = List.of(
            new HelpEntry("/home [name]",           "Teleport to your home",              Permissions.HOME,                 0),
            new HelpEntry("/sethome [name]",        "Set your home",                      Permissions.HOME_SET,             0),
            new HelpEntry("/delhome [name]",        "Delete a home",                      Permissions.HOME_DELETE,          0),
            new HelpEntry("/homes",                 "List all your homes",                 Permissions.HOME_LIST,            0),
            new HelpEntry("/back",                  "Return to your previous location",    Permissions.BACK,                 0),
            new HelpEntry("/spawn",                 "Teleport to world spawn",             Permissions.SPAWN,                0),
            new HelpEntry("/warp <name>",           "Teleport to a server warp",           Permissions.WARP,                 0),
            new HelpEntry("/warps",                 "List all server warps",               Permissions.WARP,                 0),
            new HelpEntry("/tpa <player>",          "Request to teleport to a player",     Permissions.TELEPORT_ASK,         0),
            new HelpEntry("/tpaaccept <player>",    "Accept a teleport request",           Permissions.TELEPORT_ASK_RESPOND, 0),
            new HelpEntry("/tpadeny <player>",      "Deny a teleport request",             Permissions.TELEPORT_ASK_RESPOND, 0),
            new HelpEntry("/tppos <x> <y> <z>",    "Teleport to coordinates",             Permissions.TPPOS,                2),
            new HelpEntry("/tphere <player>",       "Teleport a player to you",            Permissions.TPHERE,               2),
            new HelpEntry("/msg <player> <msg>",    "Send a private message",              Permissions.MSG,                  0),
            new HelpEntry("/r <message>",           "Reply to the last private message",   Permissions.MSG,                  0),
            new HelpEntry("/afk",                   "Toggle AFK status",                   Permissions.AFK,                  0),
            new HelpEntry("/near [radius]",         "List nearby players",                 Permissions.NEAR,                 0),
            new HelpEntry("/seen <player>",         "Check when a player was last online", Permissions.SEEN,                 0),
            new HelpEntry("/nick <name|off>",       "Set or clear your display nickname",   Permissions.NICK,                 2),
            new HelpEntry("/broadcast <msg>",       "Broadcast a message to all players",   Permissions.BROADCAST,            2),
            new HelpEntry("/heal [player]",         "Restore health and clear effects",     Permissions.HEAL,                 2),
            new HelpEntry("/feed [player]",         "Restore hunger and saturation",        Permissions.FEED,                 2),
            new HelpEntry("/fly [player]",          "Toggle flight",                        Permissions.FLY,                  2),
            new HelpEntry("/god [player]",          "Toggle invincibility",                 Permissions.GOD,                  2),
            new HelpEntry("/repair",               "Repair the item in your main hand",    Permissions.REPAIR,               2),
            new HelpEntry("/workbench",            "Open a crafting table anywhere",        Permissions.WORKBENCH,            0),
            new HelpEntry("/enderchest",           "Open your ender chest anywhere",        Permissions.ENDERCHEST,           0),
            new HelpEntry("/setwarp <name>",        "Create a server warp at your location", Permissions.WARP_MANAGE,          2),
            new HelpEntry("/delwarp <name>",        "Delete a server warp",                Permissions.WARP_MANAGE,          2),
            new HelpEntry("/essentials reload",     "Reload the configuration file",         null,                             2)
    );

    /**
     * Rows per page. With all 30 entries visible this gives ceil(30 / 8) = 4 pages, and the last
     * page holds 6 rows.
     */
    private static final int PAGE_SIZE = 8;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // IntegerArgumentType.integer(1) makes Brigadier reject page 0 or negative pages before
        // help runs. Pages above the last are clamped inside help instead.
        dispatcher.register(Commands.literal("essentials")
                .executes(ctx -> help(ctx.getSource(), 1))
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> help(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page"))))
        );
    }

    private static int help(CommandSourceStack source, int page) throws CommandSyntaxException {
        // Filter entries by what the source actually has permission to use
        List<HelpEntry> visible = ENTRIES.stream()
                .filter(e -> {
                    // Entries without a node, such as the reload entry, depend only on the vanilla
                    // op level.
                    if (e.permission() == null) return source.hasPermission(e.opLevel());
                    // Entries with a node hand both the node and the entry's op level to
                    // Permissions.check.
                    return Permissions.check(source, e.permission(), e.opLevel());
                })
                .toList();

        // Dividing as double keeps the fraction so ceil rounds up: 9 visible rows give 2 pages,
        // not 1. Math.max keeps at least one page when nothing is visible, so an empty list still
        // shows page 1/1 with only the header.
        int totalPages = Math.max(1, (int) Math.ceil(visible.size() / (double) PAGE_SIZE));
        // An out-of-range request shows the last page instead of failing: asking for page 9 of 4
        // shows page 4.
        int clampedPage = Math.min(Math.max(page, 1), totalPages);
        int from = (clampedPage - 1) * PAGE_SIZE;
        // Worked case for page 4 with 30 rows: from = 24 and to = min(32, 30) = 30. The last page
        // therefore gets 6 rows, and subList never runs past the end.
        int to = Math.min(from + PAGE_SIZE, visible.size());
        List<HelpEntry> pageEntries = visible.subList(from, to);

        MutableComponent header = Component.literal("--- Essentials Help (page " + clampedPage + "/" + totalPages + ") ---")
                .withStyle(ChatFormatting.GOLD);
        // Passing false keeps these lines from being echoed to other operators; every send below
        // does the same.
        source.sendSuccess(() -> header, false);

        for (HelpEntry entry : pageEntries) {
            MutableComponent line = Component.literal(entry.command()).withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal(" — " + entry.description()).withStyle(ChatFormatting.GRAY));
            source.sendSuccess(() -> line, false);
        }

        // The footer appears only when a later page exists, so the last page ends right after its
        // rows.
        if (clampedPage < totalPages) {
            // clampedPage is never reassigned, so this supplier can capture it. The hint always
            // names the page after the one just shown.
            source.sendSuccess(() ->
                    Component.literal("Type /essentials " + (clampedPage + 1) + " for more.")
                            .withStyle(ChatFormatting.GRAY), false);
        }

        // Returns 1 for every page, including an empty one. A page number that is too large never
        // fails because it was clamped above.
        return 1;
    }
}
