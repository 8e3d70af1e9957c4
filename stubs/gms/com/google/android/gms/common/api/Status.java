// Stand-in for the Google Play services class com.google.android.gms.common.api.Status (not the real
// SDK), written from the project's calls.
package com.google.android.gms.common.api;

public final class Status {
    /** CommonStatusCodes.CANCELED, the only code isCanceled() reports true for. */
    private static final int CANCELED = 16;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isCanceled() {
        return statusCode == CANCELED;
    }
}
