/*
 * Reports one light by address with its color, cold and warm values, on/off flag and whether it is
 * in cold-warm mode.
 */
package com.zentaro.maginonSmartLED.control.event;

public class LightFind {
    public static final String TAG = "LightFind";
    public String address;
    public int color;
    public boolean isTurn;
    public boolean isInColdWarm = false;
    public LightFind(String Address,int Color, int cold, int warm, boolean TurnOn, boolean isColdWarm){
        address = Address;
        isTurn = TurnOn;
        color = Color;
        isInColdWarm = isColdWarm;
        this.cold = cold;
        this.warm = warm;
    }
    /**
     * Declared after the constructor, but field initialisers run before the constructor body, so
     * the values passed in win.
     */
    public int cold = 0;
    public int warm = 0;
}
