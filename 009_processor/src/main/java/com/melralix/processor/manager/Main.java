package com.melralix.processor.manager;

/**
 * Starts the processor. The argument is the folder holding applicationContext.xml,
 * config.properties and the log4j file; without it they are looked up in the current directory.
 */
public class Main {
    public static void main(String[] args) {
        Context.getInstance().setRootPath(args.length > 0 ? args[0] : "");
        Context.getInstance().start();
    }
}
