/*
 * Holds an array of Queue objects addressed by index. Producers call add(obj, i), which appends to
 * queue i and wakes threads waiting on this object. A consumer calls waitOnElement to learn which
 * queue has work, then remove(i) to take that queue's head.
 */
package calvovo;

import java.util.Enumeration;

public class QueueWaiter {
    private Queue[] queues;
    
    public QueueWaiter (Queue[] queues) {
        this.queues = queues;
    }
    
    public Queue[] getQueues () { return this.queues; }
    
    public Object remove (int i) {
        this.queues[i].waitOnEmpty();
        return this.queues[i].removeNB();
    }
    
    public synchronized void add (Object obj, int i) {
        this.queues[i].add(obj);
        this.notifyAll();
    }
    
    /**
     * Returns the lowest index of a non-empty queue; if every queue is still empty when the wait
     * ends, the loop runs off the end and returns queues.length.
     */
    public synchronized int waitOnElement () {
        boolean found = false; int i = 0;
        try {
            // Wait on first message to arrive
            if (areAllEmpty()) { this.wait(); }
        } catch (InterruptedException ie) {}
        while (!found && i < this.queues.length) {
            // Find first non-empty queue
            if (this.isEmpty(i)) { i++; }
            else { // done
                found = true;
            }
        }
        return i;
    }
    
    /**
     * Counts leading empty queues and stops at the first non-empty one, so the count reaches the
     * array length only when all are empty; an empty array gives true.
     */
    public boolean areAllEmpty () {
        int result = 0;
        for (int i = 0; i < this.queues.length; ++i) {
            if (this.queues[i].isEmpty()) { result++; }
            else { break; }
        }
        return result == this.queues.length;
    }
    
    public void waitUntilEmpty (int i) {
        this.queues[i].waitUntilEmpty();
    }
    
    public Enumeration elements (int i) { return this.queues[i].elements(); }
    
    public boolean isEmpty (int i) { return this.queues[i].isEmpty(); }
    
    public int size (int i) { return this.queues[i].size(); }
}
