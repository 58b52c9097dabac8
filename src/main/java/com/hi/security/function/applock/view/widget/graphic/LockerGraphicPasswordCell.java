package com.hi.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import unnamed.LockerThemeManager;

/**
 * A single pattern dot that switches between normal, checked and error drawables and keeps the
 * value it stands for. The checked state plays a short grow animation when the theme enables cell
 * animation.
 */
public class LockerGraphicPasswordCell extends ImageView {

    private String value;
    private CellStatus status;
    private Drawable normalDrawable;
    private Drawable checkedDrawable;
    private Drawable errorDrawable;

    /**
     * Scales from 1× to 1.5× about the centre over 200 ms; one instance is reused for every check.
     */
    private Animation checkAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    {
        checkAnimation.setDuration(200);
    }

    public LockerGraphicPasswordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupCell(Drawable normal, Drawable checked, Drawable error, String value) {
        this.normalDrawable = normal;
        this.errorDrawable = error;
        this.checkedDrawable = checked;
        this.value = value;
        setViewStatus(CellStatus.NOMARL);
    }

    /**
     * Setting the current status again does nothing, so a checked cell does not replay its
     * animation. Status starts null, so the first call from setupCell always applies the normal
     * drawable.
     */
    public void setViewStatus(CellStatus newStatus) {
        if (newStatus == status) {
            return;
        }
        status = newStatus;
        if (newStatus == CellStatus.NOMARL) {
            setImageDrawable(normalDrawable);
        } else if (newStatus == CellStatus.CHECKED) {
            setImageDrawable(checkedDrawable);
            if (LockerThemeManager.getInstance().getTheme().isCellAnimationEnabled()) {
                startAnimation(checkAnimation);
            }
        } else if(newStatus == CellStatus.ERROR) {
            setImageDrawable(errorDrawable);
        }
    }

    public boolean isChecked() {
        return status == CellStatus.CHECKED;
    }

    public String getValue() {
        return value;
    }

    public enum CellStatus {
        NOMARL, CHECKED, ERROR
    }
}
