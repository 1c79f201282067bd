/*
 * These are Robolectric tests of how MainActivity starts up, working through the shared State
 * singleton. The first test starts the app with Host, visits all four tabs and checks the default
 * rooms and scenes. It then waits for their pictures to be saved, records two IDs and destroys the
 * activity. Starting again must read back the same IDs rather than make new defaults, and a third
 * start, with Bluetooth reported as unsupported, must still open and show the matching alert. The
 * second test opens the settings tab and checks which fragment is shown and the state of the bar
 * button.
 */
package com.zentaro.maginonSmartLED.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.model.Scene;
import com.zentaro.maginonSmartLED.tool.OperaterFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opening the app (defaults saved and read back) and the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsFourTabsAndDefaultsThatASecondStartReadsBack() throws Exception {
        ActivityController<MainActivity> first = Host.start();
        TabHost tabs = (TabHost) first.get().findViewById(android.R.id.tabhost);
        List<String> names = new ArrayList<String>();
        // Each tab is selected and Host.idle is called before its tag is read, so the tags are
        // collected in tab-index order.
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            Host.idle();
            names.add(tabs.getCurrentTabTag());
        }
        assertEquals(Arrays.asList("LED", "Scenes", "Music", "Settings"), names);
        // The list is in the format that roomsAndScenes builds: the one default room, then the
        // plus tile written as "+", then the four scenes in adapter order.
        List<String> defaults = Arrays.asList("Bedroom", "+", "Reading time", "Cool", "Captivate", "Romantic");
        assertEquals(defaults, roomsAndScenes());

        // The pictures are saved on a background thread.
        for (int i = 0; i < 600 && !picturesSaved(); i++) {
            Thread.sleep(50);
        }
        assertTrue(picturesSaved());
        // The IDs of the first room and the fourth scene are kept so the restart can show that
        // they were read back rather than generated again.
        String roomId = State.getState().getRoomList().get(0).getID();
        String sceneId = ((Scene) State.getState().getSceneAdapter().getItem(3)).getID();
        // The first activity is taken through its full teardown before the next start.
        first.pause().stop().destroy();

        // Same storage, new process: the same rooms and scenes, not new defaults.
        Host.start();
        assertEquals(defaults, roomsAndScenes());
        assertEquals(roomId, State.getState().getRoomList().get(0).getID());
        assertEquals(sceneId, ((Scene) State.getState().getSceneAdapter().getItem(3)).getID());

        // A phone with the BLE feature but no adapter: the app opens and says so.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Host.start();
        assertEquals(defaults, roomsAndScenes());
        // The dialog text is compared with the string resource, so the check does not depend on
        // the language of the text.
        assertEquals(State.getState().getmActivity().getString(R.string.ble_not_supported),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsTabShowsItsPageAndClearsTheBarButton() {
        // Index 3 is the Settings tab, as the order checked in the first test shows.
        MainActivity activity = Host.start().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Host.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof Fragment_Setting);
        assertTrue(shown.isVisible());
        // A null drawable on the bar's right button means the Settings tab cleared it.
        assertNull(((ImageView) activity.findViewById(R.id.bar_right_button)).getDrawable());
    }

    /**
     * The result lists rooms in room-list order and then scenes in adapter order, with the plus
     * tile given as "+" in place of its name.
     */
    private static List<String> roomsAndScenes() {
        List<String> names = new ArrayList<String>();
        for (Room room : State.getState().getRoomList()) {
            names.add(room.isRoomPlus() ? "+" : room.getRoomNameString());
        }
        for (int i = 0; i < State.getState().getSceneAdapter().getCount(); i++) {
            names.add(((Scene) State.getState().getSceneAdapter().getItem(i)).getSceneName());
        }
        return names;
    }

    /**
     * This returns false as soon as the first room's bitmap, or any scene's bitmap, cannot be
     * read; only room 0 is checked among the rooms.
     */
    private static boolean picturesSaved() {
        State state = State.getState();
        if (OperaterFile.readBitmap(state.getRoomList().get(0).getID()) == null) {
            return false;
        }
        for (int i = 0; i < state.getSceneAdapter().getCount(); i++) {
            if (OperaterFile.readBitmap(((Scene) state.getSceneAdapter().getItem(i)).getID()) == null) {
                return false;
            }
        }
        return true;
    }
}
