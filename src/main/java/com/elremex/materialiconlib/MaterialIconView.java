package com.elremex.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elremex.materialiconlib.MaterialIcons.MaterialIcon;

/**
 * Shows an icon as a placeholder: a solid rounded shape in the icon colour with the icon's word on
 * it. An icon never set from code shows the layout's android:text.
 */
public class MaterialIconView extends TextView {
    private final GradientDrawable shape = new GradientDrawable();

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        shape.setColor(Color.DKGRAY);
        setBackground(shape);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMaxLines(2);
    }

    public void setIcon(MaterialIcon icon) {
        setText(icon.word);
    }

    public void setColorResource(int colorRes) {
        shape.setColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
