/*
 * Drives MainActivity's scene tab end to end with two bulbs, one red and on and one blue and off,
 * and checks each bulb's frame after every action. A single test runs in a fixed order: apply a
 * listed scene, add one through the edit and crop screens, switch and recolour a light from its
 * info screen, edit and cancel, cancel a colour-for-all change on another scene, then delete the
 * added scene. Later steps rely on earlier ones: the added scene sits at grid position 4, and its
 * light's magenta carries into the cancel check. Each started screen is taken from the launcher's
 * Robolectric shadow and built by hand, and results are passed back with receiveResult.
 */
package com.zentaro.maginonSmartLED.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;
import com.zentaro.maginonSmartLED.host.Bulb;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Scene tab applies, shows, adds, edits (cancel restores) and deletes scenes. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    /**
     * Flat colour of the picked photo, so applying the added scene must send exactly this colour.
     */
    private static final int GREEN = Color.rgb(30, 200, 60);
    /**
     * Returned from the colour screen, first for light a alone and later for every device.
     */
    private static final int MAGENTA = Color.rgb(200, 0, 160);

    @Test
    public void scenes() throws Exception {
        MainActivity main = Host.start().get();
        Bulb a = new Bulb("C4:BE:84:00:00:01", BluetoothLeService.colorFrame(Color.RED, true));
        Bulb b = new Bulb("C4:BE:84:00:00:02", BluetoothLeService.colorFrame(Color.BLUE, false));
        a.advertise();
        b.advertise();
        Host.idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is the scene tab; idling after the switch lets the grid lay out its cells before
        // they are read.
        Host.idle();
        GridView scenes = (GridView) main.findViewById(R.id.gridView_scene);
        // Positions used below follow this order: 1 is Cool, 3 is Romantic, and the added scene
        // becomes 4.
        assertEquals("Reading time, Cool, Captivate, Romantic", names(scenes));

        // each cell shows its scene's picture and name
        Scene cool = (Scene) scenes.getItemAtPosition(1);
        // getChildAt(1) matches item 1 only while the grid is unscrolled.
        View cell = scenes.getChildAt(1);
        assertEquals("Cool", ((TextView) cell.findViewById(R.id.tv_scene_name)).getText().toString());
        assertSame(cool.getBitmap(),
                ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_scene)).getDrawable()).getBitmap());

        // a tap applies the scene: every light gets the picture's colour, the background its blur
        click(scenes, 1);
        // The expected colour is the pixel at (110, 80) of Cool's picture, sent as on; b was off
        // and is expected on as well.
        byte[] coolFrame = BluetoothLeService.colorFrame(cool.getBitmap().getPixel(110, 80), true);
        assertArrayEquals(coolFrame, a.state());
        assertArrayEquals(coolFrame, b.state());
        ImageView background = (ImageView) main.findViewById(R.id.imageView_fragment_background);
        assertSame(cool.getBackGroundBitmap(main), background.getDrawable());

        // add: name and picture are required; the picture is picked, cropped 22:16, light a chosen
        main.findViewById(R.id.bar_right_button).performClick();
        // start checks that the add button launched the edit screen before building it.
        Activity_Scene_Edit edit = start(main, Activity_Scene_Edit.class);
        edit.findViewById(R.id.txv_complete).performClick();
        assertEquals(edit.getString(R.string.noScenename), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editText_sceneName)).setText("Party");
        edit.findViewById(R.id.txv_complete).performClick();
        assertEquals(edit.getString(R.string.noImage), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.imageView_take_photo).performClick();
        // Dialog item 0 starts a picker for result with request code 0, and the reply carries the
        // photo's file URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(0, pick.requestCode);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        // The picked photo leads the edit screen to start the crop screen for a 22:16 ratio; the
        // 440x320 photo already has it, since 440/22 = 20 = 320/16.
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(22, cropIntent.getIntExtra("RatioX", 0));
        assertEquals(16, cropIntent.getIntExtra("RatioY", 0));
        Activity crop = Robolectric.buildActivity(Activity_crop_image.class, cropIntent).setup().get();
        crop.findViewById(R.id.txv_complete).performClick();
        // Cropping completes asynchronously; this polls up to 600 × 50 ms = 30 s, idling so posted
        // work on the main looper can finish the screen.
        for (int i = 0; i < 600 && !crop.isFinishing(); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        // The crop screen's result code and intent are handed to the edit screen as the system
        // would.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The step button moves to light selection, where ticking row 0 selects bulb a only.
        edit.findViewById(R.id.imageView_step).performClick();
        Host.idle();
        GridView editLights = (GridView) edit.findViewById(R.id.gridView_light);
        editLights.getChildAt(0).findViewById(R.id.checkBox_light).performClick();
        edit.findViewById(R.id.txv_complete).performClick();
        // With a name, a picture and a light chosen, Complete finishes the edit screen.
        assertTrue(edit.isFinishing());
        Host.idle();
        assertEquals("Reading time, Cool, Captivate, Romantic, Party", names(scenes));
        Scene party = (Scene) scenes.getItemAtPosition(4);
        assertTrue(party.isSelected(a.device.getAddress()));
        assertFalse(party.isSelected(b.device.getAddress()));
        // The picture is saved as "<scene ID>.png" under Eboy in external storage, in the
        // background, hence the wait.
        assertTrue(waitFor(new File(Environment.getExternalStorageDirectory(), "Eboy/" + party.getID() + ".png"), true));
        click(scenes, 4);
        // Both bulbs end green and on, including b, which the new scene did not select.
        assertArrayEquals(BluetoothLeService.colorFrame(GREEN, true), a.state());
        assertArrayEquals(BluetoothLeService.colorFrame(GREEN, true), b.state());

        // long press: the info screen; a click switches light a, a long click opens its colour
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, scenes.getChildAt(4), 4, 4);
        // The long click, passed position and id 4, opens the info screen for the added scene.
        Activity_Scene_Info info = start(main, Activity_Scene_Info.class);
        assertEquals("Party", ((TextView) info.findViewById(R.id.txv_scene_name)).getText().toString());
        GridView infoLights = (GridView) info.findViewById(R.id.gridView_light);
        // Tapping row 0 turns bulb a off and stores isTurnOn false in the scene's own Light.
        click(infoLights, 0);
        assertArrayEquals(BluetoothLeService.colorFrame(GREEN, false), a.state());
        assertFalse(sceneLight(party, a).isTurnOn);
        infoLights.getOnItemLongClickListener().onItemLongClick(infoLights, infoLights.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult color = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Activity_color_setting.class.getName(), color.intent.getComponent().getClassName());
        // Request code 4; a reply naming a's address with MAGENTA updates that Light's colour in
        // the scene.
        assertEquals(4, color.requestCode);
        shadowOf(info).receiveResult(color.intent, Activity.RESULT_OK,
                new Intent().putExtra("ADDRESS", a.device.getAddress()).putExtra("COLOR", MAGENTA));
        assertEquals(MAGENTA, sceneLight(party, a).getColor());

        // edit from the info screen; a light switched or ticked there is undone by Cancel
        info.findViewById(R.id.txv_edit).performClick();
        // Edit finishes the info screen and starts the edit screen from it, so start reads from
        // info.
        assertTrue(info.isFinishing());
        edit = start(info, Activity_Scene_Edit.class);
        click((GridView) edit.findViewById(R.id.gridView_light), 0);
        // Tapping row 0 in the edit grid switches a back on in the scene, and row 1's checkbox
        // selects b.
        assertFalse(sceneLight(party, a).isTurnOn);
        ((GridView) edit.findViewById(R.id.gridView_light)).getChildAt(1).findViewById(R.id.checkBox_light).performClick();
        assertTrue(party.isSelected(b.device.getAddress()));
        // Cancel undoes both changes made in the edit screen and resends magenta, on, to bulb a.
        edit.findViewById(R.id.txv_cancel).performClick();
        assertTrue(sceneLight(party, a).isTurnOn);
        assertFalse(party.isSelected(b.device.getAddress()));
        assertArrayEquals(BluetoothLeService.colorFrame(MAGENTA, true), a.state());

        // Cancel after a colour for all lights puts a picture scene back in unify mode
        Scene romantic = (Scene) scenes.getItemAtPosition(3);
        // Romantic, at position 3, starts in unify mode; a colour for "ALL_DEVICE" clears that
        // mode until Cancel restores it.
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, scenes.getChildAt(3), 3, 3);
        info = start(main, Activity_Scene_Info.class);
        info.findViewById(R.id.txv_edit).performClick();
        edit = start(info, Activity_Scene_Edit.class);
        edit.findViewById(R.id.textView_unifyColor).performClick();
        color = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(4, color.requestCode);
        shadowOf(edit).receiveResult(color.intent, Activity.RESULT_OK,
                new Intent().putExtra("ADDRESS", "ALL_DEVICE").putExtra("COLOR", MAGENTA));
        assertFalse(romantic.isUnifyColor());
        edit.findViewById(R.id.txv_cancel).performClick();
        assertTrue(romantic.isUnifyColor());
        click(scenes, 3);
        // After the restore, tapping Romantic must send #8C2E4A, on, to both bulbs.
        byte[] romanticFrame = BluetoothLeService.colorFrame(Color.parseColor("#8C2E4A"), true);
        assertArrayEquals(romanticFrame, a.state());
        assertArrayEquals(romanticFrame, b.state());

        // delete from the info screen
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, scenes.getChildAt(4), 4, 4);
        // The long click on position 4 again reaches the added scene; Delete removes it from the
        // grid and its png from storage.
        info = start(main, Activity_Scene_Info.class);
        info.findViewById(R.id.txv_delete).performClick();
        Host.idle();
        assertEquals("Reading time, Cool, Captivate, Romantic", names(scenes));
        assertTrue(waitFor(new File(Environment.getExternalStorageDirectory(), "Eboy/" + party.getID() + ".png"), false));
    }

    /**
     * Joins scene names in adapter order with ", " between them; an empty grid gives "".
     */
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((Scene) grid.getItemAtPosition(i)).getSceneName());
        }
        return names.toString();
    }

    private static void click(GridView grid, int position) {
        Host.idle();
        // getChildAt counts visible children, so the first visible position is subtracted;
        // unscrolled, position 4 is child 4.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        Host.idle();
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the next activity the given one started and checks its class before creating and
        // setting it up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static Light sceneLight(Scene scene, Bulb bulb) {
        // Returns the scene's Light with the bulb's address, or null when the scene has none.
        for (Light light : scene.getAllLight()) {
            if (light.getAddress().equals(bulb.device.getAddress())) {
                return light;
            }
        }
        return null;
    }

    /** A green photo in the album. */
    private static File picture() throws Exception {
        // 440x320 is already 22:16, and flat green makes every pixel the same colour.
        Bitmap photo = Bitmap.createBitmap(440, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREEN);
        File file = new File(Environment.getExternalStorageDirectory(), "party.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Waits for a background save or delete (State.onEventAsync) to leave the file there or not. */
    private static boolean waitFor(File file, boolean exists) throws InterruptedException {
        // Polls up to 600 × 50 ms = 30 s; returning the final comparison lets the caller's
        // assertTrue fail on timeout.
        for (int i = 0; i < 600 && file.exists() != exists; i++) {
            Thread.sleep(50);
        }
        return file.exists() == exists;
    }
}
