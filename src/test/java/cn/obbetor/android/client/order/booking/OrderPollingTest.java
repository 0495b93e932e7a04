/*
 * Feeds three orders in different server states into one OrderPollingManager and records each
 * listener call as a word plus the booking id, so the test can tell which call each state
 * produced. The stub server is started afresh for each test and stopped after the manager's polls
 * are cleared. Orders made with codes 101, 403 and 401 are expected to give waiting, cancelled and
 * timeout; the waiting one is then polled again on the timer and ends accepted.
 */
package cn.obbetor.android.client.order.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import stubserver.State;
import stubserver.StubServer;

/** Waiting for a driver: the polled matching state becomes waiting, accepted, cancelled or no driver. */
@RunWith(RobolectricTestRunner.class)
public class OrderPollingTest {
    /**
     * Assigned in setUp rather than here, because starting the server can throw.
     */
    private StubServer server;
    private final OrderPollingManager polling = new OrderPollingManager();
    /**
     * Each entry is the call's kind followed by a space and the booking id, e.g. "accepted " plus
     * the waiting order's id.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        polling.setListener(new OrderPollingManager.Listener() {
            @Override
            public void onOrderUpdated(String bookingId, OrderPollingResponse info) {
                events.add("waiting " + bookingId);
            }

            @Override
            public void onOrderCancelled(String bookingId, String orderNumber, String channel) {
                events.add("cancelled " + bookingId);
            }

            @Override
            public void onOrderAccepted(String bookingId, String orderNumber, String channel) {
                events.add("accepted " + bookingId);
            }

            @Override
            public void onOrderTimeout(String bookingId, String orderNumber, String channel) {
                events.add("timeout " + bookingId);
            }
        });
    }

    @After
    public void tearDown() {
        // The manager's polls are cleared before the server that answers them is stopped.
        polling.clearAll();
        server.stop();
    }

    @Test
    public void matchingStatesReachTheirListenerCalls() {
        State.User u = TestOrders.login(server, "13800000191");
        State.Order waiting = TestOrders.order(server, u, 101);
        State.Order cancelled = TestOrders.order(server, u, 403);
        State.Order noDriver = TestOrders.order(server, u, 401);
        for (State.Order o : List.of(waiting, cancelled, noDriver)) {
            polling.addPolling(o.bookingId, o.orderNumber, o.channel);
        }
        // Each order reports once on its first poll; they may arrive in any order, hence
        // containsAll rather than equals.
        AppFlow.await(() -> events.size() >= 3);
        assertTrue(events.toString(), events.containsAll(List.of("waiting " + waiting.bookingId,
                "cancelled " + cancelled.bookingId, "timeout " + noDriver.bookingId)));
        // The manager still counts all three booking ids after their first answers.
        assertEquals(3, polling.getPollingCount());

        // the waiting order is asked again on the timer; the server has a driver on it by then
        AppFlow.await(() -> events.contains("accepted " + waiting.bookingId));
        // The server moved the waiting order from 101 to 301 between polls.
        assertEquals(301, waiting.code);
        // Four events in all: the three first answers plus accepted, with no second waiting event
        // and nothing more for the cancelled or timed-out orders.
        assertEquals(4, events.size());
    }
}
