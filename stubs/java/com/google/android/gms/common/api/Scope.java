// Stand-in for Google Play services' Scope: an OAuth scope, which nothing here checks.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) { }
}
