/*
 * Holds shared string and integer constants referenced by name.
 */
package com.dornedor.videoeditor.utils;

public class Constant {

    public static final String DESTINATION = "vEditor";

    public static final String TAG = "Alder";

    public static final int SELECT_PHOTO = 1;

    public static final int VIDEO_RECORDERED = 2;

    /**
     * Not final, so any code can reassign this value.
     */
    public static String VIDEO_PATH = "VideoPath";

}
