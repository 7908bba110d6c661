package app.safety

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * Data sources for ExoPlayer that read through the video cache: media already cached is played
 * from disk, the rest is fetched and written to the cache in files of at most maxCacheFileSize
 * bytes. The listener, when given, follows the network transfers.
 */
class CacheDataSourceFactory(
    context: Context,
    private val maxCacheFileSize: Long,
    listener: TransferListener?,
    private val cache: Cache
) : DataSource.Factory {

    private val upstreamFactory = DefaultDataSource.Factory(context).apply {
        if (listener != null) setTransferListener(listener)
    }

    override fun createDataSource(): DataSource = CacheDataSource(
        cache,
        upstreamFactory.createDataSource(),
        FileDataSource(),
        CacheDataSink(cache, maxCacheFileSize),
        CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
        null
    )
}
