/*
 * A focusable wrap-content popup whose two entries report single or double mode to the ChooseMode
 * listener and then close the popup.
 */
package com.beltedor.watermark.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.beltedor.watermark.R;

/**
 * Drop-down with the two capture modes: a whole photo, or two halves.
 */
public class ModePopup extends PopupWindow implements View.OnClickListener {

    private ChooseMode chooseMode;

    public ModePopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_mode, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.tv_single).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_double).setOnClickListener(this);
    }

    /**
     * Must be called before the first tap, since onClick calls this listener with no null check; a
     * later call replaces it.
     */
    public void setChooseMode(ChooseMode chooseMode) {
        this.chooseMode = chooseMode;
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_single counts as double; the callback runs before dismiss, while
        // the popup is still showing.
        if (v.getId() == R.id.tv_single) {
            chooseMode.chooseSingle();
        } else {
            chooseMode.chooseDouble();
        }
        dismiss();
    }

    public interface ChooseMode {
        void chooseSingle();

        void chooseDouble();
    }
}
