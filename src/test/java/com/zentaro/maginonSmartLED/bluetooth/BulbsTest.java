/*
 * Checks how MainActivity lists, drops, switches and recolours two bulbs, one red in colour mode
 * and one in cold/warm mode at 120/200, by comparing each bulb's frame after an action. Each test
 * calls start first, since it sets main, red and white. touch sends events through the activity
 * window, so taps, holds and drags take the same path as on a screen. Colour changes go through
 * Activity_color_setting, built from the intent MainActivity started, with its result passed back
 * by hand. waitForWrite polls because these tests expect some bulb writes to land only after the
 * triggering call returns.
 */
package com.zentaro.maginonSmartLED.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.activity.Activity_color_setting;
import com.zentaro.maginonSmartLED.activity.MainActivity;
import com.zentaro.maginonSmartLED.control.LightViewHolder;
import com.zentaro.maginonSmartLED.control.event.LightFind;
import com.zentaro.maginonSmartLED.host.Bulb;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.view.ColorBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Find, lose, switch and colour the stand-in bulbs from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BulbsTest {
    /**
     * The red bulb's colour, compared again once it is read back from the frame into the list's
     * Light.
     */
    private static final int RED = Color.rgb(255, 40, 0);
    private MainActivity main;
    private Bulb red;
    private Bulb white;

    private void start() {
        main = Host.start().get();
        red = new Bulb("C4:BE:84:00:00:01", BluetoothLeService.colorFrame(RED, true));
        // Cold 120 and warm 200; later checks expect exactly these values restored.
        white = new Bulb("C4:BE:84:00:00:02", BluetoothLeService.coldWarmFrame(120, 200));
        red.advertise();
        white.advertise();
        Host.idle();
    }

    private ViewGroup list(int id) {
        return (ViewGroup) main.findViewById(id);
    }

    private static Light light(View row) {
        // Each row's tag holds the LightViewHolder whose light the row shows.
        return ((LightViewHolder) row.getTag()).light;
    }

    private static LightFind parse(Bulb bulb) {
        // The address is left empty because only the frame's state fields are compared.
        return BluetoothLeService.parseFrame("", bulb.state());
    }

    /**
     * Touches the LED tab's list as drawn, through the window: down on the row, held, moved to
     * the given screen points, then up at the last one.
     */
    private void touch(int rowIndex, long holdMs, int... rawXY) {
        // Idling first makes sure the list is laid out before the row's screen position is read.
        Host.idle();
        View row = list(R.id.list_horizontal).getChildAt(rowIndex);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Centre of the row in screen coordinates, where ACTION_DOWN lands.
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper clock by holdMs, so 700 passes a long-press delay while 0 makes
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        for (int i = 0; i < rawXY.length; i += 2) {
            x = rawXY[i];
            y = rawXY[i + 1];
            // Times t + holdMs + i keep the moves in order, and the last pair becomes the drop
            // point for ACTION_UP.
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is confirmed once the double-tap time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void waitForWrite(Bulb bulb, byte[] before) throws InterruptedException {
        // Waits up to 600 × 20 ms = 12 s for the frame to differ from before; on timeout it just
        // returns, and the next assertions fail.
        for (int i = 0; i < 600 && Arrays.equals(before, bulb.state()); i++) {
            Thread.sleep(20);
        }
    }

    /** Opens the colour screen the LED tab just started, as the system would. */
    private Activity_color_setting colorSetting(Intent started) {
        Activity_color_setting screen = Robolectric.buildActivity(Activity_color_setting.class, started).setup().get();
        Host.idle();
        return screen;
    }

    @Test
    public void scanListsEachBulbWithTheStateItsFrameHolds() {
        start();
        ViewGroup led = list(R.id.list_horizontal);
        // One row per bulb, in the order they advertised.
        assertEquals(2, led.getChildCount());
        Light first = light(led.getChildAt(0));
        assertEquals(red.device.getAddress(), first.getAddress());
        assertTrue(first.isTurnOn);
        assertEquals(RED, first.getColor());
        Light second = light(led.getChildAt(1));
        // The white bulb's frame yields a Light that is on, in cold/warm mode, at 120/200.
        assertTrue(second.isTurnOn && second.isInColdWarmState);
        assertEquals(120, second.getCold());
        assertEquals(200, second.getWarm());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab 2 holds the second list, which shows the same lights.
        Host.idle();
        AdapterView<?> music = (AdapterView<?>) main.findViewById(R.id.hListView_light);
        assertEquals(2, music.getChildCount());
        assertEquals(RED, ((Light) music.getAdapter().getItem(0)).getColor());
        assertTrue(((Light) music.getAdapter().getItem(1)).isInColdWarmState);
    }

    @Test
    public void droppedBulbLeavesTheListsAndItsRoom() {
        start();
        State state = State.getState();
        // Drag the red light from the list onto the bedroom, the first room of the grid.
        int gridTop = (int) (90 * main.getResources().getDisplayMetrics().density);
        // The drag from row 0 passes through two points inside the room grid, which starts 90 dp
        // down; the red light then sits in the bedroom and leaves the list.
        touch(0, 0, 100, gridTop + 30, 160, gridTop + 50);
        assertEquals(1, state.getRoomList().get(0).getLight().size());
        assertEquals(1, list(R.id.list_horizontal).getChildCount());

        // Dropping white, still unplaced, empties the LED list.
        white.drop();
        Host.idle();
        assertEquals(0, list(R.id.list_horizontal).getChildCount());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Host.idle();
        assertEquals(1, list(R.id.hListView_light).getChildCount());
        red.drop();
        Host.idle();
        // Once red drops, it is gone from the second list, from its room and from the full light
        // list.
        assertEquals(0, list(R.id.hListView_light).getChildCount());
        assertTrue(state.getRoomList().get(0).getLight().isEmpty());
        assertTrue(state.getAllLight().isEmpty());
    }

    @Test
    public void tapSwitchesOneLightAndTheSwitchAllLights() {
        start();
        // Tapping row 0 sends red's colour again, marked off.
        touch(0, 0);
        assertArrayEquals(BluetoothLeService.colorFrame(RED, false), red.state());

        View all = main.findViewById(R.id.imageView_switch);
        // With red off, the first press turns every light on and the second turns them all off.
        all.performClick();
        assertArrayEquals(BluetoothLeService.colorFrame(RED, true), red.state());
        all.performClick();
        assertFalse(parse(red).isTurn);
        assertFalse(parse(white).isTurn);

        // A cold/warm light that is off comes back on in cold/warm mode.
        touch(1, 0);
        // White, off after the second press, comes back at cold 120 and warm 200.
        assertArrayEquals(BluetoothLeService.coldWarmFrame(120, 200), white.state());
    }

    @Test
    public void longPressSetsColourAndNameThatCompleteKeeps() throws InterruptedException {
        start();
        // A 700 ms hold opens the colour screen for result, carrying red's address.
        touch(0, 700);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(red.device.getAddress(), started.getStringExtra(State.ADDRESS));
        Activity_color_setting screen = colorSetting(started);
        TextView name = (TextView) screen.findViewById(R.id.tx_light);
        // A light not yet renamed shows "Light".
        assertEquals("Light", name.getText().toString());

        // Turn the colour wheel a quarter round: the bulb takes the new colour while it moves.
        View wheel = screen.findViewById(R.id.wheelMenu);
        // Down 50 px right of the wheel's centre and moving to 50 px below it turns a quarter
        // round.
        int c = wheel.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c + 50, c, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, c, c + 50, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, c, c + 50, 0));
        // Waits until red's frame is no longer its starting colour-on frame.
        waitForWrite(red, BluetoothLeService.colorFrame(RED, true));
        LightFind written = parse(red);
        assertTrue(written.isTurn);
        assertNotEquals(RED, written.color);

        name.setText("Desk");
        screen.findViewById(R.id.bt_complete).performClick();
        // Complete sets the result; passing it to main renames the row and stores the colour last
        // written.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.idle();
        View row = list(R.id.list_horizontal).getChildAt(0);
        assertEquals("Desk", ((TextView) row.findViewById(R.id.hv_item_name)).getText().toString());
        assertEquals(written.color, light(row).getColor());
    }

    @Test
    public void allLightsTakeColdWarmWhileMovedAndCancelRestoresThem() throws InterruptedException {
        start();
        // The bar's right button opens the colour screen for ALL_DEVICE, where the name field is
        // disabled.
        main.findViewById(R.id.bar_right_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(State.ALL_DEVICE, started.getStringExtra(State.ADDRESS));
        Activity_color_setting screen = colorSetting(started);
        assertFalse(screen.findViewById(R.id.tx_light).isEnabled());

        screen.findViewById(R.id.bt_coldHot_setting).performClick();
        Host.idle();
        View bar = screen.findViewById(R.id.view_coldHot_bar);
        // Yellow was set before the bar was measured; its thumb starts at that end.
        assertEquals(0xffffff00, ((ColorBarView) bar).getCurrentColor());
        long t = SystemClock.uptimeMillis();
        // A touch at the bar's middle gives white a warm value other than 200, and red ends with
        // the identical cold/warm frame.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
        waitForWrite(white, BluetoothLeService.coldWarmFrame(120, 200));
        LightFind written = parse(white);
        assertTrue(written.isInColdWarm);
        assertNotEquals(200, written.warm);
        waitForWrite(red, BluetoothLeService.colorFrame(RED, true));
        assertArrayEquals(white.state(), red.state());

        // Cancel finishes the screen and restores each bulb's original frame.
        screen.findViewById(R.id.bt_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertArrayEquals(BluetoothLeService.colorFrame(RED, true), red.state());
        assertArrayEquals(BluetoothLeService.coldWarmFrame(120, 200), white.state());

        // Cold/warm, then a colour from the wheel: Complete returns the colour alone.
        main.findViewById(R.id.bar_right_button).performClick();
        // Second round: cold/warm first, then the wheel, for every light.
        screen = colorSetting(shadowOf(main).getNextStartedActivityForResult().intent);
        screen.findViewById(R.id.bt_coldHot_setting).performClick();
        Host.idle();
        bar = screen.findViewById(R.id.view_coldHot_bar);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
        waitForWrite(white, BluetoothLeService.coldWarmFrame(120, 200));
        screen.findViewById(R.id.bt_colors_setting).performClick();
        Host.idle();
        View wheel = screen.findViewById(R.id.wheelMenu);
        int c = wheel.getWidth() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c + 50, c, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, c, c + 50, 0));
        // white.state() is read at the call, so this waits for the wheel's write that follows the
        // cold/warm one.
        waitForWrite(white, white.state());
        Thread.sleep(50);
        screen.findViewById(R.id.bt_complete).performClick();
        // After a wheel colour, the returned intent carries no ISCOLDWARM extra.
        assertFalse(shadowOf(screen).getResultIntent().hasExtra(State.ISCOLDWARM));
    }

    @Test
    public void movesWithinOneHundredMillisecondsSendOnlyTheFirst() throws InterruptedException {
        start();
        main.findViewById(R.id.bar_right_button).performClick();
        Activity_color_setting screen = colorSetting(shadowOf(main).getNextStartedActivityForResult().intent);
        screen.findViewById(R.id.bt_coldHot_setting).performClick();
        Host.idle();
        View bar = screen.findViewById(R.id.view_coldHot_bar);
        long t = SystemClock.uptimeMillis();
        // Down at a quarter, then a move to three quarters 10 ms later; the 250 ms sleep lets any
        // send from this burst land before its frame is kept.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4f, 10, 0));
        waitForWrite(white, BluetoothLeService.coldWarmFrame(120, 200));
        Thread.sleep(250);
        byte[] first = white.state();

        // A move 500 ms after the down is outside the 100 ms window, so a new warm value must be
        // written.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4f, 10, 0));
        waitForWrite(white, first);
        assertNotEquals(parse(white).warm, BluetoothLeService.parseFrame("", first).warm);
    }
}
