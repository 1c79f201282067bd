/*
 * Identifies a light by address only; its color field stays zero.
 */
package com.zentaro.maginonSmartLED.control.event;

public class LightLost {
    public static final String TAG = "LightLost";
    public String address;
    public int color;
    public LightLost(String Address){
        address = Address;
    }
}
