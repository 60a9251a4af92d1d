/*
 * Stand-in for the message broker's JMS provider: a JNDI context on one naming space. It supports
 * lookup, rebind, unbind and list of the space's flat names, getEnvironment, getNameInNamespace
 * and close; other operations throw OperationNotSupportedException. A closed context refuses
 * further use, while its naming space stays.
 */
package com.webmethods.jms.naming;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

class NamingContext implements Context {

    private final NamingSpace space;
    private final String nameInNamespace;
    private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();
    private volatile boolean closed;

    NamingContext(NamingSpace space, String nameInNamespace, Hashtable<?, ?> environment) {
        this.space = space;
        this.nameInNamespace = nameInNamespace;
        if (environment != null) {
            this.environment.putAll(environment);
        }
    }

    @Override
    public Object lookup(String name) throws NamingException {
        checkOpen();
        if (name.isEmpty()) {
            return new NamingContext(space, nameInNamespace, environment);
        }
        return space.lookup(name);
    }

    @Override
    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    @Override
    public void rebind(String name, Object obj) throws NamingException {
        checkOpen();
        space.rebind(checkName(name), obj);
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    @Override
    public void unbind(String name) throws NamingException {
        checkOpen();
        space.unbind(checkName(name));
    }

    @Override
    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    /** Lists the whole space for the empty name; the space has no subcontexts. */
    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        checkOpen();
        if (!name.isEmpty()) {
            if (space.isBound(name)) {
                throw new NotContextException(name + " is not a context");
            }
            throw new NameNotFoundException(name + " is not bound");
        }
        return new ListEnumeration<NameClassPair>(space.list().iterator());
    }

    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        return list(name.toString());
    }

    @Override
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        checkOpen();
        return new Hashtable<Object, Object>(environment);
    }

    /** The context path of the provider URL, or "" when the URL names none. */
    @Override
    public String getNameInNamespace() throws NamingException {
        checkOpen();
        return nameInNamespace;
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() throws NamingException {
        if (closed) {
            throw new NamingException("The naming context is closed");
        }
    }

    private static String checkName(String name) throws InvalidNameException {
        if (name.isEmpty()) {
            throw new InvalidNameException("An empty name cannot be bound or unbound");
        }
        return name;
    }

    /**
     * From here on, bind, rename, listBindings, createSubcontext, destroySubcontext, lookupLink,
     * getNameParser and composeName only throw OperationNotSupportedException in this stub, while
     * javax.naming.Context defines each as an operation that a context carries out; here bindings
     * change only through rebind and unbind.
     */
    @Override
    public void bind(Name name, Object obj) throws NamingException {
        throw new OperationNotSupportedException("bind");
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException("bind");
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException {
        throw new OperationNotSupportedException("rename");
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException("rename");
    }

    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        throw new OperationNotSupportedException("listBindings");
    }

    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException("listBindings");
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    @Override
    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("createSubcontext");
    }

    @Override
    public Context createSubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("createSubcontext");
    }

    @Override
    public Object lookupLink(Name name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink");
    }

    @Override
    public Object lookupLink(String name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink");
    }

    @Override
    public NameParser getNameParser(Name name) throws NamingException {
        throw new OperationNotSupportedException("getNameParser");
    }

    @Override
    public NameParser getNameParser(String name) throws NamingException {
        throw new OperationNotSupportedException("getNameParser");
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
        throw new OperationNotSupportedException("composeName");
    }

    @Override
    public String composeName(String name, String prefix) throws NamingException {
        throw new OperationNotSupportedException("composeName");
    }

    /**
     * The environment is fixed when the context is created in this stub: addToEnvironment and
     * removeFromEnvironment throw, where javax.naming.Context has them add, replace or remove a
     * property of the context's environment.
     */
    @Override
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        throw new OperationNotSupportedException("addToEnvironment");
    }

    @Override
    public Object removeFromEnvironment(String propName) throws NamingException {
        throw new OperationNotSupportedException("removeFromEnvironment");
    }

    /** A naming enumeration over a snapshot list. */
    private static final class ListEnumeration<T> implements NamingEnumeration<T> {

        private final Iterator<T> iterator;

        ListEnumeration(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasMore() {
            return iterator.hasNext();
        }

        @Override
        public T next() {
            return nextElement();
        }

        @Override
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }

        @Override
        public T nextElement() {
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            return iterator.next();
        }

        @Override
        public void close() {
        }
    }
}
