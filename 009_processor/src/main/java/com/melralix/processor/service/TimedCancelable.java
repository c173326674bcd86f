/*
 * Runnable task that can be cancelled or told of a timeout through its TaskHandle.
 */
package com.melralix.processor.service;

public interface TimedCancelable extends Runnable {

    void cancel();

    void timeout(TaskHandle taskHandle);

}
