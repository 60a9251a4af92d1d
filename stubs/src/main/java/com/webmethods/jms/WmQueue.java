/*
 * Stand-in for the message broker's JMS provider: a queue destination.
 */
package com.webmethods.jms;

public class WmQueue extends DestinationBase {

    private static final long serialVersionUID = 1L;

    WmQueue(String name) {
        super(name);
    }
}
