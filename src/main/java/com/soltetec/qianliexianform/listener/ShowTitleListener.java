/*
 * Callbacks for scroll direction changes and for showing or hiding a title.
 */
package com.soltetec.qianliexianform.listener;

public interface ShowTitleListener {
    void scrollDown();

    void scrollUp();

    void showTitle();

    void hideTitle();
}
