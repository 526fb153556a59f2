package com.prilatra.ads;

public final class StatusResult {
    public int code;
    public String message;
    public Object payload;

    public StatusResult(int code, String message, Object payload) {
        this.code = code;
        this.message = message;
        this.payload = payload;
    }
}
