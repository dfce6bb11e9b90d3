package com.server.auditor.ssh.client.widget.editors;

import java.util.HashMap;

/**
 * Supplies the Type that parseVariables passes to gson.a.
 */
final class StringMapTypeToken extends c.e.c.c.a_2<HashMap<String, String>> {
    StringMapTypeToken() {
    }
}
