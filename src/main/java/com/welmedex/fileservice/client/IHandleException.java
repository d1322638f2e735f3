package com.welmedex.fileservice.client;

/**
 * Receives the stack trace of a failed ClientFileService call. The caller implements it.
 */
public interface IHandleException {
    void Exeption(String stackTrace);
}
