package location;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.function.Predicate;

/** Finds the windows and components that the tests drive. */
public class SwingLookup {

    /** Waits for a showing window with this title. */
    public static Window window(String title) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
    }

    /** The first component of this type in c, at any depth, that matches. */
    public static <T extends Component> T component(Container c, Class<T> type, Predicate<T> match) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && match.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = component((Container) child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
