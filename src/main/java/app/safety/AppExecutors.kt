package app.safety

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app-wide executors (a Koin single): one background thread for work that must not run on the
 * main thread, and the main thread for results that touch the UI.
 */
class AppExecutors {

    private val background: Executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val main = Executor { command -> mainHandler.post(command) }

    fun backgroundExecutor(): Executor = background

    fun mainThreadExecutor(): Executor = main
}
