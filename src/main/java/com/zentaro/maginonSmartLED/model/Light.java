/*
 * Models one light: address, name, color, cold and warm values, on/off state, screen position,
 * room link and the ImageView drawn for it. Most members are plain accessors. setColdAndWarm also
 * switches the light into cold-warm state as a side effect.
 */
package com.zentaro.maginonSmartLED.model;

import android.graphics.Color;
import android.widget.ImageView;

public class Light {
    private static int LightNum = 0;
    private String address = "";
    private String name;
    /**
     * Defaults to opaque white.
     */
    private int color = Color.WHITE;
    private int cold = 0;
    private int warm = 0;
    public boolean isTurnOn = false;
    public boolean isInColdWarmState = false;//manual adjust

    /**
     * Screen offsets; LightViewFactory uses them as the view's left and top margins.
     */
    public int x;
    public int y;

    /**
     * Stays -1 until setRoomId is called.
     */
    private int roomId = -1;
    private String roomUUID = "";
    private ImageView mView;

    /**
     * Cold and warm are not taken here and stay zero until setColdAndWarm; roomId and roomUUID
     * keep their defaults.
     */
    public Light(String Address, int light_color, boolean turn_on, boolean isColdWarm, String name){
        this.name = name;
        address = Address;
        color = light_color;
        isTurnOn = turn_on;
        isInColdWarmState = isColdWarm;
    }

    public void setRoomUUID(String uuid){
        roomUUID = uuid;
    }

    public boolean isInColdWarmState(){
        return isInColdWarmState;
    }

    public void setInColdWarmState(boolean state){
        isInColdWarmState = state;
    }

    /**
     * Storing cold and warm always sets cold-warm state to true; only setInColdWarmState or the
     * public field clears it again.
     */
    public void setColdAndWarm(int cold, int warm){
        this.cold = cold;
        this.warm = warm;
        isInColdWarmState = true;
    }

    public int getCold(){
        return cold;
    }

    public int getWarm(){
        return warm;
    }

    public String getRoomUUID(){
        return roomUUID;
    }

    public int getRoomId(){
        return roomId;
    }

    public void setRoomId(int Id){
        roomId = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Set by LightViewFactory.createLight, so the model can reach its on-screen image.
     */
    public void setView(ImageView view){
        mView = view;
    }

    public ImageView getView(){
        return mView;
    }
}
