package landetix.callernametalker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextView that takes its typeface from a font asset path given in the layout.
 */
public class TextView extends android.widget.TextView {
    public TextView(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.MyComponent, 0, 0);
        // Index 0 is the first attribute of the MyComponent styleable, read as the asset path.
        String value = typedArray.getString(0);
        typedArray.recycle();
        applyFont(value);
    }

    public TextView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.MyComponent, 0, 0);
        String value = typedArray.getString(0);
        typedArray.recycle();
        applyFont(value);
    }

    /**
     * Built from code there are no attributes, so the default typeface stays.
     */
    public TextView(Context context) {
        super(context);
    }

    private void applyFont(String value) {
        // isInEditMode is true only inside layout tools, so the font is loaded only at runtime.
        // Without the font attribute the value is null and the default typeface stays.
        if (!isInEditMode() && value != null) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), value);
            setTypeface(myTypeface);
        }
    }
}
