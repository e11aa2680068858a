package com.sylalin.http;

/**
 * A task without arguments.
 */
public interface DispatchTask {
    void execute();
}
