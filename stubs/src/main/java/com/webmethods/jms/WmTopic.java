/*
 * Stand-in for the message broker's JMS provider: a topic destination.
 */
package com.webmethods.jms;

public class WmTopic extends DestinationBase {

    private static final long serialVersionUID = 1L;

    WmTopic(String name) {
        super(name);
    }
}
