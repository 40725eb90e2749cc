/*
 * Contract for switching between a full loading page, an error page and a lighter loading view.
 */
package com.soltetec.qianliexianform.listener;

public interface LoadView {
    void showLoadingPage();

    void showErrorPage();

    void hideLoadingPage();

    void showLoadingView();

    void hideLoadingView();

}
