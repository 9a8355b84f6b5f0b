/*
 * Holds one reference in a volatile field, so a value set on one thread is seen by reads on
 * others; each get and set is atomic, but a read-then-set pair is not.
 */
package com.fm.libcore4all.core;

/**
 * A mutable holder of one object. Lambdas capture the holder (which stays the same instance) and
 * read or replace the object inside it; callers also synchronize on the holder.
 */
public class Model<T> {
    private volatile T object;

    public Model(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
