// Stand-in for TACZ's TimelessAPI: the common gun index, read from the gun-pack file tacz_gunpack.json.
package com.tacz.guns.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonParser;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.ResourceLocation;

/**
 * TACZ indexes loaded gun packs; this reads one classpath resource once, at first use, mapping gun
 * ids to magazine sizes.
 */
public final class TimelessAPI {
    private static Map<ResourceLocation, CommonGunIndex> guns;

    private TimelessAPI() {}

    private static synchronized Map<ResourceLocation, CommonGunIndex> guns() {
        if (guns != null) return guns;
        guns = new HashMap<>();
        try (Reader r = new InputStreamReader(TimelessAPI.class.getResourceAsStream("/tacz_gunpack.json"), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e ->
                    guns.put(new ResourceLocation(e.getKey()), new CommonGunIndex(new GunData(e.getValue().getAsInt()))));
        } catch (Exception e) {
            throw new IllegalStateException("TACZ gun pack unreadable", e);
        }
        return guns;
    }

    /** Empty for a gun the pack does not know. */
    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) { return Optional.ofNullable(guns().get(gunId)); }
}
