package com.melsatra.insta360.export.services;

/**
 * A running export job as the export queue keeps it.
 */
interface ITask {
    boolean isRunning();

    void cancel();
}
