/*
 * Interface joining player, load, transfer-meter and k_2 callbacks with further decoder, audio,
 * video, cue, frame and release hooks. Every method declared here is abstract with no default
 * body, so an implementation must supply each of them alongside the inherited ones.
 */
package analytics;

import android.os.Looper;

import com.google.android.exoplayer2.drm.k_2;

import java.util.List;

import bandwidth.TransferMeter;

import player.Player;
import player.TrackFormat;

import source.LoadEventListener;
import source.MediaSource;

import decoder.DecoderCounters;
import decoder.ProgressDialog2;

/** Defines an interface to listen for playback events */
public interface PlaybackEventListener
    extends Player.Listener,
        LoadEventListener,
        TransferMeter.Listener,
        k_2 {

  void onSessionEvent(AnalyticsListener event);

  /**
   * Both the Player and a Looper are passed in the same call.
   */
  void onPlayerAttached(Player player, Looper looper);

  /**
   * cues is a raw List, so its element type is not checked at compile time.
   */
  void onCuesChanged(List cues, MediaSource.Key cueList);

  void onDecoderFailure(Exception e);

  void onDecoderInputChanged(TrackFormat t, ProgressDialog2 format);

  void onDecoderInitializedTiming(String type, long loadControl, long loadDelay);

  void onDecoderDisabled(String trackName);

  void onAudioInputChanged(TrackFormat t, ProgressDialog2 format);

  void onDecoderEnabled(DecoderCounters counters);

  void onAudioPositionAdvancing(long elapsedMs);

  void onDecoderDisabledCounters(DecoderCounters counters);

  void onSinkInitializedRepeat(String reason, long loadControl, long loadDelay);

  void onAudioSinkError(Exception e);

  void onDroppedFrames(int frameCount, long durationMs);

  void onDecoderEnabledCounters(DecoderCounters counters);

  void onDecoderName(String name);

  void onRenderedFirstFrame(Object surface, long nativeWindow);

  void onVideoError(Exception e);

  void onVideoDisabledCounters(DecoderCounters counters);

  /**
   * Frame timing is given as an int plus two long millisecond values, all supplied by the caller.
   */
  void onVideoFrameProcessed(int height, long elapsedMs, long elapsedRealtimeMs);

  void release();

  /**
   * The public modifier is implicit for interface methods and changes nothing here or on the next
   * method.
   */
  public void onVideoFrameTiming(long durationMs, int size);

  public void onStreamEnded();
}
