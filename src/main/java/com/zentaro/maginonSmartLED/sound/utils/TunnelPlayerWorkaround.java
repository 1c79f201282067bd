package com.zentaro.maginonSmartLED.sound.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.zentaro.maginonSmartLED.R;

import java.lang.reflect.Method;

/**
 * On devices that decode audio in tunnel mode (system property tunnel.decode), a Visualizer gets no
 * data from the player; a second player looping silence keeps the normal audio path in use.
 */
public class TunnelPlayerWorkaround
{
    private static final String TAG = TunnelPlayerWorkaround.class.getSimpleName();
    private static final String SYSTEM_PROP_TUNNEL_DECODE_ENABLED = "tunnel.decode";

    /**
     * Reads tunnel.decode through the hidden android.os.SystemProperties; false when it cannot be
     * read.
     */
    public static boolean isTunnelDecodeEnabled(Context context)
    {
        try
        {
            // Reflection is needed because SystemProperties is not part of the public SDK.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getBoolean = systemProperties.getMethod("getBoolean", String.class, boolean.class);
            // The target is null because getBoolean is static. The value is false when the
            // property is unset.
            return (Boolean) getBoolean.invoke(null, SYSTEM_PROP_TUNNEL_DECODE_ENABLED, false);
        }
        catch (Exception e)
        {
            Log.e(TAG, "cannot read " + SYSTEM_PROP_TUNNEL_DECODE_ENABLED + ": " + e);
            // Any failure, such as a missing class or method or refused access, counts as not
            // enabled.
            return false;
        }
    }

    /**
     * Starts a player looping a short silent sound; the caller releases it. Null when the player
     * cannot be created.
     */
    public static MediaPlayer createSilentMediaPlayer(Context context)
    {
        // create returns an already prepared player, or null when the resource cannot be played.
        MediaPlayer player = MediaPlayer.create(context, R.raw.workaround_silence);
        if (player == null)
        {
            Log.e(TAG, "cannot create the silent player");
            return null;
        }
        // Looping keeps the normal audio path in use for as long as the caller keeps the player.
        player.setLooping(true);
        player.start();
        return player;
    }
}
