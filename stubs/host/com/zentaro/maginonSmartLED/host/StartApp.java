package com.zentaro.maginonSmartLED.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.model.Scene;
import com.zentaro.maginonSmartLED.model.Song;
import com.zentaro.maginonSmartLED.tool.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs MainActivity in its host, Robolectric, with two stand-in bulbs and the stand-in
 * media library, prints what the user sees and writes a PNG of the main window to target/screens/.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        Bulb red = new Bulb("C4:BE:84:00:00:01", BluetoothLeService.colorFrame(Color.rgb(255, 40, 0), true));
        Bulb white = new Bulb("C4:BE:84:00:00:02", BluetoothLeService.coldWarmFrame(120, 200));
        red.advertise();
        white.advertise();
        Host.idle();

        State state = State.getState();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        System.out.println("== Smart LED ==");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            Host.idle();
            names.append(i == 0 ? "" : " | ").append(tabs.getCurrentTabTag());
        }
        tabs.setCurrentTab(0);
        Host.idle();
        System.out.println("Tabs:   " + names);
        for (Room room : state.getRoomList()) {
            System.out.println("Room:   " + (room.isRoomPlus() ? "(+ add a room)" : room.getRoomNameString()));
        }
        for (int i = 0; i < state.getSceneAdapter().getCount(); i++) {
            System.out.println("Scene:  " + ((Scene) state.getSceneAdapter().getItem(i)).getSceneName());
        }
        for (Light light : state.getAllLight()) {
            System.out.println("Light:  " + light.getAddress() + " " + (light.isTurnOn ? "on " : "off ")
                    + (light.isInColdWarmState ? "cold " + light.getCold() + " / warm " + light.getWarm()
                    : Util.toHexEncoding(light.getColor())));
        }
        for (Song song : state.getSongList()) {
            System.out.println("Song:   " + song.getTitle() + " - " + song.getArtist());
        }

        View window = activity.getWindow().getDecorView();
        // Robolectric's TabHost leaves the tab indicators over the content; Android's shows them in
        // the TabWidget, so they are moved there for the picture, and the current one is marked.
        while (tabs.getChildCount() > 1) {
            View indicator = tabs.getChildAt(1);
            tabs.removeViewAt(1);
            tabs.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        tabs.getTabWidget().setCurrentTab(tabs.getCurrentTab());
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        window.draw(new Canvas(screen));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
