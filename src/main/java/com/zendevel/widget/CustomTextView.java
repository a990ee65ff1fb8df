/*
 * TextView that, while being constructed, picks its typeface from a font asset selected by
 * textFont, using the same mapping as CustomEditText.
 */
package com.zendevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import researchcenter.newversion.zendevel.easytouch.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute from the theme is looked up for
        // this view.
        super(context, attrs, 0);
        Typeface typeface;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // A missing attribute or 0 selects Sans.ttf, and 1, 2 and 3 select Light, Ultralight
            // and SFRegular. Anything else, such as 4, selects SFProTextMedium.
            switch (array.getInt(R.styleable.CustomTextView_textFont, 0)) {
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextUltralight.otf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
                    break;
                case 0:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Sans.ttf");
                    break;
                default:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf");
                    break;
            }
            setTypeface(typeface);
            // Recycled after the typeface is set, and the TypedArray is not read afterwards.
            array.recycle();
        } else
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Sans.ttf"));
    }
}
