/*
 * Fields are public and matched by name. The int totalPage reads 0 when absent, while the Integer
 * favid stays null.
 */
package com.soltetec.qianliexianform.model;

import java.util.List;

/** A page of a thread's posts. */
public class ReviewDetailPageModel {
    public Variables variables;

    public static class Variables {
        public int totalPage;
        public Integer favid;
        public List<ReviewModel> postlist;
        public ThreadInfo thread;
    }

    public static class ThreadInfo {
        public String subject;
        public int allreplies, recommends, recommend, favtimes;
    }
}
