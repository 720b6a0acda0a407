/*
 * Holds one shared SLF4J logger, obtained from LogUtils, for the mod.
 */
package org.beldabex.essentials;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class EssentialsLog {
    public static final Logger LOGGER = LogUtils.getLogger();

    private EssentialsLog() {}
}
