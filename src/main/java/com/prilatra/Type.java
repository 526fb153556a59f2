/*
 * Ad kinds whose getName gives the lower-case constant name, e.g. VIDEO gives "video".
 */
package com.prilatra;

public enum Type {
    INTERSITIAL,
    VIDEO;

    public final String getName() {
        return this.name().toLowerCase();
    }
}
