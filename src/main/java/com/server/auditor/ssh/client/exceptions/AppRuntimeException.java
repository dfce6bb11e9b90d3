/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.server.auditor.ssh.client.exceptions;

public final class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(String str) {
        super(str);
    }

}
