/*
 * Switches status bar icons between dark and light and sets the status bar colour, using vendor
 * window flags found by reflection alongside the platform API. The vendor methods return a boolean
 * so callers can tell whether the device supports them. applyStatusBarStyle picks one path by a
 * numeric style type. setStatusBarColor uses the platform call from API 21 and otherwise colours
 * views from StatusBarViews.
 */
package app.device;

import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.statusbar.StatusBarViews;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarHelper {

    /**
     * 设置状态栏黑色字体图标，
     * 先用 MIUI 的方式设置，再用 6.0 以上系统的 API 设置
     *
     * @param activity   需要设置的 activity
     * @param dark 改变状态栏的字体颜色，true为黑色字体，false为白色字体
     * @return boolean 成功返回true，MIUI 方式失败返回false
     */
    public static boolean setMiuiDarkIcon(Activity activity, boolean dark) {
        boolean result = false;

        // MIUI 方式：通过反射设置 ExtraFlags
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                @SuppressLint("PrivateApi")
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The flag value is read from a static field of a window class that only some
                // vendor builds ship; elsewhere Class.forName throws and the method ends.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // Both calls pass the flag as the mask: the first also passes it as the value
                    // to set the bit, and the second passes 0 to clear it.
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                // A failed reflection step returns false at once, so the API 23 system step is
                // never tried on such devices.
                return false;
            }

            // 系统API方式，两种方式都要设置
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                    if (dark){
                        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is 0x2000, and ORing it in leaves other
                        // flags alone: 0x0500 becomes 0x2500. The call is skipped only when the
                        // visibility is exactly that flag.
                        if (systemUiVisibility!=SYSTEM_UI_FLAG_LIGHT_STATUS_BAR){
                            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility|SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }else{
                        // Only the light status bar bit is cleared; other flags stay.
                        if ((systemUiVisibility & SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0){
                            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility^SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }
                    result=true;
                }
            } catch (Exception e) {

            }

        }
        return result;
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为 Flyme 用户
     *
     * @param win    需要设置的窗口
     * @param dark 是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     */
    public static boolean setMeizuDarkIcon(Window win, boolean dark) {
        boolean result = false;
        if (win != null) {
            try {
                // getAttributes returns the window's params; the changed field takes effect only
                // once setAttributes hands them back.
                WindowManager.LayoutParams lp = win.getAttributes();
                // Both fields are looked up on the platform LayoutParams class; where they don't
                // exist, getDeclaredField throws, the exception is swallowed and false is
                // returned, which is what lets the result act as a device check.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // For example, value 0x4 with a bit of 0x200 becomes 0x204 when dark; when
                    // clearing, a value without the bit stays unchanged.
                    value |= bit;
                } else if ((value & bit) != 0) {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                win.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    /**
     * 设置状态栏颜色
     * @param activity 目标 activity
     * @param color 状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // >= 21, 即5.0以上, 修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the bar colour is set directly, and nothing else in the method runs.
            activity.getWindow().setStatusBarColor(color);
        } else {
            // < 21, 需要虚拟栏加入状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //设置沉浸模式
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //设置状态栏颜色透明
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            }else {
                // Below API 21 the translucent status flag lets content extend under the status
                // bar, and the top and bottom views from StatusBarViews are then made visible and
                // painted with color.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // 正式设置沉浸
            StatusBarViews sbv = new StatusBarViews(activity);
            // Each view is touched only when its has flag is set, so a missing top or bottom view
            // is skipped.
            if (sbv.hasTop) {
                sbv.topView.setVisibility(View.VISIBLE);
            }
            if (sbv.hasBottom) {
                sbv.bottomView.setVisibility(View.VISIBLE);
            }
            if (sbv.hasTop) {
                sbv.topView.setBackgroundColor(color);
            }
            if (sbv.hasBottom) {
                sbv.bottomView.setBackgroundColor(color);
            }
        }
    }


    /**
     * Types 1 and 2 ask the vendor methods for light icons (dark false), type 3 clears the
     * platform light status bar bit, and any other value leaves the window untouched. The vendor
     * methods' return values are ignored.
     */
    public static void applyStatusBarStyle(Activity activity, int styleType) {
        if (styleType == 1) {
            StatusBarHelper.setMiuiDarkIcon(activity, false);
        } else if (styleType == 2) {
            StatusBarHelper.setMeizuDarkIcon(activity.getWindow(), false);
        } else if (styleType == 3) {

            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            // XOR runs only when the bit is set, so it always clears that bit: 0x2500 becomes
            // 0x0500.
            if ((systemUiVisibility & SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0){
                activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility^SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
