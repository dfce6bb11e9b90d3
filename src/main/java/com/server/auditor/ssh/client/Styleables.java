package com.server.auditor.ssh.client;

/**
 * The attribute sets that custom views read by index (the role of R.styleable).
 */
public final class Styleables {
    /** ChoosePlansViewPager: [0] maximum page width, [1] maximum page height, [2] child matching the width. */
    public static final int[] ChoosePlansViewPager = {
            R.attr.maxPageWidth, R.attr.maxPageHeight, R.attr.matchWidthChild
    };

    private Styleables() {
    }
}
