/*
 * Plays one clip at a time through a single MediaPlayer kept in a static field. play and the
 * completion callback both lock the class. A clip that finishes releases its own player, and
 * clears the field only if no newer clip has replaced it.
 */
package com.sylalin.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.sylalin.sspostd.common.GCFunc;

/**
 * Plays a voice prompt from assets/&lt;name&gt;.wav (e.g. assets/vc_pay_success.wav) when voice is on
 * in the settings (GCFunc.isPlayVoice). A new prompt stops the one playing; a missing clip is
 * skipped.
 */
public class MediaPlayerUtil {
    private static MediaPlayer sPlayer;

    public static synchronized void play(Context context, String name) {
        if (!GCFunc.isPlayVoice()) {
            return;
        }
        // Releasing the previous player first is what cuts off a prompt that is still playing.
        stop();
        try (AssetFileDescriptor afd = context.getAssets().openFd(name + ".wav")) {
            MediaPlayer player = new MediaPlayer();
            sPlayer = player;
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnCompletionListener(mp -> {
                synchronized (MediaPlayerUtil.class) {
                    mp.release();
                    // This check stops a late completion of an older player from clearing the
                    // newer player that play has stored since.
                    if (sPlayer == mp) {
                        sPlayer = null;
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.debug("voice " + name + " not played: " + e);
            stop();
        }
    }

    private static void stop() {
        if (sPlayer != null) {
            try {
                sPlayer.release();
            } catch (Exception ignored) {
            }
            sPlayer = null;
        }
    }
}
