package com.server.auditor.ssh.client.models.properties;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Terminal settings every connection has. A null (or empty) value is unset: the group's value
 * shows through (see the getMerged* getters and the properties loaders).
 */
public abstract class ConnectionProperties implements Serializable {

    protected String colorScheme;
    protected Integer fontSize;
    protected String charset;

    protected ConnectionProperties() {
    }

    protected ConnectionProperties(ConnectionProperties other) {
        colorScheme = other.colorScheme;
        fontSize = other.fontSize;
        charset = other.charset;
    }

    /** The same kind of settings as merged along the given group's chain. */
    protected abstract ConnectionProperties loadForGroup(long groupId);

    /** Fills each unset value from the given (group) settings. */
    public void mergeWith(ConnectionProperties parent) {
        if (TextUtils.isEmpty(colorScheme)) colorScheme = parent.colorScheme;
        if (fontSize == null) fontSize = parent.fontSize;
        if (TextUtils.isEmpty(charset)) charset = parent.charset;
    }

    public String getMergedCharset(long groupId) {
        return loadForGroup(groupId).getCharset();
    }

    public String getMergedColorScheme(long groupId) {
        return loadForGroup(groupId).getColorScheme();
    }

    public Integer getMergedFontSize(long groupId) {
        return loadForGroup(groupId).getFontSize();
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
