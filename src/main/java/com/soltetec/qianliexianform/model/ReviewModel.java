package com.soltetec.qianliexianform.model;

import java.io.Serializable;
import java.util.List;

/** A thread or a post as the lists and the detail screen show it (Java: callers use members both as nullable and as non-null). */
public class ReviewModel implements Serializable {
    public String tid, pid, fid, subject, title, message, message_type, content, author, authorid, avatar, username;
    public String dateline, grouptitle, forum_name, lastposter, for_quote;
    public long dbdateline, add_time;
    public int replies, recommends, status, favorite, favtimes, support, displayorder, invisible, position, page;
    /** Filled by the app from message: the post's images, their originals and the other (non-attachment) images. */
    public List<ImageModel> images;
    public List<String> originImages;
    public List<AltTypeItem> altImages;
    public ReviewModel quote;
    public List<ReviewModel> quote_list;
    public PostReview postreview;
    private int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public static class ImageModel implements Serializable {
        public String url;
        public int height, width;

        public ImageModel() {
        }

        public ImageModel(String url, int height, int width) {
            this.url = url;
            this.height = height;
            this.width = width;
        }
    }

    public static class AltTypeItem implements Serializable {
        public String type, src, videoid;

        public AltTypeItem() {
        }

        public AltTypeItem(String type, String src, String videoid) {
            this.type = type;
            this.src = src;
            this.videoid = videoid;
        }
    }

    /** The like state of a post. */
    public static class PostReview implements Serializable {
        public int support, support_status;
    }
}
