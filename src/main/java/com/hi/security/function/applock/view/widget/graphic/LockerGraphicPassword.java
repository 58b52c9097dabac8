/*
 * Implements a 3×3 pattern lock on top of LockerBasePassword. After inflation it binds nine cells,
 * valued "1" to "9" in three rows, with theme drawables and paints. Touch moves select the
 * unchecked cell under the finger, plus any cell skipped on a straight or diagonal line, and
 * append each value to the inherited password recorder. dispatchDraw draws the path between
 * selected cells and a trailing line to the finger. On release the recorded password is checked,
 * and a wrong pattern puts its cells in error status; the display resets 800 ms later unless a new
 * touch has begun.
 */
package com.hi.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hi.security.R;
import com.hi.security.function.applock.view.widget.LockerBasePassword;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.LockerThemeManager;

public class LockerGraphicPassword extends LockerBasePassword {

    /**
     * Cells in the order they were selected during the current gesture; dispatchDraw joins them in
     * this order.
     */
    private List<LockerGraphicPasswordCellEX> selectedCells;
    /**
     * All nine cells in value order "1" to "9", used for hit testing and for resetting every cell.
     */
    private List<LockerGraphicPasswordCellEX> allCells;
    private Paint correctPaint;
    private Paint wrongPaint;
    /**
     * Chooses correctPaint or wrongPaint for the path; it becomes false after a failed check and
     * true again on the next move.
     */
    private boolean pathValid = true;
    /**
     * True between a down and an up or cancel; it stops the delayed reset from wiping a pattern
     * the user has begun again.
     */
    private boolean touching = false;
    /**
     * Finger position while it is not over a newly hit cell, used for the trailing line; null
     * otherwise.
     */
    private Point lastTouchPoint;
    /**
     * When false, dispatchDraw draws only the children and no path.
     */
    private boolean drawingEnabled = true;

    public LockerGraphicPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        selectedCells = new ArrayList<LockerGraphicPasswordCellEX>();
        allCells = new ArrayList<LockerGraphicPasswordCellEX>();

        Drawable normal = LockerThemeManager.getInstance().getTheme().getCellNormalDrawable();
        Drawable checked = LockerThemeManager.getInstance().getTheme().getCellCheckedDrawable();
        Drawable error = LockerThemeManager.getInstance().getTheme().getCellErrorDrawable();

        correctPaint = LockerThemeManager.getInstance().getTheme().getCorrectPaint();
        wrongPaint = LockerThemeManager.getInstance().getTheme().getWrongPaint();

        // Each row layout is passed along so that a cell's hit rect can be offset into this view's
        // coordinates.
        View layout1 = findViewById(R.id.layout1);
        addCell(R.id.graphic1, "1", normal, checked, error, layout1);
        addCell(R.id.graphic2, "2", normal, checked, error, layout1);
        addCell(R.id.graphic3, "3", normal, checked, error, layout1);

        View layout2 = findViewById(R.id.layout2);
        addCell(R.id.graphic4, "4", normal, checked, error, layout2);
        addCell(R.id.graphic5, "5", normal, checked, error, layout2);
        addCell(R.id.graphic6, "6", normal, checked, error, layout2);

        View layout3 = findViewById(R.id.layout3);
        addCell(R.id.graphic7, "7", normal, checked, error, layout3);
        addCell(R.id.graphic8, "8", normal, checked, error, layout3);
        addCell(R.id.graphic9, "9", normal, checked, error, layout3);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!drawingEnabled) {
            return;
        }
        // hitRect of a selected cell is already set, since findCellAt calls getHitRect on every
        // cell it tests before that cell can be selected.
        Paint paint = pathValid ? correctPaint : wrongPaint;
        LockerGraphicPasswordCellEX cell1;
        LockerGraphicPasswordCellEX cell2 = null;
        // Each segment joins cell i to cell i+1 and caps both ends with a dot whose radius is half
        // the correct paint's stroke width. With a single selected cell nothing is drawn, not even
        // the trailing line.
        if (selectedCells.size() > 1) {
            for (int i = 0; i < selectedCells.size() - 1; i++) {
                cell1 = selectedCells.get(i);
                cell2 = selectedCells.get(i + 1);

                canvas.drawLine(cell1.hitRect.centerX(), cell1.hitRect.centerY(), cell2.hitRect.centerX(), cell2.hitRect.centerY(), paint);
                canvas.drawCircle(cell1.hitRect.centerX(), cell1.hitRect.centerY(), correctPaint.getStrokeWidth() / 2, paint);
                canvas.drawCircle(cell2.hitRect.centerX(), cell2.hitRect.centerY(), correctPaint.getStrokeWidth() / 2, paint);
            }
            // After the loop cell2 holds the last selected cell, so the trailing line runs from it
            // to the finger.
            if (lastTouchPoint != null) {
                canvas.drawLine(cell2.hitRect.centerX(), cell2.hitRect.centerY(), lastTouchPoint.x, lastTouchPoint.y, paint);
            }
        }
    }

    public void onPasswordReset() {

    }

    public void onPasswordInput(String passwordChar) {

    }

    /**
     * Always returns true so this view keeps receiving the rest of the gesture, and every event
     * ends with a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                lastTouchPoint = null;
                // With no checker set the pattern counts as wrong. showPasswordError(true) is
                // called either way, and it only schedules the delayed reset.
                if (passwordChecker != null && passwordChecker.isCorrect(passwordRecorder.getPassword())) {
                    // checked
                } else {
                    // error
                    for (LockerGraphicPasswordCellEX cell : allCells) {
                        if (cell.isChecked()) {
                            cell.setViewStatus(LockerGraphicPasswordCell.CellStatus.ERROR);
                            pathValid = false;
                        }
                    }
                }
                showPasswordError(true);
                break;
            // pathValid is reset so that a new stroke draws with the correct paint.
            case MotionEvent.ACTION_MOVE:
                pathValid = true;
                int x = (int) event.getX();
                int y = (int) event.getY();
                // When a cell is hit the trailing line is dropped; the next draw joins that cell
                // to the previous one.
                LockerGraphicPasswordCellEX cell = selectCellAt(x, y);
                if (cell == null) {
                    lastTouchPoint = new Point(x, y);
                } else {
                    lastTouchPoint = null;
                }
                break;
            // A new touch clears the previous pattern and error state at once.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                showPasswordError(false);
                break;
        }
        postInvalidate();
        return true;
    }

    /**
     * With true this only posts a reset 800 ms later, which is skipped if a touch is in progress
     * by then, so the error pattern stays visible meanwhile. With false it calls the base version,
     * drops the selection, returns every cell to normal and redraws.
     */
    @Override
    public void showPasswordError(boolean show) {
        if (show) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!touching) {
                        showPasswordError(false);
                    }
                }
            }, 800);
        } else {
            super.showPasswordError(show);
            lastTouchPoint = null;
            selectedCells.clear();
            for (LockerGraphicPasswordCellEX cell : allCells) {
                cell.setViewStatus(LockerGraphicPasswordCell.CellStatus.NOMARL);
            }
            invalidate();
        }
    }

    /**
     * The view for resId must be a LockerGraphicPasswordCellEX; its value also fixes the cell's
     * grid position.
     */
    public void addCell(int resId, String value, Drawable normal, Drawable checked, Drawable error, View parent) {
        LockerGraphicPasswordCellEX cell = (LockerGraphicPasswordCellEX) findViewById(resId);
        cell.bindCell(normal, checked, error, value, parent);
        allCells.add(cell);
    }

    /**
     * Returns the first unchecked cell whose hit rect, in this view's coordinates, contains the
     * point, or null. Skipping checked cells means each cell joins the pattern at most once per
     * gesture.
     */
    private LockerGraphicPasswordCellEX findCellAt(int x, int y) {
        LockerGraphicPasswordCellEX correctCell = null;
        Rect rect = new Rect();
        LockerGraphicPasswordCellEX cell;
        for (Iterator<LockerGraphicPasswordCellEX> iterator = allCells.iterator(); iterator.hasNext(); ) {
            cell = iterator.next();
            if (cell.isChecked()) {
                continue;
            }
            cell.getHitRect(rect);
            if (rect.contains(x, y)) {
                correctCell = cell;
                break;
            }
        }
        return correctCell;
    }

    /**
     * Returns the cell at the given grid position, or null when none matches.
     */
    private LockerGraphicPasswordCellEX findCellByGrid(int column, int row) {
        LockerGraphicPasswordCellEX correctCell = null;
        LockerGraphicPasswordCellEX cell;
        for (Iterator<LockerGraphicPasswordCellEX> iterator = allCells.iterator(); iterator.hasNext(); ) {
            cell = iterator.next();
            if (cell.matchesGrid(column, row)) {
                correctCell = cell;
                break;
            }
        }
        return correctCell;
    }

    /**
     * Returns the newly hit cell, or null when the point is over no unchecked cell. Intermediate
     * cells are added before the hit cell, so their values reach the recorder in path order.
     */
    private LockerGraphicPasswordCellEX selectCellAt(int x, int y) {
        LockerGraphicPasswordCellEX cell = findCellAt(x, y);
        if (cell != null) {
            // Cells passed over on a straight or diagonal line get selected too
            List<LockerGraphicPasswordCellEX> cellsOnLine = new ArrayList<LockerGraphicPasswordCellEX>();
            if (!selectedCells.isEmpty()) {
                LockerGraphicPasswordCellEX lastSelectedCell = selectedCells.get(selectedCells.size() - 1);
                // For example, with last cell "1" (column 0, row 0) and hit cell "3" (column 2,
                // row 0), offsetX is 2 and the loop adds column 1, cell "2", giving 1, 2, 3. From
                // "1" to "9" both offsets are 2 and cell "5" is added. From "1" to "6" (column 2,
                // row 1) the offsets differ and nothing is inserted. Adjacent cells give offsets
                // of 1, so the loops run zero times.
                int offsetX = cell.column - lastSelectedCell.column;
                int offsetY = cell.row - lastSelectedCell.row;
                int stepOffsetX = offsetX > 0 ? 1 : -1;
                int stepOffsetY = offsetY > 0 ? 1 : -1;

                if (offsetX == 0) {
                    for (int i = 1; i < Math.abs(offsetY); i++) {
                        cellsOnLine.add(findCellByGrid(lastSelectedCell.column, lastSelectedCell.row + stepOffsetY * i));
                    }
                } else if (offsetY == 0) {
                    for (int i = 1; i < Math.abs(offsetX); i++) {
                        cellsOnLine.add(findCellByGrid(lastSelectedCell.column + stepOffsetX * i, lastSelectedCell.row));
                    }
                } else if (Math.abs(offsetY) == Math.abs(offsetX)) {
                    for (int i = 1; i < Math.abs(offsetX); i++) {
                        cellsOnLine.add(findCellByGrid(lastSelectedCell.column + stepOffsetX * i, lastSelectedCell.row + stepOffsetY * i));
                    }
                }
            }

            for (LockerGraphicPasswordCellEX cellOnLine : cellsOnLine) {
                // Cells already in the pattern are not added again, and a null lookup is skipped.
                if (cellOnLine != null && !cellOnLine.isChecked()) {
                    cellOnLine.setViewStatus(LockerGraphicPasswordCell.CellStatus.CHECKED);
                    selectedCells.add(cellOnLine);
                    passwordRecorder.addValue(cellOnLine.getValue());
                }
            }

            selectedCells.add(cell);
            cell.setViewStatus(LockerGraphicPasswordCell.CellStatus.CHECKED);
            passwordRecorder.addValue(cell.getValue());
        }
        return cell;
    }
}
