// Stand-in for TACZ's GunData: here only the magazine size.
package com.tacz.guns.resource.pojo.data.gun;

public class GunData {
    private final int ammoAmount;

    public GunData(int ammoAmount) { this.ammoAmount = ammoAmount; }

    public int getAmmoAmount() { return ammoAmount; }
}
