package owner;

import androidx.lifecycle.w_2;
import androidx.savedstate.SavedStateRegistry;

/**
 * Combines w_2 with access to the owner's SavedStateRegistry.
 */
public interface SavedStateOwner extends w_2 {
  SavedStateRegistry getSavedStateRegistry();
}
