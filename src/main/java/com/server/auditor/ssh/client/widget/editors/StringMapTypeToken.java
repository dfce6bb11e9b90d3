/*
 * Captures the HashMap<String, String> type so Gson can parse JSON objects into it.
 */
package com.server.auditor.ssh.client.widget.editors;

import java.util.HashMap;

final class StringMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, String>> {
    StringMapTypeToken() {
    }
}
