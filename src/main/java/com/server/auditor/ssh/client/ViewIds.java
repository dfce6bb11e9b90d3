package com.server.auditor.ssh.client;

/**
 * The view ids that screens written with Kotlin synthetic view access look up by name.
 */
public final class ViewIds {
    public static final int add_data_to_team_account = R.id.add_data_to_team_account;
    public static final int delete_data_from_device = R.id.delete_data_from_device;
    public static final int dismiss_team_login = R.id.dismiss_team_login;
    public static final int local_properties_path_layout = R.id.local_properties_path_layout;
    public static final int local_properties_path_value = R.id.local_properties_path_value;
    public static final int mosh_command_layout = R.id.mosh_command_layout;
    public static final int mosh_command_value = R.id.mosh_command_value;
    public static final int host_address_layout = R.id.host_address_layout;
    public static final int host_address_value = R.id.host_address_value;
    public static final int protocol_name_layout = R.id.protocol_name_layout;
    public static final int protocol_name_value = R.id.protocol_name_value;
    public static final int port_layout = R.id.port_layout;
    public static final int port_value = R.id.port_value;
    public static final int username_layout = R.id.username_layout;
    public static final int username_value = R.id.username_value;
    public static final int password_layout = R.id.password_layout;
    public static final int password_mutated_value = R.id.password_mutated_value;
    public static final int proxy_layout = R.id.proxy_layout;
    public static final int proxy_value = R.id.proxy_value;

    public static final int bottom_sheet_container = R.id.bottom_sheet_container;
    public static final int view_pager = R.id.view_pager;
    public static final int bill_monthly_footer = R.id.bill_monthly_footer;
    public static final int bill_yearly_footer = R.id.bill_yearly_footer;
    public static final int premium_adv_price = R.id.premium_adv_price;
    public static final int premium_adv_price_minor = R.id.premium_adv_price_minor;
    public static final int currency_sign = R.id.currency_sign;

    public static final int managers_email_field = R.id.managers_email_field;
    public static final int we_ve_sent_instructions = R.id.we_ve_sent_instructions;
    public static final int close_button = R.id.close_button;
    public static final int return_to_termius_button = R.id.return_to_termius_button;

    private ViewIds() {
    }
}
