/*
 * Models a room: an id, a name, a background bitmap, an on/off flag and a list of lights with no
 * repeated instance. The public constructor gives a fresh random UUID, while createRoom takes an
 * id from the caller. createRoomPlus builds a special room whose id is the RoomPLUS constant and
 * whose background is the room_plus drawable. isRoomPlus tells that room apart by its id.
 */
package com.zentaro.maginonSmartLED.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentaro.maginonSmartLED.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Room {
    private String ID;
    private Bitmap roomBg;
    public static final String RoomPLUS = "RoomPlus";
    private String roomNameString;
    private List<Light> mLight = new ArrayList<Light> ();
    public static final String LIGHT_LIST = "LIGHT_LIST";
    public boolean isBig = false;
    private boolean isTurnOn = false;


    public Room(Bitmap bg, String roomName){
        ID = UUID.randomUUID().toString();
        roomBg = bg;
        roomNameString = roomName;
    }

    /**
     * Leaves name and background null; createRoom and createRoomPlus fill what they need.
     */
    private Room(String id){
        ID = id;
    }

    public static Room createRoom(String id, String Name, Bitmap bg){
        Room room = new Room(id);
        room.setRoomNameString(Name);
        room.setRoomBg(bg);
        return room;
    }

    public String getID() {
        return ID;
    }

    public Bitmap getRoomBg() {
        return roomBg;
    }

    public String getRoomNameString() {
        return roomNameString;
    }
    public void setRoomBg(Bitmap roomBg) {
        this.roomBg = roomBg;
    }

    public void setRoomNameString(String roomNameString) {
        this.roomNameString = roomNameString;
    }

    public boolean isRoomPlus(){
        return ID.equals(RoomPLUS);
    }

    public void addLight(Light light){
        // Light defines no equals, so this rejects only the same instance twice, not two objects
        // with the same address.
        if(!mLight.contains(light)){
            mLight.add(light);
        }
    }

    public void removeLight(Light light){
        mLight.remove(light);
    }

    public void removeAllLight(){
        mLight.clear();
    }

    /**
     * Returns the live list, so a caller's edits change the room and skip the duplicate check.
     */
    public List<Light> getLight(){
        return mLight;
    }

    public static Room createRoomPlus(Context context){
        // No name is set, so getRoomNameString returns null for this room.
        Room room = new Room(RoomPLUS);
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.room_plus);
        room.setRoomBg(bg);
        return room;
    }

    public boolean isTurnOn() {
        return isTurnOn;
    }

    public void setTurnOn(boolean isTurnOn) {
        this.isTurnOn = isTurnOn;
    }
}
