/*
 * These are Robolectric tests of the LED tab's rooms, working through the shared State. The first
 * test takes one room through its whole life: adding it from an album picture through the crop
 * screen, two refused saves, a light dragged in and out, tap toggling, editing with a camera
 * photo, and deletion. Along the way it polls the saved JSON and picture files with await. The
 * second test checks paging as rooms are added and removed, a drag on the second page, and that a
 * restart reads back the same rooms. The helpers find a room's grid cell across pages, pass
 * activity results through the crop screen, and fake finger drags that DragControl resolves into
 * room cells.
 */
package com.zentaro.maginonSmartLED.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.adapter.RoomAdapter;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;
import com.zentaro.maginonSmartLED.host.Bulb;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Room;
import com.zentaro.maginonSmartLED.tool.JsonUtils;
import com.zentaro.maginonSmartLED.tool.OperateHardware;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Rooms added, edited and deleted from the LED tab, switched by a tap, lights dragged in and out. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    private MainActivity main;
    /**
     * This is the single State reference that the test and every helper read rooms, pages and
     * adapters through.
     */
    private final State state = State.getState();

    @Test
    public void addEditDeleteSwitchAndDragRooms() throws Exception {
        main = Host.start().get();
        // The one advertised bulb becomes light 0 of State.getAllLight.
        Bulb bulb = new Bulb("C4:BE:84:00:00:01", BluetoothLeService.colorFrame(Color.RED, true));
        bulb.advertise();
        Host.idle();
        Light light = state.getAllLight().get(0);

        // add: plus tile, album, crop, an empty name refused, then a name
        click(cell(state.getRoomList().size() - 1), R.id.iv_room_bg);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400×300 solid green PNG is written under the external Pictures directory to act as the
        // picked picture.
        File album = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/pick.png"), Color.GREEN);
        Activity_Room_Edit edit = cropAndEdit(main, pick, new Intent().setData(Uri.fromFile(album)));
        // Saving with an empty name shows the no_name toast and keeps the editor open.
        edit.findViewById(R.id.bt_save).performClick();
        assertEquals(main.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        save(edit, "Kitchen");
        // a picture that cannot be read: save asks for another
        state.getFragment_led().startRoomSetting(Uri.fromFile(new File(album.getParentFile(), "gone.png")), false, 0);
        Activity_Room_Edit bad = Robolectric.buildActivity(Activity_Room_Edit.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) bad.findViewById(R.id.et_room_name)).setText("Attic");
        bad.findViewById(R.id.bt_save).performClick();
        assertEquals(main.getString(R.string.noImage), ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());
        // The new room is inserted before the plus tile. With three entries the pager shows a
        // single page.
        final Room kitchen = state.getRoomList().get(1);
        assertEquals("Kitchen", kitchen.getRoomNameString());
        assertTrue(state.getRoomList().get(2).isRoomPlus());
        assertEquals(1, state.getViewPageList().size());
        // The test waits until the JSON lists the room by ID under its name and its saved picture
        // decodes as green.
        await(savedAs(kitchen, "Kitchen", Color.GREEN));

        // a light dragged from the list into the room, the room tapped twice, the light dragged back
        drag(row(), cell(1));
        assertTrue(kitchen.getLight().contains(light));
        assertEquals(cell(1), light.getView().getParent());
        assertEquals(0, state.getFragment1LightAdapter().getCount());
        // Each tap on a room's background toggles its lights: the first tap writes the off frame
        // and the second writes the on frame.
        click(cell(1), R.id.iv_room_bg);
        assertArrayEquals(BluetoothLeService.colorFrame(light.getColor(), false), bulb.state());
        click(cell(1), R.id.iv_room_bg);
        assertArrayEquals(BluetoothLeService.colorFrame(light.getColor(), true), bulb.state());
        // Dropping below the rooms puts the light back at the head of the list.
        drag(light.getView(), null);
        assertTrue(kitchen.getLight().isEmpty());
        assertEquals(light, state.getFragment1LightAdapter().getItem(0));
        // The light goes back into the room so the delete at the end can show it returning to the
        // list.
        drag(row(), cell(1));

        // edit: long press, edit, a photo from the camera, a new name
        assertTrue(cell(1).findViewById(R.id.iv_room_bg).performLongClick());
        click(cell(1), R.id.layout_edit);
        edit = Robolectric.buildActivity(Activity_Room_Edit.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Kitchen", ((EditText) edit.findViewById(R.id.et_room_name)).getText().toString());
        edit.findViewById(R.id.room_set_bg).performClick();
        // Chooser item 1 is the camera, which is started with request code 1 and a content Uri as
        // its output.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        // The phone's media store hands the camera a content Uri for the app's file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The test writes a blue JPEG through the content resolver in place of the camera.
        picture(edit.getContentResolver().openOutputStream(output), Bitmap.CompressFormat.JPEG, Color.BLUE);
        // When the editor itself started the camera, cropAndEdit returns that same editor.
        assertEquals(edit, cropAndEdit(edit, camera, null));
        // The surrounding spaces are trimmed on save, so the room is named "Den".
        save(edit, " Den ");
        assertEquals("Den", kitchen.getRoomNameString());
        await(savedAs(kitchen, "Den", Color.BLUE));

        // delete: long press, delete; its light goes back to the list
        cell(1).findViewById(R.id.iv_room_bg).performLongClick();
        click(cell(1), R.id.layout_delete);
        assertFalse(state.getRoomList().contains(kitchen));
        // With only Bedroom and the plus tile left, the layout goes back to two pages.
        assertEquals(2, state.getViewPageList().size());
        assertEquals(light, state.getFragment1LightAdapter().getItem(0));
        assertEquals(Room.LIGHT_LIST, light.getRoomUUID());
        // The test waits until the JSON holds a single room and the deleted room's picture file is
        // gone.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return JsonUtils.parseRoom(main).size() == 1 && !picture(kitchen).exists();
            }
        });
    }

    /**
     * Pages of four rooms; one room and the plus tile get a page each; a restart pages the same; a
     * room on the second page takes and gives back a light, and gives it back after a delete moves
     * it to the first page.
     */
    @Test
    public void pagesFollowTheRoomCount() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        final List<Room> rooms = state.getRoomList();
        assertPages(2);
        for (int pages : new int[] {1, 1, 2, 2}) {
            // Each new room copies room 0's background and takes its name from the size before the
            // add. The sizes 2 to 5 give "Room 2" to "Room 5", and the resulting sizes 3 to 6
            // should give 1, 1, 2 and 2 pages.
            state.addRoom(new Room(rooms.get(0).getRoomBg(), "Room " + rooms.size()));
            Host.idle();
            assertPages(pages);
        }
        // a light dragged into a room on the second page and out again
        main = controller.get();
        new Bulb("C4:BE:84:00:00:02", BluetoothLeService.colorFrame(Color.RED, true)).advertise();
        Host.idle();
        ((ViewPager) main.findViewById(R.id.vp_bg)).setCurrentItem(1);
        Host.idle();
        // On page 1, index 4 is "Room 5", the first room on the second page of four.
        drag(row(), cell(4));
        assertEquals(1, rooms.get(4).getLight().size());
        drag(rooms.get(4).getLight().get(0).getView(), null);
        assertTrue(rooms.get(4).getLight().isEmpty());
        // a room before it deleted, its room moves to the first page and the light is dragged out
        drag(row(), cell(4));
        Light light = rooms.get(4).getLight().get(0);
        cell(1).findViewById(R.id.iv_room_bg).performLongClick();
        click(cell(1), R.id.layout_delete);
        assertPages(2);
        ((ViewPager) main.findViewById(R.id.vp_bg)).setCurrentItem(0);
        Host.idle();
        drag(light.getView(), null);
        assertTrue(rooms.get(3).getLight().isEmpty());
        assertEquals(light, state.getFragment1LightAdapter().getItem(0));
        assertEquals(1, state.getFragment1LightAdapter().getCount());
        // the plus tile, alone on the second page, shows no light
        assertEquals(3, ((ViewGroup) cell(4)).getChildCount());
        // The test waits until every non-plus room has a picture file with content before it
        // restarts.
        await(new Callable<Boolean>() {
            public Boolean call() {
                boolean saved = true;
                for (Room r : rooms) {
                    saved &= r.isRoomPlus() || picture(r).length() > 0;
                }
                return saved;
            }
        });
        // After the restart the removals run at sizes 5, 4, 3 and 2, removing index 1 and finally
        // index 0. That leaves the plus tile alone, which gives 1, 1, 2 and 1 pages.
        controller.pause().stop().destroy();
        Host.start();
        List<Room> loaded = state.getRoomList();
        assertEquals("Room 5", loaded.get(3).getRoomNameString());
        assertPages(2);
        for (int pages : new int[] {1, 1, 2, 1}) {
            state.removeRoom(loaded.get(loaded.size() > 2 ? 1 : 0));
            Host.idle();
            assertPages(pages);
        }
    }

    /** The pager, its adapters and their cells show the room list in order, the plus tile last. */
    private void assertPages(int pages) {
        // The items of all page adapters, flattened in order, must equal the room list exactly.
        List<Room> shown = new ArrayList<Room>();
        for (RoomAdapter page : state.getRoomAdapterList()) {
            for (int i = 0; i < page.getCount(); i++) {
                shown.add(page.getItem(i));
            }
        }
        List<Room> rooms = state.getRoomList();
        assertEquals(rooms, shown);
        assertTrue(rooms.get(rooms.size() - 1).isRoomPlus());
        assertEquals(pages, state.getViewPageList().size());
        assertEquals(pages, state.getRoomAdapterList().size());
        assertEquals(pages, ((ViewPager) state.getmActivity().findViewById(R.id.vp_bg)).getAdapter().getCount());
        // The first grid has one column when the list holds only one room and the plus tile, and
        // two columns otherwise.
        assertEquals(rooms.size() == 2 ? 1 : 2, state.getRoomAdapterList().get(0).getGridView().getNumColumns());
    }

    /** The picked picture goes through the crop screen; the room editor then opens (or gets the crop). */
    private Activity_Room_Edit cropAndEdit(Activity from, IntentForResult request, Intent data) throws Exception {
        // Delivering the pick or camera result makes the activity start the crop screen for a
        // result, which is captured next.
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, data);
        Host.idle();
        IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<Activity_crop_image> controller = Robolectric.buildActivity(Activity_crop_image.class,
                crop.intent).setup();
        final Activity_crop_image cropper = controller.get();
        cropper.findViewById(R.id.txv_complete).performClick();
        // Completing the crop finishes the cropper, possibly after background work, so the test
        // polls for it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        // The cropper's result code and intent are passed back to the activity that started it, as
        // a real result would be.
        shadowOf(from).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        controller.pause().stop().destroy();
        // Destroying the cropper must leave it unregistered from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(cropper));
        Host.idle();
        if (from instanceof Activity_Room_Edit) {
            return (Activity_Room_Edit) from;
        }
        // When the album path was taken, the crop result starts the room editor, which is built
        // from that intent.
        return Robolectric.buildActivity(Activity_Room_Edit.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
    }

    private void save(Activity_Room_Edit edit, String name) {
        ((EditText) edit.findViewById(R.id.et_room_name)).setText(name);
        edit.findViewById(R.id.bt_save).performClick();
        // A successful save finishes the editor.
        assertTrue(edit.isFinishing());
        Host.idle();
    }

    private Callable<Boolean> savedAs(final Room room, final String name, final int color) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Bitmap saved = BitmapFactory.decodeFile(picture(room).getPath());
                boolean listed = false;
                for (Room r : JsonUtils.parseRoom(main)) {
                    // A match requires both the same ID and the expected name, so the old name
                    // after an edit does not count.
                    listed |= r.getID().equals(room.getID()) && r.getRoomNameString().equals(name);
                }
                // The centre pixel is only compared approximately because the saved picture has
                // been cropped and may have gone through JPEG.
                return listed && saved != null && near(color, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
            }
        };
    }

    private static boolean near(int a, int b) {
        // The sum of the channel differences must be under 40. For example, blue against (3, 2,
        // 250) differs by 3 + 2 + 5 = 10, which passes.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    public static File picture(Room room) {
        // A room's picture file is named after its ID under the app's folder in external storage.
        return new File(Environment.getExternalStorageDirectory(), "Eboy/" + room.getID() + ".png");
    }

    private static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        picture(new FileOutputStream(file), Bitmap.CompressFormat.PNG, color);
        return file;
    }

    private static void picture(OutputStream out, Bitmap.CompressFormat format, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The bitmap is a 400×300 image filled with one colour, compressed at quality 100. The
        // stream is closed here, so callers pass ownership of it.
        bitmap.eraseColor(color);
        bitmap.compress(format, 100, out);
        out.close();
    }

    /** The cell of the room at this position of the room list, on its page. */
    private View cell(int position) {
        Room room = state.getRoomList().get(position);
        for (View page : state.getViewPageList()) {
            GridView grid = (GridView) page;
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Cells are matched by the identity of the adapter item. Only grid children that
                // exist as views are searched, and if none matches an AssertionError is thrown.
                if (grid.getAdapter().getItem(i) == room) {
                    return grid.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no cell for room " + position);
    }

    private static void click(View cell, int id) {
        cell.findViewById(id).performClick();
        Host.idle();
    }

    private View row() {
        // This is the first light in the horizontal list of lights not in any room.
        return ((ViewGroup) main.findViewById(R.id.list_horizontal)).getChildAt(0);
    }

    /**
     * Drags a light (its row in the list or its icon in a room) as a finger would, onto the middle
     * of the room cell, or below the rooms when cell is null. DragControl takes the 90 dp title off
     * the raw y to get the page's coordinates.
     */
    private void drag(View light, View cell) {
        View page = state.getCurrentView();
        // The target is the centre of the cell, or, for null, the page's horizontal centre 20 px
        // below its bottom edge. For example, with a cell at left 0, width 200, top 0, height 300
        // and a density of 1, the drop point is (100, 90 + 150 = 240).
        float x = cell == null ? page.getWidth() / 2f : cell.getLeft() + cell.getWidth() / 2f;
        float y = OperateHardware.dip2px(main, 90)
                + (cell == null ? page.getHeight() + 20 : cell.getTop() + cell.getHeight() / 2f);
        long t = SystemClock.uptimeMillis();
        // The press starts at (5, 400). One move goes to the halfway point and a second to the
        // target, and the lift comes 400 ms after the press.
        touch(light, t, t, MotionEvent.ACTION_DOWN, 5, 400);
        touch(light, t, t + 50, MotionEvent.ACTION_MOVE, (5 + x) / 2, (400 + y) / 2);
        touch(light, t, t + 100, MotionEvent.ACTION_MOVE, x, y);
        touch(light, t, t + 400, MotionEvent.ACTION_UP, x, y);
        Host.idle();
    }

    private static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so it is not reused.
        event.recycle();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // The loop polls up to 3000 times with 10 ms sleeps, about 30 seconds, and idles the
        // looper on each round.
        for (int i = 0; i < 3000 && !ready(done); i++) {
            Thread.sleep(10);
            Host.idle();
        }
        // The final call is made outside ready, so an exception or a false result fails the test
        // here.
        assertTrue(done.call());
    }

    /** False while a file is still being written. */
    private static boolean ready(Callable<Boolean> done) {
        try {
            return done.call();
        } catch (Exception e) {
            return false;
        }
    }
}
