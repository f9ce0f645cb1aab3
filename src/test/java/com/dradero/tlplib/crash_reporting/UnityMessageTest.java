/*
 * Checks that each of the six message exception types keeps the text it was built with as its
 * getMessage.
 */
package com.dradero.tlplib.crash_reporting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnityMessageTest {

    @Test public void eachMessageTypeCarriesItsMessage() {
        Exception[] messages = {
                new UnityLog("boom"), new UnityWarning("boom"), new UnityError("boom"),
                new UnityAssert("boom"), new UnityException("boom"), new UnityUnknown("boom")
        };
        // The array is typed as Exception, so only the shared message contract is tested.
        for (Exception message : messages) {
            assertEquals("boom", message.getMessage());
        }
    }
}
