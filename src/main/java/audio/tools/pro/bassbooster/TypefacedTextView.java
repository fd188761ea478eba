package audio.tools.pro.bassbooster;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws in the font file from assets that its layout attribute typeface names.
 */
public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads only this view's own attributes; the array must be recycled once read.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String fontName = styledAttrs.getString(R.styleable.TypefacedTextView_typeface);
        styledAttrs.recycle();

        // Without the attribute the view keeps its default typeface.
        if (fontName != null) setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
    }
}
