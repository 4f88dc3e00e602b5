package menu;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

/**
 * A Menu that hands every call to the wrapped support menu (AppCompat's MenuWrapperICS), and wraps
 * the support menu items that it gives back.
 */
public class MenuWrapper extends MenuWrapperICS {
    public final Context context;

    public MenuWrapper(Context context, SupportMenu menu) {
        super(context, menu);
        this.context = context;
    }

    /**
     * Only SupportMenuItem instances are wrapped. Any other item, null included, comes back as it
     * was given.
     */
    public final MenuItem wrapMenuItem(MenuItem item) {
        return item instanceof SupportMenuItem ? new MenuItemWrapperICS(context, (SupportMenuItem) item) : item;
    }
}
