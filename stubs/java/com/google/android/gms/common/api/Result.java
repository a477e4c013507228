// Stand-in for Google Play services' Result: the type of a finished API call.
package com.google.android.gms.common.api;

public interface Result { }
