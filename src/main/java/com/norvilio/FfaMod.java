/*
 * Mod entry point: the constructor loads the config and shop catalog, registers networking, and
 * registers the TACZ integration only when that mod is present.
 */
package com.norvilio;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod("ffa")
public class FfaMod {
    public static final String MODID = "ffa";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FfaMod() {
        FfaConfig.load();
        ShopCatalog.load();
        FfaNet.register();
        // TACZ jest opcjonalny: integracja rejestrowana tylko gdy mod jest załadowany.
        if (ModList.get().isLoaded("tacz")) TaczCompat.register();
    }
}
