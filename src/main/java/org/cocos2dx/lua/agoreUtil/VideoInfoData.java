package org.cocos2dx.lua.agoreUtil;

/**
 * Where a video view stands in the overlay: top-left margin and size, in pixels.
 */
public class VideoInfoData {
    public int mPosX;
    public int mPosY;
    public int mWidth;
    public int mHeight;

    /**
     * AgoreUtil passes 0, 1, 1 as the last three values; nothing reads them.
     */
    public VideoInfoData(int posX, int posY, int width, int height, int unused1, int unused2, int unused3) {
        mPosX = posX;
        mPosY = posY;
        mWidth = width;
        mHeight = height;
    }
}
