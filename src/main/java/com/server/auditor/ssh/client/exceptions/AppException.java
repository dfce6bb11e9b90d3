/*
 * Checked exception that carries only a message, which callers must declare or catch.
 */
package com.server.auditor.ssh.client.exceptions;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

}
