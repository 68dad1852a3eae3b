/*
 * Reads the screen size in pixels from the display metrics, and captures the activity's window
 * into a bitmap without the status bar strip.
 */
package zalvotia.net.cn.iMultimeter.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible area starts below the status bar, so the bitmap is that
        // much shorter; a 1920-pixel-high decor view with a 63-pixel bar gives 1857 rows.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() - frame.top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas up by frame.top puts the decor view's row frame.top at bitmap row 0,
        // so the status bar falls outside the bitmap.
        canvas.translate(0, -frame.top);
        view.draw(canvas);
        return bitmap;
    }
}
