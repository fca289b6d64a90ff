package com.sylato.util;

import android.content.Context;

import cn.sylato.soliom.R;

public class SourceUtil {
    /**
     * Returns the localized "picture not supported" string.
     */
    public static String getPictureNosupportStringSource(Context context){
        // Looked up on each call using the context's current locale; context must not be null.
        return context.getString(R.string.picture_nosupport);
    }
}
