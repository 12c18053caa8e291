package com.example.howl.ddwuyoudriver.view.fssoft.statuslib;

import android.view.View;

/**
 * What a custom state of StatusLayout shows: a picture, a message and what its button does.
 * The setters return this so they can be chained.
 */
public class CustomStateOptions {
    private int image;
    private String message;
    private View.OnClickListener buttonClickListener;

    public CustomStateOptions image(int drawableRes) {
        this.image = drawableRes;
        return this;
    }

    public CustomStateOptions message(String message) {
        this.message = message;
        return this;
    }

    public CustomStateOptions buttonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    /** The drawable resource id, 0 when none was given. */
    public int getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public View.OnClickListener getButtonClickListener() {
        return buttonClickListener;
    }
}
