/*
 * These are Robolectric tests of the Music tab, covering song playback, the song list screen, the
 * microphone, and the FFT-to-colour path that drives the bulbs. musicTab starts the app and
 * advertises three simulated bulbs, one per entry in COLORS. It records each bulb's first frame by
 * device address and installs a MediaPlayer create listener before it opens tab 2. changed() then
 * compares a bulb's current frame with its first frame, which shows which lights the music wrote
 * to. The tests select lights by tapping them, feed data through the visualizer shadow, a fake
 * AudioRecord source or onFFTDataCapture, and then assert on the bulb frames and the UI text.
 */
package com.zentaro.maginonSmartLED.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hemos.audioVisualizer.visualizer.VisualizerView;
import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.bluetooth.BluetoothLeService;
import com.zentaro.maginonSmartLED.host.Bulb;
import com.zentaro.maginonSmartLED.host.Host;
import com.zentaro.maginonSmartLED.host.MediaLibrary;
import com.zentaro.maginonSmartLED.model.Light;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Music tab's songs, song list and microphone driving the bulbs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * There is one starting colour per simulated bulb, so the number of entries sets how many
     * bulbs musicTab advertises.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private MainActivity activity;
    /**
     * The maps are keyed by device address so a light in State.getAllLight can be traced back to
     * its bulb, whatever order the lights are listed in.
     */
    private final Map<String, Bulb> bulbs = new HashMap<String, Bulb>();
    private final Map<String, byte[]> firstFrames = new HashMap<String, byte[]>();
    /**
     * The create listener fills this list, so its last entry is the most recently created player.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /** Starts the app with three bulbs on and opens the Music tab. */
    private View musicTab() {
        activity = Host.start().get();
        for (int i = 0; i < COLORS.length; i++) {
            byte[] frame = BluetoothLeService.colorFrame(COLORS[i], true);
            // The final digit of the address comes from the loop index, which gives the addresses
            // a distinct last character for indices 0 to 2.
            Bulb bulb = new Bulb("C4:BE:84:00:00:0" + i, frame);
            bulbs.put(bulb.device.getAddress(), bulb);
            firstFrames.put(bulb.device.getAddress(), frame);
            bulb.advertise();
        }
        Host.idle();
        // The listener is installed before the tab opens so that players created by the Music tab
        // are captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Host.idle();
        return State.getState().getFragment_music().getView();
    }

    /** The bulb of the light at this position of the lists. */
    private Bulb bulb(int position) {
        // The lookup goes through the light's address because list position and COLORS index need
        // not match.
        return bulbs.get(State.getState().getAllLight().get(position).getAddress());
    }

    /** Whether a frame other than its first was written to the bulb of that light. */
    private boolean changed(int position) {
        Bulb bulb = bulb(position);
        // Frames are compared by content, so rewriting an identical frame does not count as a
        // change.
        return !Arrays.equals(firstFrames.get(bulb.device.getAddress()), bulb.state());
    }

    /**
     * A down and an up event at the same point, 50 ms apart, make a tap. Idling the main looper
     * for a second then runs the click handling and anything posted within that time.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void songsPlayAndSelectedLightsFollowTheMusic() throws Exception {
        View music = musicTab();
        assertEquals(3, State.getState().getSongList().size());
        ViewGroup lights = (ViewGroup) music.findViewById(R.id.hListView_light);
        assertEquals(3, lights.getChildCount());
        // Lights 0 and 2 are selected and light 1 is left unselected. The x position adds the
        // child's left edge because touch coordinates are relative to the list.
        for (int i : new int[] {0, 2}) {
            View light = lights.getChildAt(i);
            tap(lights, light.getLeft() + light.getWidth() / 2f, light.getHeight() / 2f);
        }

        View play = music.findViewById(R.id.imageView_play);
        play.performClick();
        assertEquals(MediaLibrary.SONGS[0][0], text(music, R.id.textView_title));
        // The last player created is the one the play button started.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        music.findViewById(R.id.imageView_next).performClick();
        assertEquals(MediaLibrary.SONGS[1][0], text(music, R.id.textView_title));
        // Pressing previous twice from song 1 goes to song 0 and then wraps around to the last
        // song, which is song 2 of the three.
        music.findViewById(R.id.imageView_previous).performClick();
        music.findViewById(R.id.imageView_previous).performClick();
        assertEquals(MediaLibrary.SONGS[2][0], text(music, R.id.textView_title));

        // A quarter of the song later the progress timer has turned the wheel to 90 degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaLibrary.LENGTH_MS / 4));
        // mProgress is private, so it is read by reflection. After a quarter of LENGTH_MS, a full
        // 360-degree wheel stands at 360 / 4 = 90.
        Field progress = com.todddavies.components.progressbar.ProgressWheel.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        View wheel = music.findViewById(R.id.music_progress);
        // The loop polls for up to 1500 × 20 ms, which is 30 seconds.
        for (int i = 0; i < 1500 && progress.getInt(wheel) != 90; i++) {
            Thread.sleep(20);
        }
        assertEquals(90, progress.getInt(wheel));

        capture((VisualizerView) music.findViewById(R.id.visualizerView));
        Light first = State.getState().getAllLight().get(0);
        // Only the selected lights, 0 and 2, receive frames from the capture.
        assertTrue(changed(0) && changed(2));
        assertFalse(changed(1));
        // Bulb 0 ends up holding the frame for its light's current colour with the on flag set.
        assertArrayEquals(BluetoothLeService.colorFrame(first.getColor(), true), bulb(0).state());

        ((CheckBox) music.findViewById(R.id.checkBox_select_all_light)).performClick();
        capture((VisualizerView) music.findViewById(R.id.visualizerView));
        assertTrue(changed(1));

        // A second click on play pauses playback, and the title stays on the current song.
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(MediaLibrary.SONGS[2][0], text(music, R.id.textView_title));
    }

    /** The player's visualizer captures one FFT frame of a loud spread spectrum. */
    private static void capture(VisualizerView view) throws Exception {
        // mVisualizer is private, so the Visualizer is reached by reflection and its shadow is
        // extracted.
        Field field = VisualizerView.class.getDeclaredField("mVisualizer");
        field.setAccessible(true);
        ShadowVisualizer visualizer = Shadow.extract((Visualizer) field.get(view));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) {
                    // The % operator binds before +, so each byte is 3 + (7i mod 20), which lies
                    // in 3..22. For example, i = 3 gives 21 mod 20 = 1, so the byte is 4.
                    fft[i] = (byte) (3 + i * 7 % 20);
                }
                return Visualizer.SUCCESS;
            }
        });
        // The capture is triggered and the looper is then idled, so the listener's work reaches
        // the bulbs before control returns.
        visualizer.triggerDataCapture();
        Host.idle();
    }

    @Test
    public void songListTapPlaysAndSwipeDeletes() {
        View music = musicTab();
        // On the Music tab the bar's right button starts the song list. The intent is captured,
        // and the activity is built from it by hand.
        activity.findViewById(R.id.bar_right_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity_MusicSelect select = Robolectric.buildActivity(Activity_MusicSelect.class, intent).setup().get();
        Host.idle();
        ListView list = (ListView) select.findViewById(R.id.listView_music_list);
        assertEquals(3, list.getChildCount());

        View row = list.getChildAt(1);
        // Tapping row 1 plays that song, which the Music tab shows as its title.
        tap(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        assertEquals(MediaLibrary.SONGS[1][0], text(music, R.id.textView_title));

        // Swiped left, the first row shows its 200 px delete button; a tap on it deletes the song.
        row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The gesture presses 10 px from the right edge and moves left in 40 px steps, from
        // width−40 to width−280. It then lifts at width−300, which is a swipe of about 290 px.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int x = row.getWidth() - 40; x > row.getWidth() - 300; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, row.getWidth() - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the swipe settles, the row is scrolled by 200 px, which uncovers the delete button
        // in its right-hand 200 px.
        assertEquals(200, row.getScrollX());
        // width−100 lies inside the uncovered 200 px button.
        tap(list, row.getWidth() - 100, y);
        assertEquals(2, list.getCount());
        assertEquals(2, State.getState().getSongList().size());
        // With song 0 deleted, the former song 1 is now first in both the list and State.
        assertEquals(MediaLibrary.SONGS[1][0], State.getState().getSongList().get(0).getTitle());
    }

    /** Starts the microphone from page 2 with all lights selected. */
    private View record(View music) {
        ((ViewPager) music.findViewById(R.id.page)).setCurrentItem(1);
        ((CheckBox) music.findViewById(R.id.checkBox_select_all_light)).performClick();
        View record = music.findViewById(R.id.textView_changSoundSource);
        record.performClick();
        // The control's label changes to stop_mic when recording starts.
        assertEquals(activity.getString(R.string.stop_mic), ((TextView) record).getText().toString());
        return record;
    }

    @Test
    public void microphoneDrivesTheLightsUntilStopped() throws Exception {
        View music = musicTab();
        View record = record(music);
        // The loop waits up to 30 seconds, idling the looper on each round, until all three bulbs
        // have changed.
        for (int i = 0; i < 1500 && !(changed(0) && changed(1) && changed(2)); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertTrue(changed(0) && changed(1) && changed(2));
        record.performClick();
        assertEquals(activity.getString(R.string.start_mic), ((TextView) record).getText().toString());
        // The short sleep and the idle let work still queued from the recording run before the
        // reference frame is taken.
        Thread.sleep(200);
        Host.idle();
        // A stopped recording hears no other tone.
        byte[] stopped = bulb(0).state();
        Host.microphone(2000);
        // Fifteen rounds of 20 ms with an idle in each give a later sound time to act; bulb 0's
        // frame must be unchanged after them.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertArrayEquals(stopped, bulb(0).state());
    }

    @Test
    public void recorderThatFailsShowsTheError() throws Exception {
        View music = musicTab();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read fails with ERROR_INVALID_OPERATION, so recording cannot deliver any
                // samples.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        View record = record(music);
        for (int i = 0; i < 1500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.recordingError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the error the label goes back to start_mic, and no frame has been written to bulb
        // 0.
        assertEquals(activity.getString(R.string.start_mic), ((TextView) record).getText().toString());
        assertFalse(changed(0));
    }

    @Test
    public void fftBandsMakeOneColourForTheSelectedLightsAndSwitchThemOn() {
        View music = musicTab();
        ViewGroup lights = (ViewGroup) music.findViewById(R.id.hListView_light);
        // Only light 0 is selected by this tap.
        tap(lights, lights.getChildAt(0).getWidth() / 2f, lights.getChildAt(0).getHeight() / 2f);
        Light light = State.getState().getAllLight().get(0);
        // The light is set to off first, so the assertion below shows that the FFT data switched
        // it on.
        light.isTurnOn = false;
        // Ten 32-byte blocks; in each, bytes 0, 10 and 20 are the real parts of the red, green and
        // blue bands: 2 * (int) (20 log10 |v|) - 10 summed ten times gives 80, 160 and 220.
        int colour = fft(3, 5, -7);
        assertEquals(Color.rgb(80, 160, 220), colour);
        assertEquals(colour, light.getColor());
        assertTrue(light.isTurnOn);
        assertArrayEquals(BluetoothLeService.colorFrame(colour, true), bulb(0).state());
        assertFalse(changed(1) || changed(2));
        // A quiet band (-10 a block) sums below 0 and a loud one (70 a block) past 255: each is
        // brought into 0..255.
        assertEquals(Color.rgb(0, 160, 220), fft(0, 5, -7));
        assertEquals(Color.rgb(80, 255, 220), fft(3, 100, -7));
    }

    /** Hands the Music tab an FFT frame of these band values; the colour the selected bulb gets. */
    private int fft(int red, int green, int blue) {
        // The frame is 1024 bytes laid out as ten 32-byte blocks. Only offsets 0, 10 and 20 of
        // each block are set, and all other bytes stay zero.
        byte[] fft = new byte[1024];
        for (int i = 0; i < 10; i++) {
            fft[32 * i] = (byte) red;
            fft[32 * i + 10] = (byte) green;
            fft[32 * i + 20] = (byte) blue;
        }
        // The frame goes straight to onFFTDataCapture, with no visualizer involved.
        State.getState().getFragment_music().onFFTDataCapture(fft);
        Host.idle();
        // The colour is read back out of bulb 0's last frame, so the result is what was actually
        // written to the bulb.
        return BluetoothLeService.parseFrame(null, bulb(0).state()).color;
    }
}
