package com.hi.security.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A select box with three images: nothing, part or all of its group selected.
 */
public class GroupSelectBox extends ImageView {

    public enum SelectState {
        NONE_SELECTED, PART_SELECTED, ALL_SELECTED
    }

    private int noneRes;
    private int partRes;
    private int allRes;
    private SelectState state = SelectState.NONE_SELECTED;

    public GroupSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSource(int noneRes, int partRes, int allRes) {
        this.noneRes = noneRes;
        this.partRes = partRes;
        this.allRes = allRes;
        setState(state);
    }

    public SelectState getState() {
        return state;
    }

    public void setState(SelectState state) {
        this.state = state;
        int res = state == SelectState.ALL_SELECTED ? allRes : state == SelectState.PART_SELECTED ? partRes : noneRes;
        if (res != 0) {
            setImageResource(res);
        }
    }
}
