/*
 * Styles a toggle button from its XML attributes, all in the constructor. It installs the toggle
 * background, reads colors and sizes from the attribute set, and applies them to the text color
 * and to the two shapes inside the background.
 */
package me.valnolio.customtogglebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ToggleButton;

import app.res.icons.IconIds;

import com.galsatix.volumelock.R;

public class CustomToggleButton extends ToggleButton {

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        setBackground(getResources().getDrawable(R.drawable.toggle_background, null));
        // The casts require toggle_background to be a state list of two shape drawables, with
        // child 0 taken as the checked shape and child 1 as the unchecked one.
        StateListDrawable background = (StateListDrawable) getBackground();

        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) background.getConstantState();
        Drawable[] drawableItems = dcs.getChildren();
        GradientDrawable activeShape = (GradientDrawable) drawableItems[0];
        GradientDrawable inActiveShape = (GradientDrawable) drawableItems[1];

        TypedArray a = context.obtainStyledAttributes(attrs, IconIds.iconIds);

        // Each index reads the attribute at that position in IconIds.iconIds, and the array must
        // be recycled after the last read.
        int strokeColor = a.getColor(1, Color.parseColor("#FF4081"));
        int fillColor = a.getColor(4, Color.parseColor("#FF4081"));
        float radius = a.getDimension(0, 4);
        // The default is 15 dp converted to pixels, so at a display density of 2.0 it is 30 px.
        float strokeWidth = a.getDimension(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        int checked_text_color = a.getColor(2, getResources().getColor(R.color.CheckedTextColor));
        int unchecked_text_color = a.getColor(5, getResources().getColor(R.color.uncheckedTextColor));
        a.recycle();

        Log.d("CustomToggleButton", "initialize: " +radius);
        // The first matching state set wins, so a checked button takes the first color and any
        // other button takes the second.
        ColorStateList textColorList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked}
                },
                new int[]{
                        checked_text_color,
                        unchecked_text_color
                }
        );
        setTextColor(textColorList);



        // The rounded radius attribute sets the stroke width, and strokeWidth sets the corner
        // radius; with defaults, a 4 px stroke and 15 dp corners.
        inActiveShape.setStroke(Math.round(radius), strokeColor);
        // The unchecked shape is filled with its stroke color, while the checked shape keeps the
        // fill from the resource.
        inActiveShape.setColor(strokeColor);
        inActiveShape.setCornerRadius(strokeWidth);


        activeShape.setStroke(Math.round(radius), fillColor);
        activeShape.setCornerRadius(strokeWidth);

    }
}
