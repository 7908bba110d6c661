package concurrency

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The executors capture work runs on: diskIO for file writes, mainThread to come back to the UI.
 * One instance is shared through Koin.
 */
class Cache {
    private val diskIO: Executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val mainThread = Executor { command -> mainHandler.post(command) }

    fun diskIO(): Executor = diskIO

    fun mainThread(): Executor = mainThread
}
