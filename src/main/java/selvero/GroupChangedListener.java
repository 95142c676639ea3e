package selvero;

import java.util.EventListener;

/** Interface for objects wishing to be notified of changes in the group state.
  */
public interface GroupChangedListener extends EventListener {
    /**
     * Called on the firing thread, one listener after another, with no copy of the event.
     */
    public void groupChanged (GroupChangedEvent gce);
}
