package com.soltetec.qianliexianform.model;

import java.util.List;

/** A page of threads (forum list, favourites, hot). */
public class ReviewPageModel {
    public List<ReviewModel> list, threadhot_list;
    public String count;
    public int totalPage;
}
