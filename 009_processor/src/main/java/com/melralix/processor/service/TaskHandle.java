package com.melralix.processor.service;

/**
 * Handle of a timed task, passed to TimedCancelable.timeout.
 */
public class TaskHandle {
}
