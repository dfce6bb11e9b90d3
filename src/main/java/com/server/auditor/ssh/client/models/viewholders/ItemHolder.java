package com.server.auditor.ssh.client.models.viewholders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a card row (spinner_card_item), kept in the row's tag so they are looked up once.
 */
public class ItemHolder {
    public TextView headerText;
    public TextView footerText;
    public TextView additionalInfoText;
    public ImageView iconImage;
}
