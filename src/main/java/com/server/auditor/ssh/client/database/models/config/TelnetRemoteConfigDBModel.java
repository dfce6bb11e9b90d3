/*
 * Holds one row of Telnet settings: port, color scheme, font size, charset and an identity id,
 * each nullable and stored in a column of the same meaning. convertToTelnetConfig turns the row
 * back into a TelnetProperties. When an identity id is set it also looks the identity up through
 * the app's identity adapter.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * The Telnet settings of a host or a group. Unset values stay null so the group's show through.
 */
public class TelnetRemoteConfigDBModel extends SyncableModel {

    private Integer port;
    private String colorScheme;
    private Integer fontSize;
    private String charset;
    private Long identityId;

    /**
     * The identity comes in as a separate id because this row stores only the id, not the identity
     * itself.
     */
    public TelnetRemoteConfigDBModel(TelnetProperties properties, Long identityId) {
        port = properties.getPort();
        colorScheme = properties.getColorScheme();
        fontSize = properties.getFontSize();
        charset = properties.getCharset();
        this.identityId = identityId;
    }

    /**
     * The null-keeping helpers read each column, so an unset port or font size stays null and does
     * not become 0.
     */
    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        port = getInt(cursor, "port");
        colorScheme = getString(cursor, "color_scheme");
        fontSize = getInt(cursor, "font_size");
        charset = getString(cursor, "charset");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Null fields are put as null, so the matching columns are written as SQL NULL.
        values.put("port", port);
        values.put("color_scheme", colorScheme);
        values.put("font_size", fontSize);
        values.put("charset", charset);
        values.put("identity_id", identityId);
        return values;
    }

    /** The settings with their identity (and key) read in. */
    public TelnetProperties convertToTelnetConfig() {
        // Unlike the SSH settings, the properties get no database id here; only the settings and
        // the identity are filled in.
        TelnetProperties properties = new TelnetProperties();
        properties.setPort(port);
        properties.setColorScheme(colorScheme);
        properties.setFontSize(fontSize);
        properties.setCharset(charset);
        // With no id, or when the lookup gives null, the identity stays unset.
        IdentityDBModel identity = identityId == null ? null
                : App.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
        if (identity != null) {
            properties.setIdentity(identity.convertToIdentity());
        }
        return properties;
    }

    public Long getIdentityId() {
        return identityId;
    }
}
