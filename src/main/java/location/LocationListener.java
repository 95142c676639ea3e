package location;

import java.util.EventListener;

/**
 * Callback for each LocationEvent a generator or the server distributes.
 */
public interface LocationListener extends EventListener {
    
    /**
     * A new location has been obtained
     * @param e The location event
     */
    public void locationChanged(LocationEvent e);
}
