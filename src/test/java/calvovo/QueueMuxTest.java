package calvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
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
        Thread.sleep(300);
        mux.setActiveQueue(1);
        Thread.sleep(300);
        queues[0].add("old");
        Thread.sleep(300);
        assertTrue(!removed.isDone());
        queues[1].add("new");
        assertEquals("new", removed.get(5, TimeUnit.SECONDS));

        mux.add("x");
        assertEquals(1, mux.getCurrentActiveQueue());
        assertEquals(1, queues[1].size());
        assertEquals("x", mux.remove());
        assertEquals("old", queues[0].removeNB());
    }
}
