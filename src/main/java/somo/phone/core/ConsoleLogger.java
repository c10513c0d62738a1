package somo.phone.core;

import unnamed.LogSink;

/**
 * Log sink that outputs to the system console.
 */
final class ConsoleLogger implements LogSink {

    /**
     * The midlet argument is ignored; output always goes to System.out.
     */
    ConsoleLogger(VeloComputerMidlet midlet) {
    }

    public final void log(String s) {
        System.out.println(s);
    }
}
