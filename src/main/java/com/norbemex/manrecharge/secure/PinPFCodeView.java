/*
 * Shows a row of check boxes as dots for a PIN being typed, one box per allowed character, while
 * the typed text is kept in code. appendDigit and deleteLast keep the first code.length() boxes
 * checked by toggling only the box at the boundary. createBoxes rebuilds the row and empties code
 * whenever the length changes.
 */
package com.norbemex.manrecharge.secure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import resources.Dimens;
import app.resources.LayoutRes;

public class PinPFCodeView extends LinearLayout {

    public String code = "";
    public int codeLength = 4;
    public List boxes = new ArrayList<>();


    public PinPFCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), LayoutRes.view_pin_code, this);
        createBoxes();
    }

    /**
     * Ignores input once code reaches codeLength. For example, with length 4 and code "12", box 2
     * is toggled on, code becomes "123" and 3 is returned.
     */
    public int appendDigit(String digit) {
        if (code.length() != codeLength) {
            CheckBox box = (CheckBox) boxes.get(code.length());
            box.toggle();

            code += digit;
        }
        return code.length();
    }

    /**
     * Trims first, so the new length indexes the box checked last. From "123", box 2 is toggled
     * off and 2 is returned. On an empty code it returns 0 and changes nothing.
     */
    public int deleteLast() {
        if (code.length() != 0) {
            code = code.substring(0, code.length() - 1);

            CheckBox box = (CheckBox) boxes.get(code.length());
            box.toggle();
        }
        return code.length();
    }

    public void setListener(PinCodeListener listener) {

    }

    public void setCodeLength(int codeLength) {
        // Rebuilding the boxes also empties code, so any partly typed PIN is lost.
        this.codeLength = codeLength;
        createBoxes();
    }

    /**
     * Clears the entered code and unchecks all boxes
     */
    public void clear() {
        code = "";
        for (Object item : boxes) {
            CheckBox box = (CheckBox) item;
            box.setChecked(false);
        }
    }

    /**
     * Clearing the boxes and code together keeps the count of checked boxes equal to
     * code.length(). Every new box starts unchecked, with the pin_box_margin dimension on all four
     * sides.
     */
    public final void createBoxes() {
        removeAllViews();
        boxes.clear();

        code = "";

        for (int i = 0; i < codeLength; i++) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CheckBox box = (CheckBox) inflater.inflate(LayoutRes.pin_code_box, null);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int boxMargin = getResources().getDimensionPixelSize(Dimens.pin_box_margin);
            params.setMargins(boxMargin, boxMargin, boxMargin, boxMargin);
            box.setLayoutParams(params);
            box.setChecked(false);
            addView(box);
            boxes.add(box);
        }
    }

    public String getCode() {
        return code;
    }

    public int getInputCodeLength() {
        return code.length();
    }


    public interface PinCodeListener {

    }
}
