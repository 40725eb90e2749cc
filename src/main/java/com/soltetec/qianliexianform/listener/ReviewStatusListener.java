package com.soltetec.qianliexianform.listener;

public interface ReviewStatusListener {
    void reviewStatus(int normalNum, int multiNum, int multiWithMediaNUm, int mediaNum, int reviewNum);
}
