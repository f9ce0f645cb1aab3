/*
 * Checks that ExceptionMapping.parseException turns the internal NorneRaException into the public
 * NorneRaAPIException, keeping the same message text and the original exception as its cause.
 */
package com.nornera.android.exception.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.resources.exception.NorneRaException;

import org.junit.Test;

public class ExceptionMappingTest {

    @Test
    public void thePublicExceptionKeepsTheMessageAndTheCause() {
        NorneRaException internal = new NorneRaException("You must register your application for maps");

        NorneRaAPIException mapped = ExceptionMapping.parseException(internal);

        assertEquals("You must register your application for maps", mapped.getMessage());
        assertSame(internal, mapped.getCause());
    }
}
