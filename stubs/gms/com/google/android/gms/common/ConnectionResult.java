// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult (not
// the real SDK), written from the project's calls. The stand-in client never fails to connect, so
// nothing creates one.
package com.google.android.gms.common;

public final class ConnectionResult {
}
