/*
 * EditText that sets its typeface, while being constructed, from a font asset chosen by the
 * textFont XML attribute.
 */
package com.zendevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import researchcenter.newversion.zendevel.easytouch.R;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    /**
     * A new Typeface is loaded from assets for each instance; nothing is cached between views.
     */
    private void applyTypeface(Context context, AttributeSet attrs) {
        Typeface typeface;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            // A missing attribute reads as 0 and so gets Sans.ttf, the same as an explicit 0.
            // Values 1 to 3 pick Light, Ultralight and SFRegular, and any other value, such as 7,
            // gets SFProTextMedium.
            switch (array.getInt(R.styleable.CustomEditText_textFont, 0)) {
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
            // Recycled only after the value has been read and the typeface set.
            array.recycle();
        } else {
            // Without attributes the same Sans.ttf as case 0 is used.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Sans.ttf"));
        }
    }
}
