/*
 * Wraps an okio Sink so that an IOException from write, flush or close is handed to onException
 * instead of being thrown. After the first failure sets failed, every later call does nothing.
 */
package app.io

import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

open class ExceptionSafeSink(
        delegate: Sink,
        private val onException: (IOException) -> Unit
) : ForwardingSink(delegate) {
    private var failed = false

    override fun close() {
        if (failed) {
            return
        }

        try {
            super.close()
        } catch (e: IOException) {
            this.failed = true
            onException(e)
        }
    }

    override fun flush() {
        if (failed) {
            return
        }

        try {
            super.flush()
        } catch (e: IOException) {
            this.failed = true
            onException(e)
        }
    }

    override fun write(source: Buffer, byteCount: Long) {
        if (failed) {
            // Still consume the bytes, so the caller sees the same drained buffer it would after a
            // successful write.
            source.skip(byteCount)
            return
        }

        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            this.failed = true
            onException(e)
        }
    }
}
