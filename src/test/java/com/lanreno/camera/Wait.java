/*
 * Polls a condition every 20 ms on the test thread until it holds, and fails the test through
 * assertTrue once ten seconds have passed; an exception thrown by the condition propagates to the
 * test.
 */
package com.lanreno.camera;

import static org.junit.Assert.assertTrue;

/** Waits up to ten seconds for something a camera thread does. */
public class Wait {
    public interface Condition {
        boolean met() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
