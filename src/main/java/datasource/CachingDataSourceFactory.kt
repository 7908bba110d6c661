package datasource

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * Data sources that read a video through the shared video cache: bytes already cached are served
 * from it, the rest is fetched from the network and written into it in files of at most
 * maxFileSize bytes. A failing cache is bypassed so the video still plays.
 */
class CachingDataSourceFactory(
    private val context: Context,
    private val maxFileSize: Long,
    private val eventListener: CacheDataSource.EventListener?,
    private val cache: Cache
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        return CacheDataSource(
            cache,
            DefaultDataSource.Factory(context).createDataSource(),
            FileDataSource(),
            CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            eventListener
        )
    }
}
