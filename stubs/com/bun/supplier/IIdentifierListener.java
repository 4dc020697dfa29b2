/*
 * Stand-in for the MSA device-id SDK (not served by any registry here): a device that answers
 * with its own ids, made once a process.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
