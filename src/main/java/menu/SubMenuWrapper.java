/*
 * Adapts a SupportSubMenu to the platform SubMenu interface. Each SubMenu call is forwarded to the
 * wrapped support submenu. Menu behaviour comes from MenuWrapper, which receives the same object
 * through the super call.
 */
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportSubMenu;

public final class SubMenuWrapper extends MenuWrapper implements SubMenu {

    /**
     * Holds the same object given to MenuWrapper, typed as SupportSubMenu so the submenu-only
     * calls can reach it without a cast.
     */
    public final SupportSubMenu wrappedSubMenu;

    public SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
        this.wrappedSubMenu = subMenu;
    }

    @Override // android.view.SubMenu
    public final MenuItem getItem() {
        // The support submenu's own item is passed through wrapMenuItem, so callers get the
        // MenuWrapper-side item object and not the raw support item.
        return wrapMenuItem(this.wrappedSubMenu.getItem());
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderIcon(int iconRes) {
        this.wrappedSubMenu.setHeaderIcon(iconRes);
        // Returning this instead of the wrapped submenu's return value keeps chained calls on the
        // wrapper, so later calls still go through its forwarding.
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderTitle(int titleRes) {
        this.wrappedSubMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setIcon(int iconRes) {
        this.wrappedSubMenu.setIcon(iconRes);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderIcon(Drawable drawable) {
        this.wrappedSubMenu.setHeaderIcon(drawable);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderTitle(CharSequence charSequence) {
        this.wrappedSubMenu.setHeaderTitle(charSequence);
        return this;
    }

    @Override // android.view.SubMenu
    public final SubMenu setIcon(Drawable drawable) {
        this.wrappedSubMenu.setIcon(drawable);
        return this;
    }

    @Override // android.view.SubMenu
    public final void clearHeader() {
        // Unlike the setters, this returns nothing, so no chaining value has to be kept.
        this.wrappedSubMenu.clearHeader();
    }

    @Override // android.view.SubMenu
    public final SubMenu setHeaderView(View view) {
        this.wrappedSubMenu.setHeaderView(view);
        return this;
    }
}
