/*
 * Models a lighting scene: a name, an id, a picture, and either one color for all lights or a map
 * of light copies by address. The unify color is the picture's dominant color, computed in the
 * constructor and again in setBitmap while unify mode is on. checkAllLight applies the scene by
 * updating each State light's view and posting a ColorChang on EventBus. A blurred background is
 * built on first request and cached until the picture changes.
 */
package com.zentaro.maginonSmartLED.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.tool.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Scene {
    private static final String TAG = Scene.class.getName();

    private Bitmap bitmap;
    private String sceneName;
    private Drawable backgroundDrawable;//blurred copy of bitmap, built on demand
    private State state;
    /**
     * Keyed by address; holds copies made in addLight, so editing them leaves State's lights
     * untouched.
     */
    private Map<String, Light> lightMap = new HashMap<>();
    private boolean isUnifyColor = true;//use unifyColor or lightMap
    /**
     * Stays 0 when the scene is built with a null bitmap.
     */
    private int unifyColor;
    private Light[] allLight;
    /**
     * Random by default; createScene overwrites it with the id passed in.
     */
    private String ID = UUID.randomUUID().toString();

    public static Scene createScene(String SceneName, Bitmap sceneBitmap, String id){
        Scene scene = new Scene(SceneName, sceneBitmap);
        scene.setID(id);
        return scene;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Dropping the cache makes the next getBackGroundBitmap blur the new picture.
        backgroundDrawable = null;//reset backgroundDrawable
        this.bitmap = bitmap;
        // The color is only recomputed while unify mode is on, so switching the mode on later
        // keeps the older color.
        if(isUnifyColor){
            if(this.bitmap!=null){
                unifyColor = BitmapUtils.getDominantColor(bitmap);
            }
        }
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public Drawable getBackGroundBitmap(Context context){
        if(backgroundDrawable!=null){
            return backgroundDrawable;
        }
        // A null picture yields null, which is not cached, so each later call checks again.
        backgroundDrawable = bitmap!=null?BitmapUtils.BoxBlurFilter(bitmap, context):null;
        return backgroundDrawable;
    }

    public Scene(String SceneName, Bitmap sceneBitmap){
        sceneName = SceneName;
        bitmap = sceneBitmap;
        state = State.getState();
        if(bitmap!=null){
            unifyColor = BitmapUtils.getDominantColor(bitmap);
        }
    }

    public String getID(){
        return ID;
    }

    private void setID(String ID){
        this.ID = ID;
    }

    public boolean isSelected(String address){
        return lightMap.containsKey(address);
    }

    public void addLight(Light light){
        if(light!=null){
            // The copy takes address, color, on state, cold-warm flag and name, but not cold,
            // warm, room or position; adding the same address again replaces the earlier copy.
            Light light1 = new Light(light.getAddress(), light.getColor(), light.isTurnOn, light.isInColdWarmState, light.getName());
            lightMap.put(light1.getAddress(), light1);//map(address-light)
        }
    }

    public void removeLight(String address){
        if(address!=null){
            lightMap.remove(address);
        }
    }

    public boolean isUnifyColor() {
        return isUnifyColor;
    }

    public void setUnifyColor(boolean isUnifyColor) {
        this.isUnifyColor = isUnifyColor;
    }

    public void checkAllLight(){
        for(Light l: state.getAllLight()){
            // In unify mode the State light itself is recolored and switched on; otherwise the
            // scene's copy is used, and lights missing from the map give null and are skipped.
            Light light = isUnifyColor ? l:lightMap.get(l.getAddress());
            if(isUnifyColor){
                Log.i(TAG, "isUnifyColor");
                light.setColor(unifyColor);
                light.isTurnOn = true;
            }
            if(light!=null){
                state.updateViewColor(light.getAddress(), light.getColor(),light.isTurnOn);
                EventBus.getDefault().post(new ColorChang(light.getAddress(), light.getColor(), light.isTurnOn));
            }
        }
    }

    /**
     * Only changes lights already in the map; unknown addresses are ignored.
     */
    public void setLightColor(String address, int color, boolean isTurnOn){
        Light light = lightMap.get(address);
        if(light!=null){
            light.setColor(color);
            light.isTurnOn = isTurnOn;
        }
    }

    private void clearAllLight(){
        lightMap = null;
    }

    /**
     * Returns the map's live values view, so removing from it removes from the scene.
     */
    public Collection<Light> getAllLight(){
        return lightMap.values();
    }
}
