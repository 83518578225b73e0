package com.belritra.base.system;

import android.content.Context;

public class SbResourceUtils {

    /**
     * The id of the app's resource with this name and type, or 0 when it has none.
     */
    public static int getResIdentifier(Context context, String name, String type) {
        // Looks only in this app's package, not in platform resources.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
