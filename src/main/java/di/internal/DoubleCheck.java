package di.internal;

import javax.inject.Provider;

/** A lazy-loading wrapper that provides thread-safe double-checked locking. */
public final class DoubleCheck implements Provider {
  /**
   * Sentinel for "not computed yet", so that a provider returning null is still cached and is not
   * called again.
   */
  private static final Object UNINITIALIZED = new Object();

  /**
   * Cleared to null after the first successful get, so the provider becomes unreachable once the
   * value is cached.
   */
  private volatile Provider provider;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider provider) {
    this.provider = provider;
  }

  /**
   * Wraps {@code provider} so that it only provides a single value, computing the value only once
   * the first time it is requested.
   *
   * <p>This will not re-wrap a provider that is already a {@link DoubleCheck}.
   */
  public static Provider of(Provider provider) {
    Preconditions.checkNotNull(provider);
    // Wrapping an existing DoubleCheck again would only add a second lock around a value that is
    // already cached once.
    if (provider instanceof DoubleCheck) {
      return provider;
    }
    return new DoubleCheck(provider);
  }

  /**
   * A provider that calls back into this same DoubleCheck on the same thread gets past the lock,
   * because the monitor is re-entrant. If that inner call caches a value first, the outer result
   * has to be the same object or the call fails.
   */
  private static Object checkNotRecursive(Object currentInstance, Object newInstance) {
    if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". "
              + "This is likely due to a circular dependency.");
    }
    return newInstance;
  }

  /**
   * Returns an instance. Will first use {@link #provider} to get an instance and then memoize it in
   * subsequent calls.
   *
   * <p>This class is thread-safe.
   */
  @Override
  public Object get() {
    // A single read with volatile read semantics.
    Object result = instance;
    // Acquire instance from provider if no cached value was found.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // re-read inside lock
        result = instance;
        if (result == UNINITIALIZED) {
          // The instance is read again after provider.get() returns, so a value cached by a
          // recursive call is seen by the check.
          result = provider.get();
          instance = checkNotRecursive(instance, result);
          // The provider is not needed once the instance is cached.
          provider = null;
        }
      }
    }
    return result;
  }
}
