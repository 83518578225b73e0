/*
 * Paints a numeric badge onto a menu item's icon by stacking a drawn bitmap over the icon in a
 * LayerDrawable.
 */
package drarelor.com.calgarycab.Notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

public class NotificationCountSetClass {

    /**
     * Shows the count as a red badge over the top right corner of the item's icon.
     */
    public static void setBadgeCount(Context context, MenuItem item, int count) {
        Drawable icon = item.getIcon();
        // Taking layer 0 of an already badged icon keeps badges from stacking: each call rebuilds
        // from the plain icon.
        if (icon instanceof LayerDrawable) {
            icon = ((LayerDrawable) icon).getDrawable(0);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // A 24 dp square. At density 2 that is 48 px, with radius 12, a circle centred at (36,
        // 12), and 16.8 px text with its baseline at 18.
        int size = Math.round(24 * density);
        Bitmap badge = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        float radius = size / 4f;
        canvas.drawCircle(size - radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), size - radius, radius * 1.5f, paint);

        // The badge is the top layer and is drawn within the same bounds as the icon.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, new BitmapDrawable(context.getResources(), badge)});
        item.setIcon(layers);
    }
}
