/*
 * Tests QueueMux, which wraps an array of Queue objects and sends add and remove to one active
 * queue chosen with setActiveQueue. The first test expects a remover already blocked on the old
 * active queue to follow a switch, so that a later add to the old queue does not wake it. The
 * second test runs many concurrent switches, and it passes only if they all finish within the
 * timeout.
 */
package calvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class QueueMuxTest {

    @Test
    @Timeout(10)
    void aBlockedRemoverMovesToTheNewActiveQueue() throws Exception {
        Queue[] queues = { new Queue(), new Queue() };
        QueueMux mux = new QueueMux(queues);
        CompletableFuture<Object> removed = CompletableFuture.supplyAsync(mux::remove);
        // The pause lets the async remover block inside remove before the switch happens. Without
        // it the switch could come first, and the test would not cover a waiting remover.
        Thread.sleep(300);
        mux.setActiveQueue(1);
        Thread.sleep(300);
        // Queue 0 is no longer active, so this add must not wake the remover. That is checked
        // after a further pause.
        queues[0].add("old");
        Thread.sleep(300);
        assertTrue(!removed.isDone());
        queues[1].add("new");
        assertEquals("new", removed.get(5, TimeUnit.SECONDS));

        // The add goes to queue 1, so queue 1 holds one element while queue 0 still holds "old".
        mux.add("x");
        assertEquals(1, mux.getCurrentActiveQueue());
        assertEquals(1, queues[1].size());
        assertEquals("x", mux.remove());
        assertEquals("old", queues[0].removeNB());
    }

    @Test
    @Timeout(20)
    void concurrentSwitchesEachNotifyAQueueTheyHold() throws Exception {
        QueueMux mux = new QueueMux(new Queue[] { new Queue(), new Queue() });
        ExecutorService setters = Executors.newFixedThreadPool(4);
        CompletableFuture<?>[] runs = new CompletableFuture<?>[4];
        for (int t = 0; t < runs.length; t++) {
            int to = t % 2;
            // Two tasks switch to queue 0 and two switch to queue 1, 200000 times each. With no
            // assertions, a deadlock between the switches shows up only as the 20 second timeout.
            runs[t] = CompletableFuture.runAsync(() -> {
                for (int n = 0; n < 200000; n++) {
                    mux.setActiveQueue(to);
                }
            }, setters);
        }
        CompletableFuture.allOf(runs).get();
        setters.shutdown();
    }
}
