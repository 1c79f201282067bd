/*
 * Plays songs from the device's audio library and turns their live FFT data into colors sent to
 * the selected lights, with the microphone as another source. onCreate registers the fragment in
 * the shared State and fills State's song list. That must happen before onCreateView, whose pages
 * and controls then read the list through changMusic and checkPlay. During playback the
 * MediaPlayer is linked to the VisualizerView, which calls back onFFTDataCapture; that computes
 * one color and posts a ColorChang event for every light in selectedLights. A Timer thread updates
 * the progress wheel every 100 ms, and onDestroyView releases the players, stops the recording
 * thread and cancels the timer.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hemos.audioVisualizer.audio.AudioRecordingHandler;
import com.hemos.audioVisualizer.audio.AudioRecordingThread;
import com.hemos.audioVisualizer.visualizer.VisualizerView;
import com.hemos.audioVisualizer.visualizer.renderer.BarGraphRenderer;
import com.hemos.audioVisualizer.visualizer.renderer.LineRenderer;
import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.adapter.ViewPagerAdapter;
import com.zentaro.maginonSmartLED.control.event.ColorChang;
import com.zentaro.maginonSmartLED.model.Light;
import com.zentaro.maginonSmartLED.model.Song;
import com.zentaro.maginonSmartLED.sound.utils.TunnelPlayerWorkaround;
import com.zentaro.maginonSmartLED.tool.NotificationUtils;
import com.zentaro.maginonSmartLED.tool.Util;
import com.todddavies.components.progressbar.ProgressWheel;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Music extends Fragment implements VisualizerView.AudioDataListener
{

    private final static String TAG = "Fragment_Music";

    /**
     * Shared State instance that owns the song list, the light list and the music light adapter
     * that this fragment reads and changes.
     */
    private State state = State.getState();

    private ViewPager mPage;
    /**
     * Created in initPlay and set to null by cleanUp; the play button handler and the timer task
     * both check for null before using it.
     */
    private MediaPlayer mPlayer;

    private ViewPagerAdapter viewPagerAdapter;

    private View page_select;
    private View page_show;
    private View fragment_music_view;

    private Context mContext;

    private TextView textView_title;
    private ImageView imageView_play;
    private ImageView imageView_next;
    private ImageView imageView_previous;
    private HListView listView_light;
    private CheckBox checkBox_select_all_light;
    private TextView textView_record;
    private VisualizerView visualizerView;

    /**
     * Only created when TunnelPlayerWorkaround reports tunnel decode as enabled, otherwise it
     * stays null; cleanUp releases it.
     */
    private MediaPlayer mSilentPlayer;
    private AudioRecord mRecord;

    /**
     * Same list object as state.getSongList(), refilled in place by getSongList; changMusic
     * indexes into it and checkPlay treats an empty list as no music.
     */
    private List<Song> songList;
    private Timer timer;
    private ProgressWheel musicProgressWheel;
    /**
     * Position in songList of the current song; changMusic wraps it so it stays within 0..size-1.
     */
    private int currentSongIndex = 0;
    private boolean sourceIsMic = true;
    /**
     * Index 0 is the play icon shown while stopped, index 1 the stop icon shown while a song
     * plays.
     */
    private int[] resIds = new int[]{R.drawable.music_begin_selector, R.drawable.music_stop_selector};
    /**
     * Lights that receive computed colors; rebuilt from scratch on each light list click and on
     * each change of the select-all box.
     */
    private List<Light> selectedLights = new ArrayList<Light>();
    private int[] record_string_resIds = new int[]{R.string.start_mic, R.string.stop_mic};
    /**
     * True while the microphone is idle, so the next tap on textView_record starts recording;
     * recordStart sets it false and recordStop sets it back to true.
     */
    private boolean startRecording = true;
    private AudioRecordingThread recordingThread;

    /**
     * The two pages must be inflated before init and initPlay, which look up their controls in
     * page_select and page_show, and initProgress runs after initPlay so the timer finds mPlayer
     * already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        fragment_music_view = inflater.inflate(R.layout.fragment_music, null);
        page_select = inflater.inflate(R.layout.page_music_select, null);
        page_show = inflater.inflate(R.layout.page_music_show, null);
        mPage = (ViewPager) fragment_music_view.findViewById(R.id.page);
        List<View> viewList = new ArrayList<View>();
        viewList.add(page_select);
        viewList.add(page_show);
        viewPagerAdapter = new ViewPagerAdapter(viewList);
        mPage.setAdapter(viewPagerAdapter);
        init();

        // Needs mContext, which onCreate sets from the activity's application context before this
        // view is created.
        initTunnelPlayerWorkaround();
        initPlay(sourceIsMic);
        initProgress();

        return fragment_music_view;
    }

    /**
     * Registers this fragment as the visualizer's data listener so its FFT callbacks reach
     * onFFTDataCapture, and chains songs: when one finishes, nextPlay moves on, wrapping from the
     * last back to the first.
     */
    private void initPlay(boolean _sourceIsMic)
    {
        visualizerView = (VisualizerView) page_show.findViewById(R.id.visualizerView);
        visualizerView.setDataListener(this);

        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                Log.e(TAG, "next play");
                nextPlay();
            }
        });

        // The line renderer is added before the bar renderer.
        addLineRenderer();
        addBarRenderer();
    }

    private void init()
    {
        textView_record = (TextView) page_show.findViewById(R.id.textView_changSoundSource);
        textView_record.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                record();
            }
        });

        checkBox_select_all_light = (CheckBox) page_select.findViewById(R.id.checkBox_select_all_light);
        checkBox_select_all_light.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking marks every row and copies all lights from State into selectedLights;
                // unchecking clears both the row checks and the selection.
                if (isChecked)
                {
                    for (int i = 0; i < listView_light.getCount(); i++)
                    {
                        listView_light.setItemChecked(i, true);
                    }
                    selectedLights.clear();
                    for (Light light : state.getAllLight())
                    {
                        selectedLights.add(light);
                    }

                } else
                {
                    for (int i = 0; i < listView_light.getCount(); i++)
                    {
                        listView_light.setItemChecked(i, false);
                    }
                    selectedLights.clear();
                }
            }
        });
        imageView_play = (ImageView) page_select.findViewById(R.id.imageView_play);
        imageView_play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mPlayer is null after cleanUp, so taps then do nothing.
                if (mPlayer != null)
                {
                    boolean isPlaying = mPlayer.isPlaying();
                    Log.i(TAG, "click palying" + isPlaying);
                    if (isPlaying)
                    {
                        stopPlay();
                    } else
                    {
                        startPlay();
                    }
                }
            }
        });
        page_select.findViewById(R.id.imageView_next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextPlay();
            }
        });
        page_select.findViewById(R.id.imageView_previous).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                previousPlay();
            }
        });

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) fragment_music_view.findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(mPage);

        listView_light = (HListView) page_select.findViewById(R.id.hListView_light);
        listView_light.setAdapter(state.getMusicLightAdapter());
        listView_light.setChoiceMode(HListView.CHOICE_MODE_MULTIPLE);
        listView_light.setHeaderDividersEnabled(false);
        listView_light.setFooterDividersEnabled(false);
        listView_light.setOnItemClickListener(new HListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each checked item id is cast and used as an index into state.getAllLight(), so
                // this relies on the adapter's item ids matching positions in that list.
                long[] longs = listView_light.getCheckedItemIds();
                List<Light> allLight = state.getAllLight();
                selectedLights.clear();
                for (int i = 0; i < longs.length; i++)
                {
                    selectedLights.add(allLight.get((int) longs[i]));
                }
                // Keeps the select-all box in step with the rows; setChecked runs the listener
                // above only when the state actually changes, and that listener then rewrites
                // selectedLights to all lights or none.
                if (longs.length == 0)
                {
                    checkBox_select_all_light.setChecked(false);
                }
                if (longs.length == listView_light.getCount())
                {
                    checkBox_select_all_light.setChecked(true);
                }
            }
        });

        textView_title = (TextView) page_select.findViewById(R.id.textView_title);
    }

    /**
     * Resets currentSongIndex to 0 and clears the shared list before querying external audio, so a
     * repeated call replaces the list instead of appending to it; rows whose DATA path is empty
     * are skipped.
     */
    public void getSongList()
    {
        //retrieve song info
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        currentSongIndex = 0;
        songList = state.getSongList();
        songList.clear();

        String[] informations = new String[] { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA};
        Cursor musicCursor = getActivity().getContentResolver().query(musicUri,
                informations, null, null, null);
        // A null or empty cursor leaves the list empty, so later play requests only show the
        // no-music toast.
        if (musicCursor != null && musicCursor.moveToFirst())
        {
            int titleColumn = musicCursor
                    .getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor
                    .getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
            int albumColumn =  musicCursor
                    .getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
            int artistColumn = musicCursor
                    .getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
            int dataColumn = musicCursor
                    .getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);

            //add songs to list
            do
            {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String data = musicCursor.getString(dataColumn);
                String album = musicCursor.getString(albumColumn);
                if (!data.equals(""))
                {
                    songList.add(new Song(thisId, thisTitle, thisArtist, data, album));
                }
            }
            while (musicCursor.moveToNext());
        }

        // Closed outside the if so an empty but non-null cursor is closed too.
        if (musicCursor != null)
        {
            musicCursor.close();
        }
    }

    private void initTunnelPlayerWorkaround()
    {
        if (TunnelPlayerWorkaround.isTunnelDecodeEnabled(mContext))
        {
            mSilentPlayer = TunnelPlayerWorkaround.createSilentMediaPlayer(mContext);
        }
    }

    private void addLineRenderer()
    {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        // Alpha 88 of 255 keeps the base line partly transparent; the flash paint uses alpha 188
        // and a wider stroke.
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
        visualizerView.addRenderer(lineRenderer);
    }

    private void addBarRenderer()
    {
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 227, 69, 53));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint,
                true);
        visualizerView.addRenderer(barGraphRendererBottom);

    }

    /**
     * Does nothing if a song is already playing; otherwise changMusic restarts the current index
     * from its beginning, and any exception is logged and shown as a play-error toast.
     */
    public void startPlay()
    {
        try
        {
            if (!mPlayer.isPlaying())
            {
                changMusic(currentSongIndex);
                imageView_play.setImageDrawable(getActivity().getResources().getDrawable(resIds[1]));
            }
        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
            Toast.makeText(getActivity(), R.string.playError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * stop leaves the player in the stopped state, which is why changMusic calls reset before
     * setting a new data source; the wheel count is reset and the visualizer disabled along with
     * it.
     */
    public void stopPlay()
    {
        if (checkPlay())
        {
            musicProgressWheel.resetCount();
            mPlayer.stop();
            visualizerView.setVisualizerEnabled(false);
            imageView_play.setImageDrawable(getActivity().getResources().getDrawable(resIds[0]));
            Log.i(TAG, "isPlaying " + resIds[0]);
            Log.i(TAG, "isPlaying " + resIds[1]);
        }
    }

    /**
     * May pass songList.size(); changMusic wraps that to 0.
     */
    public void nextPlay()
    {
        changMusic(currentSongIndex + 1);
    }

    /**
     * Returns false, after checkPlay's toast, when there is no player or no song, and false with a
     * play-error toast when loading fails. Out-of-range indexes wrap: with 5 songs, 5 becomes 0
     * and -1 becomes 4. A running microphone recording is stopped first so recording and playback
     * do not overlap.
     */
    public boolean changMusic(int index)
    {
        if (checkPlay())
        {
            if (!startRecording)
            {
                recordStop();
            }
            if (index >= songList.size())
                index = 0;
            if (index < 0)
            {
                index = songList.size() - 1;
            }
            currentSongIndex = index;
            // reset returns the player to its idle state, which setDataSource requires whether the
            // player was playing, stopped or completed.
            mPlayer.reset();
            try
            {
                Song song = songList.get(index);
                textView_title.setText(song.getTitle());
                String path = song.getFile();
                String album = song.getAlbum();
                Log.i(TAG, "file name//:" + path);
                Log.i(TAG, "album  " + album);
                Uri uri = Uri.parse(song.getFile());

                mPlayer.setDataSource(getActivity(), uri);
                // prepare is synchronous, so the calling thread waits for the file to load before
                // start.
                mPlayer.prepare();
                mPlayer.start();

                visualizerView.link(mPlayer);
                imageView_play.setImageResource(resIds[1]);
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.playError, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else
        {
            return false;
        }

    }

    public void previousPlay()
    {
        changMusic(currentSongIndex - 1);
    }

    /**
     * Shows the no-music toast whenever it returns false, so stopPlay and changMusic need no
     * message of their own.
     */
    public boolean checkPlay()
    {
        if (mPlayer != null && songList.size() != 0)
        {
            return true;
        }
        Toast.makeText(getActivity(), R.string.noMusic, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Stops the recording thread first, then releases the visualizer before the player it is
     * linked to; nulling mPlayer makes the timer task and the play button skip it afterwards.
     */
    private void cleanUp()
    {
        recordStop();

        if (mPlayer != null)
        {
            visualizerView.release(); // DO NOT forget to release the resources!
            mPlayer.release();
            mPlayer = null;
        }
        if (mSilentPlayer != null)
        {
            mSilentPlayer.release();
            mSilentPlayer = null;
        }
        if (mRecord != null)
        {
            mRecord.release();
            mRecord = null;
        }
    }

    /**
     * Playback is stopped before the microphone toggles, so starting recording never runs
     * alongside a playing song.
     */
    private void record()
    {
        if (mPlayer.isPlaying())
        {
            stopPlay();
        }
        if (startRecording)
        {
            recordStart();
        } else
        {
            recordStop();
        }

    }

    private void recordStart()
    {
        startRecording();
        startRecording = false;
        textView_record.setBackgroundResource(R.drawable.btn_stopmusic);
        textView_record.setText(record_string_resIds[1]);
    }

    private void recordStop()
    {
        stopRecordingThead();
        textView_record.setBackgroundResource(R.drawable.btn_beginmusic);
        textView_record.setText(record_string_resIds[0]);
        startRecording = true;
    }

    /**
     * The handler's callbacks reach views only through runOnUiThread; the activity null check
     * drops FFT data once the fragment is detached.
     */
    private void startRecording()
    {

        recordingThread = new AudioRecordingThread(new AudioRecordingHandler()
        {
            @Override
            public void onFftDataCapture(final byte[] bytes)
            {
                Activity activity = getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (visualizerView != null)
                            {
                                visualizerView.updateVisualizerFFT(bytes);
                            }
                        }
                    });
                }

            }

            @Override
            public void onRecordSuccess()
            {

            }

            @Override
            public void onRecordingError()
            {
                // On an error the button goes back to its start state through recordStop, and a
                // dialog reports the failure.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        recordStop();
                        NotificationUtils.showInfoDialog(getActivity(), getString(R.string.recordingError));
                    }
                });
            }
        });

        recordingThread.start();
    }

    /**
     * Nulling the field makes a second call a no-op, which lets cleanUp call recordStop whether or
     * not recording is running.
     */
    private void stopRecordingThead()
    {
        if(recordingThread!=null){
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    /**
     * The task runs on the Timer's own thread every 100 ms from the start and maps position to
     * degrees as current * 360 / max; 30000 ms into a 120000 ms song gives 90. Any exception from
     * the player is printed, and the next tick tries again.
     */
    private void initProgress()
    {
        timer = new Timer();
        musicProgressWheel = (ProgressWheel) page_select.findViewById(R.id.music_progress);

        TimerTask mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (mPlayer != null)
                {
                    try
                    {
                        if (mPlayer.isPlaying())
                        {
                            int max = mPlayer.getDuration();
                            int current = mPlayer.getCurrentPosition();
                            Log.e(TAG, "progress " + current + "  " + max + "  " + current * 360 / max);
                            musicProgressWheel.setProgress(current * 360 / max);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };

        timer.schedule(mTimerTask, 0, 100);
    }

    private void stopProgress()
    {
    }

    /**
     * Averages 20 samples from each of three regions of the waveform into blue, red and green.
     * step is 1% of the array length, so with 1024 bytes step is 10 and blue reads indices
     * 50..240, red 350..540 and green 650..840. Each term is (|sample| + 10) * 255 / 128 in
     * integer math, so a zero sample adds 19 and a sample of 64 adds 147 before averaging.
     */
    private synchronized void  sendLightColorFromWaveData(byte[] data)
    {
        int step = (int) (data.length * 0.01);
        float r = 0.0f, g = 0.0f, b = 0.0f, a = 0.0f;
        for (int i = 5; i < 25; i++) {
            b += (Math.abs(data[(i * step)]) + 10) * 255 / 128;
            r += (Math.abs(data[((i + 30) * step)])  + 10)* 255 / 128;
            g += (Math.abs(data[((i + 60) * step)]) + 10) * 255 / 128;
        }
        r /= 20.0F;
        g /= 20.0F;
        b /= 20.0F;
        a = a * 255 / 2560.0F;
        int color = Color.rgb((int) r, (int) g, (int) b);

        // Color.rgb sets alpha to 0xff, so both sides are negative ints and compare in the order
        // of their packed RGB value; for example, any color whose red byte is below 0x13 is
        // dropped without updating a light.
        if (color < 0xff131313)
        {
            return;
        }

        for (Light light : selectedLights)
        {
            light.setColor(color);
            EventBus.getDefault().post(new ColorChang(light.getAddress(), color, true));
        }
        state.getMusicLightAdapter().notifyDataSetChanged();
    }

    /**
     * Splits each 32-byte block into three bands and sums 10*log10(re²+im²) per band into r, g and
     * b. Each sum is clamped to 0..255 before Color.rgb. Any exception, including log10 of zero,
     * is only logged.
     */
    private void sendLightColorFromFFTData(byte[] bytes)
    {
        int divisions = 32;
        try
        {
            int[] rgb = new int[3];
            // Each outer pass handles one 32-byte block, and length, the block count divided by 3,
            // is also the offset between the three bands within a block; with 1024 bytes length is
            // 10, and pass i reads bytes 32i, 32i+10 and 32i+20 plus the byte after each.
            int length = bytes.length / divisions / 3;
            for (int i = 0; i < length; i++)
            {
                // sum the dB values of three frequency bands into r, g and b
                for (int k = 0; k < rgb.length; k++)
                {
                    byte rfk = bytes[divisions * i + length * k];
                    byte ifk = bytes[divisions * i + length * k + 1];
                    // Bytes widen to int before squaring, so -128 squared is 16384. With re 3 and
                    // im 4 the power is 25 and db is 13, adding 16; a zero bin gives log10 of 0,
                    // negative infinity, which the int cast turns into Integer.MIN_VALUE, and
                    // doubling that wraps to 0, so the bin adds -10 instead of throwing.
                    int db = (int) (10 * Math.log10(rfk * rfk + ifk * ifk));

                    rgb[k] += db * 2 - 10;
                }
            }

            // Clamping keeps each channel in 0..255, since the sums can be negative or far above
            // 255.
            int c = Color.rgb(Math.max(0, Math.min(255, rgb[0])), Math.max(0, Math.min(255, rgb[1])),
                    Math.max(0, Math.min(255, rgb[2])));
            // The clamped color goes through Util.toHexEncoding and Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse; that lands in the catch
            // below.
            String colorString = Util.toHexEncoding(c);
            int color = Color.parseColor(colorString);

            for (Light light : selectedLights)
            {
                // A light receiving music color is marked on, and each light gets its own
                // ColorChang event on the default EventBus carrying its address.
                light.isTurnOn = true;
                light.setColor(color);
                EventBus.getDefault().post(new ColorChang(light.getAddress(), color, true));
            }
            state.getMusicLightAdapter().notifyDataSetChanged();

            Log.e(TAG, colorString);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Waveform data is ignored; only FFT callbacks change light colors.
     */
    @Override
    public void onWaveFormDataCapture(byte[] bytes)
    {
    }

    @Override
    public void onFFTDataCapture(byte[] bytes)
    {
        sendLightColorFromFFTData(bytes);
    }

    /**
     * Opens Activity_MusicSelect; nothing here reads a result back.
     */
    public void startMusicList()
    {
        Intent intent = new Intent(getActivity(), Activity_MusicSelect.class);
        startActivity(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * cleanUp runs before the timer is cancelled, and because it nulls mPlayer, a tick that fires
     * in between does nothing.
     */
    @Override
    public void onDestroyView()
    {
        cleanUp();
        timer.purge();
        timer.cancel();
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    /**
     * The song list is loaded here, before onCreateView, so songList is set when the controls
     * first call checkPlay; mContext comes from the activity, so this needs an attached activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        state.setFragment_music(this);
        mContext = getActivity().getApplicationContext();
        getSongList();
    }
}
