package com.server.auditor.ssh.client.models;

/** The operating system a saved host runs, as stored with it ("linux", "windows", ...). */
public enum OsModelType {
    unknown, linux, windows, macos, local;

    /** The stored name's type; a missing or unknown name gives unknown. */
    public static OsModelType fromName(String name) {
        for (OsModelType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return unknown;
    }
}
