/*
 * Stand-in for the message broker's JMS provider: creates topic and queue destinations by name.
 */
package com.webmethods.jms;

import javax.jms.JMSException;

public final class WmJMSFactory {

    private WmJMSFactory() {
    }

    public static WmTopic getTopic(String name) throws JMSException {
        return new WmTopic(checkName(name));
    }

    public static WmQueue getQueue(String name) throws JMSException {
        return new WmQueue(checkName(name));
    }

    private static String checkName(String name) throws JMSException {
        if (name == null || name.trim().isEmpty()) {
            throw new JMSException("A destination needs a name");
        }
        return name;
    }
}
