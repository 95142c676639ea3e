package calvovo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Queue implements Serializable {
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Data
    ///////////////////////////////////////////////////////////////////////////
    private Vector queue = new Vector(100); // Queue of messages
    private Object removalLock = new Object(); // Lock to signal when all elements are gone
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Removes and returns the object at the head of the queue
     */
    public synchronized Object remove () {
        // A loop rather than an if, because notifyAll wakes every waiting remover and only one of
        // them gets the element. The rest must wait again. Interrupts are swallowed, so this call
        // only returns with an element.
        while (this.queue.isEmpty()) {
            try {
                this.wait();
            } catch (InterruptedException ie) {}
        }
        Object msg = this.queue.firstElement();
		this.queue.removeElement(msg);
        if (this.isEmpty()) { // Signal when queue is empty
			// The lock order is this queue's monitor, then removalLock. waitUntilEmpty takes only
			// removalLock, so it never holds both the other way round.
			synchronized(this.removalLock) { this.removalLock.notifyAll(); }
        }
        return msg;
    }
    
    /**
     * Adds an object to the end of the queue
     */
    public synchronized void add (Object obj) {
        this.queue.addElement(obj);
        this.notifyAll();
    }
    
    /**
     * Removes and returns the object at the head of the queue -- Assumes
     * that the queue is not empty
     */
    public synchronized Object removeNB () {
        // Nothing is checked here: on an empty queue firstElement throws NoSuchElementException.
        // QueueMux relies on catching that.
        Object msg = this.queue.firstElement();
		this.queue.removeElement(msg);
        if (this.isEmpty()) { // Signal when queue is empty
			synchronized(this.removalLock) { this.removalLock.notifyAll(); }
        }
        return msg;
    }
    
    /** 
     * Waits until every element in the queue has been removed.
     */
    public void waitUntilEmpty () {
        // Holds only removalLock, not the queue's monitor. It waits for one "became empty" signal
        // and does not loop, so an interrupt or a refill before it wakes still returns.
        synchronized(this.removalLock) {
            if (!this.queue.isEmpty()) {
                try {
                    this.removalLock.wait();
                } catch (InterruptedException ie) {}
            }
        }
    }
	
	/** 
     * Waits while queue is empty.
     */
	public synchronized void waitOnEmpty() {
		// Waits for at most one wakeup, which may come from add or from QueueMux.setActiveQueue.
		// The queue can be empty again on return, so callers must handle that.
		if (this.queue.isEmpty()) {
			try {
				this.wait();
			} catch (InterruptedException ie) {}
		}
	}
    
    /**
     * Remove the given element from the queue
     */
    public synchronized void removeElement (Object o) {
        this.queue.removeElement(o);
        if (this.isEmpty()) { // Signal when queue is empty
			synchronized(this.removalLock) { this.removalLock.notifyAll(); }
        }
    }
    
    public Enumeration elements () { return this.queue.elements(); }
    
    public boolean isEmpty () { return this.queue.isEmpty(); }
    
    public int size () { return this.queue.size(); }

}
