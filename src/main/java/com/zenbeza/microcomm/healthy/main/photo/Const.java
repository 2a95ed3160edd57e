/*
 * Holds shared constants for recording modes and folder names used for media storage, plus two
 * static path fields for video and image output.
 */
package com.zenbeza.microcomm.healthy.main.photo;

public class Const {
    public final static int RECORD_NULL = 0;
    public final static int RECORD_PICTURE = 1;
    /**
     * Each STOP code equals its start code, so the two cannot be told apart by value.
     */
    public final static int RECORD_PICTURE_STOP = 1;
    public final static int RECORD_AUDIO = 2;
    public final static int RECORD_AUDIO_STOP = 2;
    public final static int RECORD_VIDEO = 3;
    public final static int RECORD_VIDEO_STOP = 3;

    public final static String EmmcPath = "/mnt/emmc";
    public final static String CleverCamFolder = "DCIM";

    /**
     * These have no initializer, so they stay null until some code assigns them.
     */
    public static String VideoPath;
    public static String ImagePath;
    public final static String VideoFolder = "Video";
    public final static String ImageFolder = "Camera";
}
