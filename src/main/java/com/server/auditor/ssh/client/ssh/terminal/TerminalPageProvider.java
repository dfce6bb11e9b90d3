package com.server.auditor.ssh.client.ssh.terminal;

/** The terminal pages by tab position. */
public interface TerminalPageProvider {

    TerminalPage getPage(int position);

    String getPageTitle(int position);
}
