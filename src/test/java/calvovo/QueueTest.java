/*
 * Tests the blocking Queue: remove waits until an element is added, and elements leave in the
 * order they were added. removeElement takes out a given element, removeNB throws
 * NoSuchElementException on an empty queue, and waitUntilEmpty blocks until the last element has
 * gone.
 */
package calvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.NoSuchElementException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class QueueTest {

    @Test
    @Timeout(10)
    void removeWaitsForAnAddAndKeepsTheOrder() throws Exception {
        Queue q = new Queue();
        CompletableFuture<Object> removed = CompletableFuture.supplyAsync(q::remove);
        // The pause lets remove start waiting on the empty queue before the first add.
        Thread.sleep(300);
        assertTrue(!removed.isDone());
        q.add("a");
        assertEquals("a", removed.get(5, TimeUnit.SECONDS));

        q.add("b");
        q.add("c");
        q.add("d");
        assertEquals("b", q.remove());
        // "b" has been removed and "c" is taken out by value, so "d" is the only element left and
        // the second removeNB finds the queue empty.
        q.removeElement("c");
        assertEquals("d", q.removeNB());
        assertThrows(NoSuchElementException.class, q::removeNB);
    }

    @Test
    @Timeout(10)
    void waitUntilEmptyReturnsOnceTheLastElementIsRemoved() throws Exception {
        Queue q = new Queue();
        q.add("a");
        q.add("b");
        CompletableFuture<Void> emptied = CompletableFuture.runAsync(q::waitUntilEmpty);
        Thread.sleep(300);
        q.remove();
        // With one of two elements removed, the waiter must still be blocked.
        Thread.sleep(300);
        assertTrue(!emptied.isDone());
        q.remove();
        emptied.get(5, TimeUnit.SECONDS);
        assertTrue(q.isEmpty());
    }
}
