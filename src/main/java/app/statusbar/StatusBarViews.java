package app.statusbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The coloured view laid over the status bar where the system paints none (before Android 5):
 * found on the window's decor view, or added to it.
 */
public final class StatusBarViews {
    public View topView;
    public View bottomView;
    public boolean hasTop;
    public boolean hasBottom;

    public StatusBarViews(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        topView = decor.findViewWithTag("status_bar_view");
        if (topView == null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            topView = new View(activity);
            topView.setTag("status_bar_view");
            decor.addView(topView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        hasTop = true;
        hasBottom = false;
    }
}
