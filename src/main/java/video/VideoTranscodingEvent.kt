package video

/**
 * Posted on the event bus when a push says a video's transcoding status changed; the portfolio
 * screens reload on it.
 */
class VideoTranscodingEvent
