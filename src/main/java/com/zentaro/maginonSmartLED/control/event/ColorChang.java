/*
 * Event value holding a light's address, its color and on/off state; Scene.checkAllLight posts one
 * per light on EventBus.
 */
package com.zentaro.maginonSmartLED.control.event;

public class ColorChang {
    public static final String TAG = "ColorChang";
    public String address;
    public int color;
    public boolean isTurnOn;
    public ColorChang(String Address, int Color, boolean TurnOn){
        address = Address;
        color = Color;
        isTurnOn = TurnOn;
    }
}
