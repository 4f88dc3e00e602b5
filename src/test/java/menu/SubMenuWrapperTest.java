package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.core.internal.view.SupportSubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubMenuWrapperTest {
    @Test
    public void callsReachTheWrappedSubMenuAndItsItemComesBackWrapped() {
        Context context = RuntimeEnvironment.getApplication();
        MenuItem item = new MenuBuilder(context).add("share");
        List<String> calls = new ArrayList<>();
        // The proxy records each call with its first argument and answers only getItem and size.
        // Every other method returns null.
        SupportSubMenu wrapped = (SupportSubMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SupportSubMenu.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return method.getName().equals("getItem") ? item : method.getName().equals("size") ? 4 : null;
                });
        SubMenuWrapper subMenu = new SubMenuWrapper(context, wrapped);

        // The proxy's setHeaderTitle returns null, so this checks that the wrapper returns itself
        // for chaining.
        assertSame(subMenu, subMenu.setHeaderTitle("Title"));
        subMenu.setIcon(7);
        subMenu.clearHeader();
        assertEquals(4, subMenu.size());
        // getItem takes no arguments, and the proxy gets null args for it, so it is logged bare as
        // "getItem".
        MenuItem wrappedItem = subMenu.getItem();
        assertTrue(wrappedItem instanceof MenuItemWrapperICS);
        assertEquals("share", wrappedItem.getTitle().toString());
        // The calls must reach the wrapped sub-menu once each, in the order they were made.
        assertEquals(List.of("setHeaderTitle:Title", "setIcon:7", "clearHeader", "size", "getItem"), calls);
    }
}
