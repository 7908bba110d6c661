package owner;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * Combines LifecycleOwner with access to the owner's SavedStateRegistry.
 */
public interface SavedStateOwner extends LifecycleOwner {
  SavedStateRegistry getSavedStateRegistry();
}
