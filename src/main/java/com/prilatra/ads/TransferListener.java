package com.prilatra.ads;

/**
 * Declares no methods; HttpRequest holds an instance in its listener field.
 */
public interface TransferListener {
}
