/*
 * Saves rooms and lights through a full MainActivity lifecycle and reads them back, first directly
 * with JsonUtils and then on a second start. Two rooms are added: Den keeps its saved picture
 * while Hall's file is deleted. Of the two lights, only the one placed in a room appears in the
 * saved light list. On the next start the rooms must come back in order (bedroom, Den in blue,
 * Hall with the bed_room picture, then the add-room entry), all on one page.
 */
package com.zentaro.maginonSmartLED.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.activity.RoomsTest;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;
import com.zentaro.maginonSmartLED.host.Bulb;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

/** Rooms and lights saved as JSON (with the rooms' pictures) and loaded again on the next start. */
@RunWith(RobolectricTestRunner.class)
public class RoomJsonTest {

    @Test
    public void roomsAndLightsSavedAndLoadedOnRestart() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity main = controller.get();
        new Bulb("C4:BE:84:00:00:01", BluetoothLeService.colorFrame(Color.RED, true)).advertise();
        new Bulb("C4:BE:84:00:00:02", BluetoothLeService.colorFrame(Color.GREEN, true)).advertise();
        Host.idle();
        State state = State.getState();
        Bitmap blue = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        final Room den = new Room(blue, "Den");
        final Room hall = new Room(blue, "Hall");
        state.addRoom(den);
        state.addRoom(hall);
        // Waits until both room pictures have been written with content before one is deleted.
        RoomsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return RoomsTest.picture(den).length() > 0 && RoomsTest.picture(hall).length() > 0;
            }
        });
        // With Hall's picture gone, loading must fall back to the bed_room drawable.
        assertTrue(RoomsTest.picture(hall).delete());
        // a light in the den, as a drop leaves it; one put back in the list is not saved
        Light inDen = state.getAllLight().get(0);
        // Room ID and position 7,9 are set on the Light as a drop would leave them; the second
        // light gets LIGHT_LIST and is left out of the save.
        inDen.setRoomUUID(den.getID());
        inDen.x = 7;
        inDen.y = 9;
        state.getAllLight().get(1).setRoomUUID(Room.LIGHT_LIST);
        // Destroying the activity triggers the save; the files are then read with main as context.
        controller.pause().stop().destroy();

        List<Light> lights = JsonUtils.parseLight(main);
        assertEquals(1, lights.size());
        assertEquals(inDen.getAddress(), lights.get(0).getAddress());
        assertEquals(inDen.getName(), lights.get(0).getName());
        assertEquals(den.getID(), lights.get(0).getRoomUUID());
        assertEquals(7, lights.get(0).x);
        assertEquals(9, lights.get(0).y);
        List<Room> saved = JsonUtils.parseRoom(main);
        // Three rooms saved: the room listed at start, then Den at 1 and Hall at 2.
        assertEquals(3, saved.size());
        assertEquals(den.getID(), saved.get(1).getID());
        assertEquals("Hall", saved.get(2).getRoomNameString());

        main = Host.start().get();
        List<Room> rooms = State.getState().getRoomList();
        // The three loaded rooms plus the add-room entry at the end.
        assertEquals(4, rooms.size());
        assertEquals(main.getString(R.string.bedroom), rooms.get(0).getRoomNameString());
        assertEquals("Den", rooms.get(1).getRoomNameString());
        assertEquals(Color.BLUE, rooms.get(1).getRoomBg().getPixel(80, 80));
        assertTrue(rooms.get(2).getRoomBg().sameAs(BitmapFactory.decodeResource(main.getResources(),
                R.drawable.bed_room)));
        assertTrue(rooms.get(3).isRoomPlus());
        // All four rooms fit on a single view page.
        assertEquals(1, State.getState().getViewPageList().size());
    }
}
