/*
 * Holds every server-side toggle, OP requirement, warmup and cooldown as public fields, read by
 * callers through the singleton returned by get(). load builds a fresh instance whose field
 * initializers are the defaults. If the file is absent it writes those defaults out; otherwise it
 * overlays them with a line-by-line reader for a small TOML subset. That reader handles section
 * headers, key = value pairs, comments and quoted strings, and ignores anything it does not
 * recognise. writeTo and readFrom share section and key names, so a written file reads back to the
 * same values.
 */
package org.beldabex.essentials;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Loaded from {@code config/essential.commands.toml}.
 */
public final class EssentialsConfig {
    /**
     * Null until get() or load() runs. load always swaps in a new object, so references obtained
     * earlier keep the values they had.
     */
    private static EssentialsConfig INSTANCE;

    // ── General ───────────────────────────────────────────────────────────────
    /** Optional server/brand name shown in chat prefixes: {@code [ServerName Essentials]}. Empty = plain {@code [Essentials]}. */
    public String serverName                 = "";

    // ── Homes ─────────────────────────────────────────────────────────────────
    public boolean homesEnabled              = true;
    public boolean multipleHomes             = true;   // false = single "home" only
    public int maxHomes                      = 5;      // max named homes per player (only if multipleHomes=true)
    public boolean homesOpOnly               = false;  // true = require OP for /home /sethome /delhome
    public int homeWarmupSeconds             = 5;      // 0 = instant
    public int homeCooldownSeconds           = 60;     // 0 = no cooldown

    // ── Back ──────────────────────────────────────────────────────────────────
    public boolean backEnabled               = true;
    public boolean backOpOnly                = true;   // true = require OP
    public int backWarmupSeconds             = 5;
    public int backCooldownSeconds           = 60;

    // ── TPA ───────────────────────────────────────────────────────────────────
    public boolean tpaEnabled                = true;
    public int tpaTimeoutSeconds             = 60;
    public int tpaWarmupSeconds              = 5;
    public int tpaCooldownSeconds            = 30;

    // ── Warps ─────────────────────────────────────────────────────────────────
    public boolean warpsEnabled              = true;
    public boolean warpsOpOnly               = false;
    public int warpWarmupSeconds             = 5;
    public int warpCooldownSeconds           = 60;

    // ── Spawn ─────────────────────────────────────────────────────────────────
    public boolean spawnEnabled              = true;
    public boolean spawnOpOnly               = false;
    public int spawnWarmupSeconds            = 5;
    public int spawnCooldownSeconds          = 60;

    // ── EnderChest ────────────────────────────────────────────────────────────
    public boolean enderChestEnabled         = true;
    public boolean enderChestOpOnly          = true;

    // ── Workbench ─────────────────────────────────────────────────────────────
    public boolean workbenchEnabled          = true;
    public boolean workbenchOpOnly           = true;

    // ── Other ─────────────────────────────────────────────────────────────────
    public boolean nearOpOnly                = true;
    public boolean seenOpOnly                = true;

    /**
     * Private, so instances come only from get() and load(); the field initializers above are the
     * defaults that writeTo serializes.
     */
    private EssentialsConfig() {}

    /**
     * Called before load(), this lazily creates an all-defaults instance; a later load() replaces
     * it.
     */
    public static EssentialsConfig get() {
        if (INSTANCE == null) INSTANCE = new EssentialsConfig();
        return INSTANCE;
    }

    /**
     * Parses into a local instance and publishes it only at the end, so the singleton is never a
     * half-read config.
     */
    public static void load() {
        Path path = Path.of("config", "essential.commands.toml");
        EssentialsConfig cfg = new EssentialsConfig();
        // A new file is filled from cfg's defaults and is not read back; this run uses the same
        // defaults.
        if (!Files.exists(path)) {
            cfg.writeTo(path);
        } else {
            try {
                // Files.readAllLines reads the whole file before any field is touched, so an
                // IOException, including undecodable bytes, leaves cfg entirely at its defaults.
                cfg.readFrom(path);
            } catch (IOException e) {
                EssentialsLog.LOGGER.error("[Essential Commands] Failed to read config, using defaults: {}", e.getMessage());
            }
        }
        // Replaces any instance that get() created earlier, whether the file was written, parsed
        // or failed to read.
        INSTANCE = cfg;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean bool(String val, boolean fallback) {
        // Matching ignores case, so "TRUE" counts. Any other text, such as "yes", "1" or an empty
        // value, keeps the fallback, which callers pass as the field's current value.
        if ("true".equalsIgnoreCase(val))  return true;
        if ("false".equalsIgnoreCase(val)) return false;
        return fallback;
    }

    private static int integer(String val, int fallback) {
        // Non-numeric text, decimals like "5.0", and numbers outside int range such as
        // "99999999999" all throw NumberFormatException and keep the fallback. Negative numbers
        // parse as given.
        try { return Integer.parseInt(val); } catch (NumberFormatException ignored) { return fallback; }
    }

    /** Strips surrounding quotes from a TOML string value, e.g. {@code "hello"} → {@code hello}. */
    private static String string(String val) {
        // The length check makes a lone quote come back unchanged rather than empty. Escapes and
        // inner quotes are left as they are, and unquoted text is returned verbatim.
        if (val.startsWith("\"") && val.endsWith("\"") && val.length() >= 2)
            return val.substring(1, val.length() - 1);
        return val;
    }

    // ── File I/O ──────────────────────────────────────────────────────────────

    private void readFrom(Path path) throws IOException {
        // Keys before the first header fall under the empty section, which matches no case below
        // and is ignored.
        String section = "";
        for (String raw : Files.readAllLines(path)) {
            raw = raw.trim();
            // Whole-line comments start with '#' after trimming.
            if (raw.isEmpty() || raw.startsWith("#")) continue;
            if (raw.startsWith("[") && raw.endsWith("]")) {
                // Spaces inside brackets are trimmed, so "[ homes ]" selects homes. Matching below
                // is case-sensitive, so "[Homes]" is ignored.
                section = raw.substring(1, raw.length() - 1).trim();
                continue;
            }
            int eq = raw.indexOf('=');
            // Lines with no '=' carry nothing to assign and are skipped.
            if (eq < 0) continue;
            // Splits at the first '=', so any later '=' stays in the value.
            String key = raw.substring(0, eq).trim();
            String val = raw.substring(eq + 1).trim();
            // Strip inline comments; a '#' inside a quoted value is part of the value
            int hash = val.indexOf('#', val.startsWith("\"") ? Math.max(val.indexOf('"', 1), 0) : 0);
            if (hash >= 0) val = val.substring(0, hash).trim();

            // Unknown sections and keys fall through silently. A repeated key overwrites the
            // earlier one, and a bad value keeps whatever the field held, either the default or an
            // earlier line's value.
            switch (section) {
                // Only server_name is read here; string() drops the surrounding quotes that
                // writeTo adds.
                case "general" -> { if ("server_name".equals(key)) serverName = string(val); }
                case "homes" -> {
                    switch (key) {
                        case "enabled"          -> homesEnabled              = bool(val, homesEnabled);
                        case "multiple_homes"   -> multipleHomes             = bool(val, multipleHomes);
                        case "max_homes"        -> maxHomes                  = integer(val, maxHomes);
                        case "op_only"          -> homesOpOnly               = bool(val, homesOpOnly);
                        case "warmup_seconds"   -> homeWarmupSeconds         = integer(val, homeWarmupSeconds);
                        case "cooldown_seconds" -> homeCooldownSeconds       = integer(val, homeCooldownSeconds);
                    }
                }
                case "back" -> {
                    switch (key) {
                        case "enabled"          -> backEnabled               = bool(val, backEnabled);
                        case "op_only"          -> backOpOnly                = bool(val, backOpOnly);
                        case "warmup_seconds"   -> backWarmupSeconds         = integer(val, backWarmupSeconds);
                        case "cooldown_seconds" -> backCooldownSeconds       = integer(val, backCooldownSeconds);
                    }
                }
                case "tpa" -> {
                    switch (key) {
                        case "enabled"          -> tpaEnabled                = bool(val, tpaEnabled);
                        case "timeout_seconds"  -> tpaTimeoutSeconds         = integer(val, tpaTimeoutSeconds);
                        case "warmup_seconds"   -> tpaWarmupSeconds          = integer(val, tpaWarmupSeconds);
                        case "cooldown_seconds" -> tpaCooldownSeconds        = integer(val, tpaCooldownSeconds);
                    }
                }
                case "warps" -> {
                    switch (key) {
                        case "enabled"          -> warpsEnabled              = bool(val, warpsEnabled);
                        case "op_only"          -> warpsOpOnly               = bool(val, warpsOpOnly);
                        case "warmup_seconds"   -> warpWarmupSeconds         = integer(val, warpWarmupSeconds);
                        case "cooldown_seconds" -> warpCooldownSeconds       = integer(val, warpCooldownSeconds);
                    }
                }
                case "spawn" -> {
                    switch (key) {
                        case "enabled"          -> spawnEnabled              = bool(val, spawnEnabled);
                        case "op_only"          -> spawnOpOnly               = bool(val, spawnOpOnly);
                        case "warmup_seconds"   -> spawnWarmupSeconds        = integer(val, spawnWarmupSeconds);
                        case "cooldown_seconds" -> spawnCooldownSeconds      = integer(val, spawnCooldownSeconds);
                    }
                }
                case "enderchest" -> {
                    switch (key) {
                        case "enabled"          -> enderChestEnabled         = bool(val, enderChestEnabled);
                        case "op_only"          -> enderChestOpOnly          = bool(val, enderChestOpOnly);
                    }
                }
                case "workbench" -> {
                    switch (key) {
                        case "enabled"          -> workbenchEnabled          = bool(val, workbenchEnabled);
                        case "op_only"          -> workbenchOpOnly           = bool(val, workbenchOpOnly);
                    }
                }
                case "other" -> {
                    switch (key) {
                        case "near_op_only"     -> nearOpOnly                = bool(val, nearOpOnly);
                        case "seen_op_only"     -> seenOpOnly                = bool(val, seenOpOnly);
                    }
                }
            }
        }
    }

    /**
     * Called only when the file is missing, so it writes the current field values, which are the
     * defaults. Each key written here must match a case in readFrom, or the written value would be
     * ignored on the next load.
     */
    private void writeTo(Path path) {
        try {
            // The path's parent is the relative "config" directory, which is created along with
            // any missing ancestors.
            Files.createDirectories(path.getParent());
            // Creates or truncates the file and writes UTF-8, the same charset Files.readAllLines
            // expects when reading it back.
            try (BufferedWriter w = Files.newBufferedWriter(path)) {
                w.write("# Essential Commands Configuration\n\n");

                w.write("[general]\n");
                w.write("# Optional server name used in chat prefixes (e.g. \"SuperCraft\" → \"[SuperCraft Essentials]\")\n");
                w.write("# Leave empty to use the default \"[Essentials]\" prefix\n");
                // Written in quotes so readFrom's inline-comment handling and string() treat it as
                // a quoted value.
                w.write("server_name = \"" + serverName + "\"\n\n");

                w.write("[homes]\n");
                w.write("# Enable the /home, /sethome, /delhome commands\n");
                w.write("enabled = " + homesEnabled + "\n");
                w.write("# Allow players to have multiple named homes\n");
                w.write("multiple_homes = " + multipleHomes + "\n");
                w.write("# Maximum homes per player (only used when multiple_homes = true)\n");
                w.write("max_homes = " + maxHomes + "\n");
                w.write("# Require OP for home commands, ignoring LuckPerms nodes\n");
                w.write("op_only = " + homesOpOnly + "\n");
                w.write("# Seconds the player must stand still before being teleported (0 = instant)\n");
                w.write("warmup_seconds = " + homeWarmupSeconds + "\n");
                w.write("# Seconds before the player can use /home again (0 = no cooldown)\n");
                w.write("cooldown_seconds = " + homeCooldownSeconds + "\n\n");

                w.write("[back]\n");
                w.write("# Enable the /back command\n");
                w.write("enabled = " + backEnabled + "\n");
                w.write("# Require OP for /back\n");
                w.write("op_only = " + backOpOnly + "\n");
                w.write("warmup_seconds = " + backWarmupSeconds + "\n");
                w.write("cooldown_seconds = " + backCooldownSeconds + "\n\n");

                w.write("[tpa]\n");
                w.write("# Enable the /tpa, /tpaaccept, /tpadeny commands\n");
                w.write("enabled = " + tpaEnabled + "\n");
                w.write("# Seconds before a TPA request expires\n");
                w.write("timeout_seconds = " + tpaTimeoutSeconds + "\n");
                w.write("# Warmup after the request is accepted (0 = instant)\n");
                w.write("warmup_seconds = " + tpaWarmupSeconds + "\n");
                w.write("# Seconds before the requester can send another TPA (0 = no cooldown)\n");
                w.write("cooldown_seconds = " + tpaCooldownSeconds + "\n\n");

                w.write("[warps]\n");
                w.write("# Enable the /warp, /setwarp, /delwarp, /warps commands\n");
                w.write("enabled = " + warpsEnabled + "\n");
                w.write("# Require OP to use /warp (set/delete always require OP)\n");
                w.write("op_only = " + warpsOpOnly + "\n");
                w.write("warmup_seconds = " + warpWarmupSeconds + "\n");
                w.write("cooldown_seconds = " + warpCooldownSeconds + "\n\n");

                w.write("[spawn]\n");
                w.write("# Enable the /spawn command\n");
                w.write("enabled = " + spawnEnabled + "\n");
                w.write("# Require OP to use /spawn\n");
                w.write("op_only = " + spawnOpOnly + "\n");
                w.write("warmup_seconds = " + spawnWarmupSeconds + "\n");
                w.write("cooldown_seconds = " + spawnCooldownSeconds + "\n\n");

                w.write("[enderchest]\n");
                w.write("# Enable the /enderchest (/ec) command\n");
                w.write("enabled = " + enderChestEnabled + "\n");
                w.write("# Require OP to use /enderchest\n");
                w.write("op_only = " + enderChestOpOnly + "\n\n");

                w.write("[workbench]\n");
                w.write("# Enable the /workbench (/craft) command\n");
                w.write("enabled = " + workbenchEnabled + "\n");
                w.write("# Require OP to use /workbench\n");
                w.write("op_only = " + workbenchOpOnly + "\n\n");

                w.write("[other]\n");
                w.write("# Require OP to use /near\n");
                w.write("near_op_only = " + nearOpOnly + "\n");
                w.write("# Require OP to use /seen\n");
                w.write("seen_op_only = " + seenOpOnly + "\n");
            }
        } catch (IOException e) {
            // Only logged; load still installs the default instance, so the server runs without a
            // config file.
            EssentialsLog.LOGGER.error("[Essential Commands] Failed to write default config: {}", e.getMessage());
        }
    }
}
