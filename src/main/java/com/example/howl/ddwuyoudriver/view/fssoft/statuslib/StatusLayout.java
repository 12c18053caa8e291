package com.example.howl.ddwuyoudriver.view.fssoft.statuslib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the list content and can swap it for a state view (empty list, no network) that has a
 * picture, a message and a button. The state view is built in code the first time it is needed.
 */
public class StatusLayout extends FrameLayout {
    private static final String OFFLINE_MESSAGE = "网络连接失败，请检查网络后重试";

    private LinearLayout stateView;
    private ImageView stateImage;
    private TextView stateMessage;
    private Button stateButton;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the wrapped content and hides the state view. */
    public void showContent() {
        setContentVisibility(VISIBLE);
        if (stateView != null) {
            stateView.setVisibility(GONE);
        }
    }

    /** Hides the content and shows the given picture, message and a "刷新" button. */
    public void showCustom(CustomStateOptions options) {
        showState(options.getImage(), options.getMessage(), "刷新", options.getButtonClickListener());
    }

    /** Hides the content and shows the network error with a "重试" button. */
    public void showOffline(View.OnClickListener retryListener) {
        showState(android.R.drawable.ic_dialog_alert, OFFLINE_MESSAGE, "重试", retryListener);
    }

    private void showState(int image, String message, String buttonText, View.OnClickListener listener) {
        ensureStateView();
        setContentVisibility(GONE);
        if (image != 0) {
            stateImage.setImageResource(image);
            stateImage.setVisibility(VISIBLE);
        } else {
            stateImage.setVisibility(GONE);
        }
        stateMessage.setText(message);
        stateButton.setText(buttonText);
        stateButton.setOnClickListener(listener);
        stateView.setVisibility(VISIBLE);
    }

    /** Every child but the state view is content. */
    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                child.setVisibility(visibility);
            }
        }
    }

    private void ensureStateView() {
        if (stateView != null) {
            return;
        }
        Context context = getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);

        stateImage = new ImageView(context);
        stateView.addView(stateImage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        stateMessage = new TextView(context);
        stateMessage.setGravity(Gravity.CENTER);
        stateMessage.setTextColor(Color.GRAY);
        stateMessage.setTextSize(14);
        stateMessage.setPadding(padding, padding, padding, padding);
        stateView.addView(stateMessage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        stateButton = new Button(context);
        stateView.addView(stateButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
