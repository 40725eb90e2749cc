// Stand-in for the local editor module's RichEditor (com.obbelix.editor, a renamed copy of the served
// jp.wasabeef.richeditor.RichEditor 2.0.0): the served editor plus insertImage with a CSS style.
package com.obbelix.editor.view;

import android.content.Context;
import android.util.AttributeSet;

public class RichEditor extends jp.wasabeef.richeditor.RichEditor {
    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void insertImage(String url, String alt, String style) {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('<img src=\"" + url + "\" alt=\"" + alt + "\" style=\"" + style + "\" />');");
    }
}
