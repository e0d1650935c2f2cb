/*
 * Builds a full-window overlay that dims all but one view. The Builder fills a private instance,
 * build() adds the guide view as its only child, and show() attaches the overlay to the activity's
 * decor view. On each layout, the target's window position becomes the hole in this view's
 * coordinates, and the guide view is placed at the hole's top-right corner. dispatchDraw paints
 * the background without the hole, then draws the child.
 */
package com.belbevio.smartbabycat.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 首次使用的引导层：盖住整个窗口，除目标view处的方形空洞外都涂上背景色，
 * 并在目标view的右上方显示自定义的引导view。点击引导层任意处即回调并隐藏。
 * 用法：GuideView.Builder.newInstance(activity).setTargetView(...)....build().show()
 */
public class GuideView extends RelativeLayout {

    /**
     * 引导view相对目标view的位置
     */
    public enum Direction {
        RIGHT_TOP
    }

    /**
     * 空洞的形状
     */
    public enum MyShape {
        SQUARE
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private View customGuideView;
    /**
     * Only RIGHT_TOP and SQUARE exist, so onLayout and dispatchDraw always place and cut that way.
     */
    private Direction direction;
    private MyShape shape;
    private OnClickCallback onClickCallback;
    private final Paint bgPaint = new Paint();
    private final Path bgPath = new Path();
    /**
     * 目标view在本view坐标中的位置，每次layout时更新
     */
    private final Rect hole = new Rect();

    private GuideView(Context context) {
        super(context);
        // EVEN_ODD makes the second rectangle in dispatchDraw a hole instead of painting it twice.
        bgPath.setFillType(Path.FillType.EVEN_ODD);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallback.onClickedGuideView();
                hide();
            }
        });
    }

    /**
     * 加到Activity的DecorView上，盖住整个窗口
     */
    public void show() {
        // The Builder's context is cast to Activity here, so it has to be one.
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 从父view中移除；已隐藏时什么也不做
     */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The decor view lays out the content before this overlay, so the target is in place.
        int[] targetLocation = new int[2];
        int[] selfLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        getLocationInWindow(selfLocation);
        // Subtracting the overlay's own position makes the hole relative to it: a target at (100,
        // 300) with the overlay at (0, 50) gives a hole starting at (100, 250).
        int left = targetLocation[0] - selfLocation[0];
        int top = targetLocation[1] - selfLocation[1];
        hole.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());

        // RIGHT_TOP: 引导view的左下角贴在目标view的右上角
        int width = customGuideView.getMeasuredWidth();
        int height = customGuideView.getMeasuredHeight();
        // A guide 200 wide and 80 high, with hole right 300 and top 250, spans (300, 170) to (500,
        // 250).
        customGuideView.layout(hole.right, hole.top - height, hole.right + width, hole.top);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // SQUARE: 整个view减去目标的矩形，EVEN_ODD填充使内矩形留空
        bgPath.reset();
        // Rebuilt on every draw from the hole set in onLayout.
        bgPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        bgPath.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
        canvas.drawPath(bgPath, bgPaint);
        // The children are drawn after the background, so the guide view stays on top.
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        /**
         * @param context 要显示引导层的Activity
         */
        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgPaint.setColor(color);
            return this;
        }

        public Builder setOnclickListener(OnClickCallback onClickCallback) {
            guideView.onClickCallback = onClickCallback;
            return this;
        }

        public GuideView build() {
            // The guide view is added only here, so setCustomGuideView has to be called before
            // build().
            guideView.addView(guideView.customGuideView);
            return guideView;
        }
    }
}
