/*
 * Stand-in for the message broker's JMS provider: one in-memory naming space. Objects are stored
 * serialized, so every lookup returns a new copy, as from a remote naming service.
 */
package com.webmethods.jms.naming;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

class NamingSpace {

    private final Map<String, Entry> entries = new TreeMap<String, Entry>();

    synchronized Object lookup(String name) throws NamingException {
        Entry entry = entries.get(name);
        if (entry == null) {
            throw new NameNotFoundException(name + " is not bound");
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(entry.data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw namingException("Could not read the object bound to " + name, e);
        }
    }

    synchronized void rebind(String name, Object object) throws NamingException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw namingException("Could not store the object for " + name, e);
        }
        String className = object == null ? null : object.getClass().getName();
        entries.put(name, new Entry(className, bytes.toByteArray()));
    }

    /**
     * A name that is not bound throws NameNotFoundException here, whereas
     * javax.naming.Context.unbind is specified to succeed when the name is not bound.
     */
    synchronized void unbind(String name) throws NamingException {
        if (entries.remove(name) == null) {
            throw new NameNotFoundException(name + " is not bound");
        }
    }

    /** The bound names, in name order, with the class names of their objects. */
    synchronized List<NameClassPair> list() {
        List<NameClassPair> pairs = new ArrayList<NameClassPair>();
        for (Map.Entry<String, Entry> entry : entries.entrySet()) {
            pairs.add(new NameClassPair(entry.getKey(), entry.getValue().className));
        }
        return pairs;
    }

    synchronized boolean isBound(String name) {
        return entries.containsKey(name);
    }

    private static NamingException namingException(String message, Exception cause) {
        NamingException e = new NamingException(message + ": " + cause);
        e.setRootCause(cause);
        return e;
    }

    private static final class Entry {
        final String className;
        final byte[] data;

        Entry(String className, byte[] data) {
            this.className = className;
            this.data = data;
        }
    }
}
