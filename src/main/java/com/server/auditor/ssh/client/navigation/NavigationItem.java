/*
 * Immutable description of one navigation entry. It holds a title string and title resource,
 * summary and icon resources, a menu id, position and order, request and result codes, an enabled
 * flag, a target Class and a no-argument Kotlin action. Every field is set once in the constructor
 * and read only through getters.
 */
package com.server.auditor.ssh.client.navigation;

public class NavigationItem {
    /**
     * A raw Function0 that getAction returns without invoking it.
     */
    private kotlin.jvm.functions.Function0 action;
    private boolean enabled;
    private int iconRes;
    private int menuId;
    private int order;
    private int position;
    private int requestCode;
    private int resultCode;
    private int summaryRes;
    private Class targetClass;
    private String title;
    private int titleRes;

    /**
     * Parameter order differs from field order: requestCode and resultCode come after iconRes and
     * before enabled. Positional callers must follow this signature, and no argument is checked.
     */
    public NavigationItem(String title, int menuId, int position, int titleRes, int summaryRes, int order, int iconRes, int requestCode, int resultCode, boolean enabled, Class activityClass, kotlin.jvm.functions.Function0 action) {
        this.title = title;
        this.menuId = menuId;
        this.position = position;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.order = order;
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.targetClass = activityClass;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.action = action;
    }

    public int getTitleRes() {
        return this.titleRes;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public Class getTargetClass() {
        return this.targetClass;
    }

    public kotlin.jvm.functions.Function0 getAction() {
        return this.action;
    }

    public int getMenuId() {
        return this.menuId;
    }

    public int getSummaryRes() {
        return this.summaryRes;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPosition() {
        return this.position;
    }

    public int getOrder() {
        return this.order;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
