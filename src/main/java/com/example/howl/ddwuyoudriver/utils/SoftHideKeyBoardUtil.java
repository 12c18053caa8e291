/*
 * On every global layout pass, resizes the activity's content view to the visible window height,
 * so content sits above the keyboard.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

//沉浸式状态栏下 adjustResize 失效的处理：键盘弹出/收起时把内容高度设为可见区域高度
public class SoftHideKeyBoardUtil {
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The layout listener keeps the instance reachable; call after setContentView, since it
        // takes the content's first child.
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The height starts at 0, so the first pass always applies; after that only a change
        // triggers requestLayout, which stops a layout loop.
        if (usableHeightNow != usableHeightPrevious) {
            // 键盘弹出时变矮，收起时恢复
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    //可见区域高度（透明状态栏时内容从屏幕顶部开始，所以取 bottom）
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // For example, with an 800 px keyboard on a 1920 px screen the bottom is 1120.
        return r.bottom;
    }
}
