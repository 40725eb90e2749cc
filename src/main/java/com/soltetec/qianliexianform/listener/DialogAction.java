/*
 * Bundles three dialog callback contracts (a bare click, a click receiving entered text, a boolean
 * input check) and a setter that only stores the bare click listener.
 */
package com.soltetec.qianliexianform.listener;

public class DialogAction {
    public interface ActionListener {
        void onClick();
    }

    public interface EditActionListener {
        void onClick(String content);
    }

    public interface CheckInputListener {
        boolean checkInput(String s);
    }

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

}
