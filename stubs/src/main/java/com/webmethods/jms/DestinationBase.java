/*
 * Stand-in for the message broker's JMS provider: the state shared by topics and queues. It is
 * serializable, so a naming context can store copies of it.
 */
package com.webmethods.jms;

import java.io.Serializable;

abstract class DestinationBase implements WmDestination, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private boolean sharedState;
    private int sharedStateOrdering;

    DestinationBase(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean getSharedState() {
        return sharedState;
    }

    @Override
    public void setSharedState(boolean sharedState) {
        this.sharedState = sharedState;
    }

    @Override
    public int getSharedStateOrdering() {
        return sharedStateOrdering;
    }

    @Override
    public void setSharedStateOrdering(int sharedStateOrdering) {
        this.sharedStateOrdering = sharedStateOrdering;
    }

    /** No caller turns priority ordering on, so every destination reports it off. */
    @Override
    public boolean getPriorityOrdering() {
        return false;
    }
}
