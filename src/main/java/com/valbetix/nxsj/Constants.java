/*
 * Holds game-wide tunables and shared mutable state: music and sound flags, the current and best
 * score, the preferences key for the best score, and layout coordinates in the 768 by 1280 space
 * the stages' stretch viewports use.
 */
package com.valbetix.nxsj;

public class Constants {
    
    public static boolean isMusic;
    public static boolean isSound;
    /**
     * GameStage divides its frame count by this, so every 50 frames add one point.
     */
    public static final int RATE=50;
    public static final String BEST = "bestscore";
    public static int bestScore;
    public static int score;
    public static int subSpeed;
    public static final float W = 768;
    public static final float H = 1280;
    public static final float HELPX = 80;
    public static final float HELPY = 240;
    public static final float ZANX = 80;
    public static final float ZANY = 240;
    public static final float BACKX=80;
    public static final float LEFTY=300;
    public static final float LEFTX=100;
    public static final float SCORELABELX=0;
    public static final float SCORELABELY=0;
    public static final float BESTLABELY=480;
    /**
     * The three lanes sit 67 units apart, the same step the ball takes per button tap.
     */
    public static final float POSA=293;
    public static final float POSB=360;
    public static final float POSC=427;
    public static final float GROUPY=710;
    public static final float TITLEY=1080;
    public static final float LOGOY=1068;
    public static final float STAGEMOVETIME=0.3f;
    public static final float PLAYY=680;
    public static final float LINEY=920;
}
