package di

import org.koin.java.KoinJavaComponent

/** Looks up the app's singletons (the Koin modules of app.di) from code that is not Koin-aware. */
object ServiceLocator {
    fun <T : Any> get(clazz: Class<T>): T = KoinJavaComponent.get(clazz)
}
