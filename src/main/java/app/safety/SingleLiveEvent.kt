/*
 * observe wraps every observer in a check of one shared pending flag, which setValue raises before
 * dispatching.
 */
package app.safety

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData for one-off events (navigation, dialogs, messages): each value set is delivered
 * once, to the first active observer, and not again when an observer comes back (rotation, resume).
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Shared by all observers: the first wrapper to run clears it, so later observers skip the
     * value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    override fun setValue(value: T?) {
        // Raised before super.setValue because that call dispatches to active observers at once.
        pending.set(true)
        super.setValue(value)
    }
}
