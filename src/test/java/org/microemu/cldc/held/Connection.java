/*
 * Holds every open of a "held:" URL until a test counts down the shared latch, then opens the
 * matching socket URL; with a count of one, opens after the release pass at once.
 */
package org.microemu.cldc.held;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;

import javax.microedition.io.Connector;

import org.microemu.cldc.ClosedConnection;

/**
 * Test helper: MicroEmulator opens "held:" URLs through this class. "held://host:port" opens the
 * socket "socket://host:port" once the test lets it, so a test can act while the link opens.
 */
public final class Connection implements ClosedConnection {

    public static final CountDownLatch release = new CountDownLatch(1);

    public javax.microedition.io.Connection open(String name) throws IOException {
        try {
            release.await();
        } catch (InterruptedException e) {
            // An interrupted wait is reported as InterruptedIOException, an IOException that open
            // may throw.
            throw new InterruptedIOException();
        }
        return Connector.open("socket" + name.substring("held".length()));
    }
}
