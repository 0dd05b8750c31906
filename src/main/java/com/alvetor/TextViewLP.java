/*
 * Text view that, from every constructor, looks its view tag up in LP and replaces its text with
 * the translation; with no tag or no loaded key the inflated text is kept.
 */
package com.alvetor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLP extends AppCompatTextView {

    public TextViewLP(Context context, AttributeSet attrs) {
        super(context, attrs);
        processing();
    }

    public TextViewLP(Context context) {
        super(context);
        processing();
    }

    public TextViewLP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processing();
    }

    void processing() {
        String tag = (String) getTag();
        if(tag == null)
            return;
        // The -1 id keeps tr from falling back to a resource, so an unknown key just returns null.
        String translated = LP.tr(tag, -1);
        if(translated != null)
            setText(translated);
    }
}
