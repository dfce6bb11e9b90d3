/*
 * Package-private class with no members.
 */
package com.server.auditor.ssh.client.crypto;

class Placeholder {
}
