// Stand-in for the Google Play services class com.google.android.gms.common.api.Api (not the real
// SDK), written from the project's calls: only the type, naming an API and its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
