/*
 * Two Robolectric tests of scene storage. The first writes scenes through JsonUtils with a bare
 * Activity and reads them back. The second starts MainActivity through Host and adds a scene with
 * a picture. It waits for every scene's PNG, deletes one, restarts through Host and checks the
 * order, the lights, the pixels and the fallback picture. The picture helper polls storage,
 * because the PNGs are written off the test thread.
 */
package com.zentaro.maginonSmartLED.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TabHost;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Scenes saved as JSON, their pictures as files, and both read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SceneJsonTest {
    private static final int GREEN = Color.rgb(30, 200, 60);

    @Test
    public void scenesKeepTheirLightsAndUnifyFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Storage starts with no scene JSON here, so parseScene yields an empty list rather than
        // failing.
        assertTrue(JsonUtils.parseScene(activity).isEmpty());
        Scene party = Scene.createScene("Party", null, "party-id");
        party.setUnifyColor(false);
        party.addLight(new Light("C4:BE:84:00:00:01", Color.RED, true, false, "Desk"));
        party.addLight(new Light("C4:BE:84:00:00:02", Color.BLUE, false, false, "Lamp"));
        // The second scene has no lights and keeps the constructor's unify flag, which reads back
        // as true below.
        assertTrue(JsonUtils.writeSceneJson(Arrays.asList(party, new Scene("Plain", null)), activity));

        List<Scene> read = JsonUtils.parseScene(activity);
        assertEquals(2, read.size());
        Scene back = read.get(0);
        assertEquals("party-id", back.getID());
        assertEquals("Party", back.getSceneName());
        assertFalse(back.isUnifyColor());
        assertEquals("Plain", read.get(1).getSceneName());
        assertTrue(read.get(1).isUnifyColor());
        assertTrue(read.get(1).getAllLight().isEmpty());
        assertEquals(2, back.getAllLight().size());
        // Lights are matched by address, not by index, so the test does not depend on the order
        // they are stored in.
        for (Light light : back.getAllLight()) {
            boolean desk = light.getAddress().equals("C4:BE:84:00:00:01");
            assertEquals(desk ? "Desk" : "Lamp", light.getName());
            assertEquals(desk ? Color.RED : Color.BLUE, light.getColor());
            // isTurnOn comes from the third constructor argument: true for Desk, false for Lamp.
            assertEquals(desk, light.isTurnOn);
        }
    }

    @Test
    public void restartReadsSavedScenesAndPictures() throws Exception {
        ActivityController<MainActivity> first = Host.start();
        ((TabHost) first.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Host.idle();
        // The photo is 22 by 16, so pixel (10, 8), checked after the restart, lies inside it and
        // must be GREEN.
        Bitmap photo = Bitmap.createBitmap(22, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREEN);
        Scene party = new Scene("Party", photo);
        party.setUnifyColor(false);
        party.addLight(new Light("C4:BE:84:00:00:01", Color.RED, true, false, "Desk"));
        State.getState().addScene(party);
        // Indexes 0 to 4 cover the four default scenes plus Party, as the name list after the
        // restart shows.
        for (int i = 0; i < 5; i++) {
            assertTrue(picture(State.getState().getSceneAdapter().getItem(i)).exists());
        }
        // a picture that cannot be read is replaced by the first default scene's
        String cool = State.getState().getSceneAdapter().getItem(1).getID();
        assertTrue(picture(State.getState().getSceneAdapter().getItem(1)).delete());
        // The first activity is torn down before Host.start resets State and the EventBus as a new
        // process would.
        first.pause().stop().destroy();

        MainActivity main = Host.start().get();
        List<String> names = Arrays.asList("Reading time", "Cool", "Captivate", "Romantic", "Party");
        // A count of 5 shows that Party was restored once, after the four defaults, and not
        // duplicated.
        assertEquals(5, State.getState().getSceneAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(names.get(i), State.getState().getSceneAdapter().getItem(i).getSceneName());
        }
        Scene back = State.getState().getScene(party.getID());
        assertEquals(GREEN, back.getBitmap().getPixel(10, 8));
        assertFalse(back.isUnifyColor());
        assertEquals(Color.RED, back.getAllLight().iterator().next().getColor());
        Bitmap mode1 = BitmapFactory.decodeResource(main.getResources(), R.drawable.mode1);
        // The deleted file must now show the mode1 drawable, compared at the same pixel.
        assertEquals(mode1.getPixel(10, 8), State.getState().getScene(cool).getBitmap().getPixel(10, 8));
    }

    /** The scene's picture file, once the background save (State.onEventAsync) has written it. */
    private static File picture(Scene scene) throws InterruptedException {
        File file = new File(Environment.getExternalStorageDirectory(), "Eboy/" + scene.getID() + ".png");
        // Polls at most 600 times 50 ms, about 30 seconds, and stops early once the file exists
        // and decodes. A partly written file fails decoding and is waited for too. On timeout the
        // file is still returned, so the caller's exists() assertion reports it.
        for (int i = 0; i < 600 && (!file.exists() || BitmapFactory.decodeFile(file.getPath()) == null); i++) {
            Thread.sleep(50);
        }
        return file;
    }
}
