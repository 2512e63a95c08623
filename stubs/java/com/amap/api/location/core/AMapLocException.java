// Stand-in for the AMap location SDK: a location error (error code 0 = none).
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private static final long serialVersionUID = 1L;

    public AMapLocException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return getMessage() == null || getMessage().isEmpty() ? 0 : 1;
    }
}
