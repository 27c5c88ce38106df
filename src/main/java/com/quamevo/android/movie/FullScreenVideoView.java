/*
 * Shows video stretched to whatever size the parent layout gives it, because this measure step
 * ignores the clip's aspect ratio and takes both dimensions straight from the measure specs.
 */
package com.quamevo.android.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getDefaultSize with 0 yields the spec size for EXACTLY and AT_MOST, and yields 0 only under
     * UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽度撑满屏
        int width = getDefaultSize(0, widthMeasureSpec);

        //高度撑满屏
        int height = getDefaultSize(0, heightMeasureSpec);

        //设置到父类
        setMeasuredDimension(width, height);
    }
}
