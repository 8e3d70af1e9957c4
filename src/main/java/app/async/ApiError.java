package app.async;

import api.NetworkException;

import network.NetworkError;

import words2.common.dto.ExceptionDto;
import words2.common.dto.ExceptionTypeDto;

/**
 * A failed request: the kind of failure, the exception, and the server's error body if it sent
 * one.
 */
public class ApiError {
    public final NetworkError type;
    public final NetworkException exception;
    public final ExceptionDto details;

    public ApiError(NetworkError type, NetworkException exception, ExceptionDto details) {
        this.type = type;
        this.exception = exception;
        this.details = details;
    }

    /** The server's error type, or null when there is no error body. */
    public ExceptionTypeDto getType() {
        return details == null ? null : details.getType();
    }

    @Override
    public String toString() {
        return type + (details == null ? "" : " " + details.getType() + " " + details.getData());
    }
}
