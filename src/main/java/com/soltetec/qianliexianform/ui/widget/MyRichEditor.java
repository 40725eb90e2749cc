/*
 * RichEditor subclass that adds insertHtml, which issues two JavaScript calls through exec,
 * RE.prepareInsert and then RE.insertHTML with the given markup, to place HTML into the editor's
 * page.
 */
package com.soltetec.qianliexianform.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obbelix.editor.view.RichEditor;

public class MyRichEditor extends RichEditor {
    public MyRichEditor(Context context) {
        super(context);
    }

    public MyRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public void insertHtml(String html) {
        // 先准备插入位置，再插入html
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('" + html + "');");
    }

    /**
     * 初始化参数
     */
    private void initData() {

    }

}
