/*
 * Tests QueueWaiter over three queues: waitOnElement blocks while all of them are empty and
 * returns the index of a queue that holds an element, and remove(i) takes from queue i.
 */
package calvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class QueueWaiterTest {

    @Test
    @Timeout(10)
    void waitOnElementReturnsTheLowestNonEmptyQueue() throws Exception {
        QueueWaiter waiter = new QueueWaiter(new Queue[] { new Queue(), new Queue(), new Queue() });
        CompletableFuture<Integer> index = CompletableFuture.supplyAsync(waiter::waitOnElement);
        Thread.sleep(300);
        assertTrue(!index.isDone());
        waiter.add("c", 2);
        assertEquals(2, index.get(5, TimeUnit.SECONDS));

        // Queues 1 and 2 now both hold an element, and waitOnElement is expected to answer 1, the
        // lower index.
        waiter.add("b", 1);
        assertEquals(1, waiter.waitOnElement());
        assertEquals("b", waiter.remove(1));
        assertEquals("c", waiter.remove(2));
        assertTrue(waiter.areAllEmpty());
    }
}
