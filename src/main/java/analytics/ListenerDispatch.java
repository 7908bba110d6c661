/*
 * Static handlers, one per analytics event, each of which returns at once without reading its
 * listener, event time or payload arguments. A caller can route any event here to discard it, and
 * because nothing is dereferenced, null arguments raise no exception. The class is abstract,
 * declares no constructor and holds no fields, so the handlers share no state and may be called in
 * any order.
 */
package analytics;

import com.google.android.exoplayer2.metadata.Metadata;

import tracks.TrackGroups;

import java.io.IOException;
import java.util.List;

import player.MediaItem;
import player.MediaItemsInfo;
import player.PlaybackError;
import player.PlaybackParameters;
import player.Player;
import player.PlayerError;
import player.PlayerErrorDetails;
import player.TrackFormat;

import source.LoadEventInfo;
import source.MediaLoadData;

import video.VideoSize;

import audio.AudioCounters;

import decoder.DecoderCounters;
import decoder.ProgressDialog2;

import frames.FrameRate;

/** No-op default handlers for analytics listener callbacks. */
public abstract class ListenerDispatch {
  /**
   * Audio enable and disable notifications take only the listener and event time; neither is read,
   * so there is no state that would require disable to follow enable.
   */
  public static void notifyAudioEnabled(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime) {
    return;
  }
  public static void notifyVideoSizeChanged(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, VideoSize s) {
    return;
  }
  public static void notifyAudioDisabled(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime) {
    return;
  }
  /**
   * The float is not range-checked, so a negative or NaN volume passes through without effect.
   */
  public static void notifyVolumeChanged(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, float time) {
    return;
  }
  public static void notifyAudioSessionChanged(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, int sessionId) {
    return;
  }
  public static void notifyAudioDecoderError(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, Exception e) {
    return;
  }
  public static void notifyAudioDecoderReleased(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime) {
    return;
  }
  /**
   * Neither the int level nor the long id is validated; negative values are accepted and dropped
   * like any other.
   */
  public static void notifyAudioUnderrun(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, int level, long id) {
    return;
  }
  /**
   * Unlike most handlers here, this one takes the Player and an Events object instead of an
   * EventTime; the player is not queried.
   */
  public static void notifyTimelineChanged(AnalyticsListener analytics, Player player, AnalyticsListener.Events events) {
    return;
  }
  public static void notifyLoadingChanged(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, boolean id) {
    return;
  }
  public static void notifyIsPlayingChanged(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, boolean isLoading) {
    return;
  }
  /**
   * The load callbacks for started, completed, error and canceled share the LoadEventInfo and
   * MediaLoadData pair; none of them records or links the load across calls.
   */
  public static void notifyLoadStarted(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData) {
    return;
  }
  public static void notifyLoadCompleted(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData) {
    return;
  }
  /**
   * The IOException is swallowed: it is neither logged nor rethrown, and wasCanceled does not
   * change the outcome.
   */
  public static void notifyLoadError(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData,
      IOException error,
      boolean wasCanceled) {
    return;
  }
  public static void notifyLoadCanceled(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData) {
    return;
  }
  /**
   * An empty body with no return statement behaves exactly like the explicit return used by the
   * other handlers.
   */
  public static void notifyPlaybackSuppressionChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      boolean loading) {
  }
  public static void notifySeekStarted(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, long waitSignal) {
  }
  public static void notifyMediaItemTransition(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      MediaItem mediaItem,
      int seekStarted) {
      return;
    }
  /**
   * Error handlers such as this one, the changed and cleared variants and the detailed form all
   * drop the error object, so routing errors here hides them from any reporting.
   */
  public static void notifyPlayerError(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      PlayerErrorDetails error) {
    return;
  }
  /**
   * The Metadata instance comes from the ExoPlayer library; its entries are not iterated.
   */
  public static void notifyMetadata(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime, Metadata count) {
    return;
  }
  public static void notifyPlayWhenReadyChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      boolean playWhenReady,
      int reason) {
    return;
  }
  public static void notifyPlaybackParametersChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      PlaybackParameters playbackParameters) {
    return;
  }
  public static void notifyRepeatModeChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int repeatMode) {
    return;
  }
  public static void notifyShuffleModeChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int shuffleModeEnabled) {
    return;
  }
  public static void notifyPlayerErrorChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      PlayerError error) {
    return;
  }
  public static void notifyPlayerErrorCleared(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      PlayerError error) {
    return;
  }
  public static void notifyPositionDiscontinuity(AnalyticsListener analytics, AnalyticsListener.EventTime eventTime) {
    return;
  }
  public static void notifyPlaybackStateChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      boolean playWhenReady,
      int state) {
    return;
  }
  public static void notifyDecoderCountersUpdated(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      AudioCounters decoderCounters) {
    return;
  }
  public static void notifyPlayerErrorDetailed(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      PlayerErrorDetails error) {
    return;
  }
  public static void notifyAudioSinkError(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      Exception audioSinkError) {
    return;
  }
  public static void notifyRepeatMode(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int trickPlayEnabled) {
    return;
  }
  public static void notifyDecoderInitialized(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      String decoderName,
      long initializedTimestampMs) {
    return;
  }
  /**
   * Old and new positions are not compared, so no seek distance or reason check is computed here.
   */
  public static void notifyPositionDiscontinuityReason(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      Player.Position oldPosition,
      Player.Position newPosition,
      int reason) {
    return;
  }
  public static void notifyDecoderInitializedTiming(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      String trackType,
      long viewCount,
      long elapsedTime) {
    return;
  }
  public static void notifyRenderedFirstFrame(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      Object output,
      long renderTimeMs) {
    return;
  }
  public static void notifyDecoderDisabledName(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      String trackName) {
    return;
  }
  public static void notifyTimelineChangedReason(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int timeline) {
    return;
  }
  public static void notifyDecoderDisabled(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      DecoderCounters counters) {
    return;
  }
  public static void notifyVideoFrameProcessingOffset(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      long totalProcessingOffsetUs) {
    return;
  }
  public static void notifyDecoderEnabled(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      DecoderCounters counters) {
    return;
  }
  public static void notifyDroppedFrames(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      long droppedFrames) {
    return;
  }
  public static void notifyInputFormatChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      TrackFormat count) {
    return;
  }
  public static void notifyDrmKeysLoaded(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime) {
    return;
  }
  public static void notifyDecoderInputFormatChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      TrackFormat t,
      ProgressDialog2 format) {
    return;
  }
  public static void notifyDrmKeysRestored(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime) {
    return;
  }
  public static void notifyAudioPositionAdvancing(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      long positionUs) {
    return;
  }
  public static void notifySkipSilenceChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      boolean skipSilenceEnabled) {
    return;
  }
  public static void notifySurfaceSize(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int size) {
    return;
  }
  public static void notifyLoadingStateChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      boolean isLoading) {
    return;
  }
  public static void notifyDrmSessionError(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      Exception error) {
    return;
  }
  public static void notifyVideoSizeDimensions(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int width,
      int height) {
    return;
  }
  /**
   * No bitrate is derived from totalBytesLoaded and totalLoadTimeMs; all three numbers are dropped
   * as given.
   */
  public static void notifyBandwidthSample(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int totalLoadTimeMs,
      long totalBytesLoaded,
      long bitrateEstimate) {
    return;
  }
  public static void notifyMediaItemChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int periodIndex) {
      return;
    }
  public static void notifyTrackSelectionChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      Player.TrackSelections trackSelections) {
    return;
  }
  public static void notifyTracksChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      TrackGroups trackGroups) {
    return;
  }
  public static void notifyDroppedFramesCount(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int droppedFrames,
      long elapsedMs,
      long elapsedMsNoEvents) {
    return;
  }
  public static void notifyPlaybackError(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      PlaybackError error) {
    return;
  }
  /**
   * cues is a raw List, so element types go unchecked at compile time; its elements are never
   * read.
   */
  public static void notifyCues(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      List cues) {
      return;
    }
  public static void notifyMediaLoaded(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      MediaLoadData mediaLoad) {
    return;
  }
  public static void notifyVideoSizeUpdated(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      FrameRate frameRate) {
    return;
  }
  public static void notifyPlayerPrepareError(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      Exception playerPrepareError) {
    return;
  }
  public static void notifyDecoderInitializedRepeat(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int progress,
      DecoderCounters decoderCounters) {
    return;
  }
  public static void notifyVideoDecoderName(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      String decoderName,
      long initializationDuration) {
    return;
  }
  /**
   * Empty body without a return, same effect as the other handlers.
   */
  public static void notifyDecoderRelease(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int sessionId,
      DecoderCounters context) {

  }
  public static void notifyAudioSinkInit(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      String trackType,
      long viewCount,
      long elapsedTime) {
    return;
  }
  public static void notifyDecoderWithName(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int loadTaskId,
      String decoderName,
      long receivedBytesCount) {
    return;
  }
  public static void notifyStreamTag(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      String formatId) {
      return;
  }
  /**
   * Another empty body; the TrackFormat and start time are not read.
   */
  public static void notifyAudioFormat(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int startTimeUs,
      TrackFormat total) {

  }
  public static void notifyAudioInputChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      DecoderCounters type) {
    return;
  }
  public static void notifyMediaItemsChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      MediaItemsInfo build) {
      return;
    }
  public static void notifyAudioOutputChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      DecoderCounters decoderCounters) {
    return;
  }
  /**
   * Empty body; the int and boolean arguments are not read.
   */
  public static void notifyDeviceVolume(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int timeMs,
      boolean mode) {
  }
  /**
   * The long and int arguments are not combined or checked for overflow, since neither is used.
   */
  public static void notifyDeviceVolumeChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      long totalBytesLoaded,
      int bitrateCount) {
    return;
  }
  public static void notifyMetadataLoaded(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      MediaLoadData mediaLoad) {
    return;
  }
  public static void notifyVideoInputFormatChanged(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      TrackFormat duration) {
    return;
  }
  /**
   * Takes only the listener and event time and has nothing else to act on.
   */
  public static void notifySurfaceRedrawn(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime) {
    return;
  }
  public static void notifyVideoFrameDecoded(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      TrackFormat t,
      ProgressDialog2 format) {
    return;
  }
  public static void notifyStarted(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime) {
    return;
  }
  /**
   * The four numeric arguments are not bounds-checked against each other, for example offset plus
   * length.
   */
  public static void notifyVideoPlaybackSet(
      AnalyticsListener analytics,
      AnalyticsListener.EventTime eventTime,
      int offset,
      int length,
      int bottomMarginRatio,
      float effectIndex) {
      return;
    }
}
