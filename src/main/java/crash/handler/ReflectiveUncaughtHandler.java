/*
 * Acts as a coroutine exception handler that, only on API 26 and 27, passes each exception it
 * receives to the handler returned by the static Thread method getUncaughtExceptionPreHandler. The
 * method is looked up by reflection once and kept in _preHandler. On other API levels, or when no
 * usable method or handler is found, handleException does nothing.
 */
package crash.handler;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.CoroutineContext;

/**
 * Used for leveraging the @hidden API `getUncaughtExceptionPreHandler()` in [Thread] to get the
 * default [UncaughtExceptionHandler] on Android API 26 (O) and API 27 (O_MR1), with no effect on
 * older/newer devices.
 */
public final class ReflectiveUncaughtHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public ReflectiveUncaughtHandler() {
        // Registers under CoroutineExceptionHandler.Key, so a coroutine context finds this object
        // as its exception handler.
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method method = this.findPreHandler();
            Thread.UncaughtExceptionHandler handler = null;
            Object result;
            if (method != null) {
                try {
                    // The method is static, so it is invoked with no receiver; a failed invocation
                    // is rethrown wrapped in a RuntimeException.
                    result = method.invoke((Object)null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            } else {
                result = null;
            }

            Object preHandler = result;
            // A null result, or one that is not a handler, leaves handler null, and the exception
            // is dropped.
            if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler)preHandler;
            }

            Thread.UncaughtExceptionHandler delegate = handler;
            if (delegate != null) {
                delegate.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

    // Holds this object until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    private final Method findPreHandler() {
        Object cached = this._preHandler;
        if (cached != this) {
            return (Method)cached;
        } else {
            Method found;
            try {
                Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                int modifiers = method.getModifiers();
                // Only a public static method is kept. Any other shape, or a lookup that throws,
                // caches null, so later calls skip the reflection.
                found = Modifier.isPublic(modifiers) && Modifier.isStatic(method.getModifiers()) ? method : null;
            } catch (Throwable e) {
                found = null;
            }

            return (Method) (this._preHandler = found);
        }
    }
}
