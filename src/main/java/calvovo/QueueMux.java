package calvovo;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class QueueMux {
    private Queue[] queues;
    private int current = 0;
    
    public QueueMux (Queue[] queues) {
        this.queues = queues;
    }
    
    public Queue[] getQueues () { return this.queues; }
    
    public void setActiveQueue (int i) {
        // Takes this mux's monitor first, so a concurrent call waits before it reads current,
        // then the old active queue's monitor, the one that remove() waits on through
        // waitOnEmpty. That makes notifyAll on it legal. It wakes blocked removers so they re-read
        // current and move to the new queue.
        synchronized(this) {
            synchronized(this.queues[this.current]) { // Keep others from removing messages
                int previous = this.current;
                this.current = i;
                this.queues[previous].notifyAll();
            }
        }
    }
    
    /**
     * Not synchronized. The active queue is re-read on every pass. A NoSuchElementException means
     * another remover emptied the queue first, so we retry. A null element also counts as a miss
     * and is never returned.
     */
    public Object remove () {
        Object msg = null;
        // remove from current queue until successful
        while (msg == null) {
            this.queues[this.current].waitOnEmpty();
            try {
               msg = this.queues[this.current].removeNB();
            } catch (NoSuchElementException nsee) {
                msg = null;
            }
        }
        return msg;
    }
    
    public void add (Object obj) {
        this.queues[this.current].add(obj);
    }
    
    public void waitUntilEmpty () {
        this.queues[this.current].waitUntilEmpty();
    }
    
    public Enumeration elements () { return this.queues[this.current].elements(); }
    
    public boolean isEmpty () { return this.queues[this.current].isEmpty(); }
    
    public int size () { return this.queues[this.current].size(); }
    
    public int getCurrentActiveQueue () { return this.current; }
}
