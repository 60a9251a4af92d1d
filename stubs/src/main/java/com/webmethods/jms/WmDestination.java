/*
 * Stand-in for the message broker's JMS provider: a destination with the provider's settings
 * (shared state, shared-state ordering, priority ordering).
 */
package com.webmethods.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

public interface WmDestination extends Destination {

    String getName() throws JMSException;

    boolean getSharedState() throws JMSException;

    void setSharedState(boolean sharedState);

    int getSharedStateOrdering() throws JMSException;

    void setSharedStateOrdering(int sharedStateOrdering);

    boolean getPriorityOrdering() throws JMSException;
}
