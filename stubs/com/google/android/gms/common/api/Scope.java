package com.google.android.gms.common.api;

/*
 * Stand-in for the Google Play services class of this name, which no registry reachable here
 * serves as a jar. Only the members that the project calls.
 */
public final class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Scope && uri.equals(((Scope) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
