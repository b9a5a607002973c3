package kd.bos.logging;

import java.util.Arrays;

/** Stand-in for the platform's log: prints to stderr. */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        System.err.println(name + " " + message + " " + Arrays.toString(args));
    }

    public void error(Throwable error) {
        System.err.println(name + " " + error);
    }
}
