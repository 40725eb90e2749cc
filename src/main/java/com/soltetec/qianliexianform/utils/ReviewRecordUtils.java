package com.soltetec.qianliexianform.utils;

import com.alibaba.fastjson.JSON;
import com.soltetec.qianliexianform.utils.tool.SPStaticUtils;

import java.util.HashMap;

/**
 * Unsent drafts, kept on the device as JSON in the app's SharedPreferences: reply drafts per post
 * id and type ("text" from the quick reply box, "html" from the full editor), and new-thread
 * drafts per box type and video id.
 */
public class ReviewRecordUtils {
    private static final ReviewRecordUtils INSTANCE = new ReviewRecordUtils();

    public static ReviewRecordUtils get() {
        return INSTANCE;
    }

    /** A draft. Java, so callers may treat content as nullable or not. */
    public static class Record {
        public String type;
        public String content;
        public String title;
        public HashMap<String, String> imageMap;
        public HashMap<String, String> thumbImageMap;
    }

    private static String replyKey(String pid, String type) {
        return "review_record_" + pid + "_" + type;
    }

    private static String videoKey(int boxType, String videoId) {
        return "video_review_record_" + boxType + "_" + videoId;
    }

    private static Record read(String key) {
        String json = SPStaticUtils.INSTANCE.getString(key, "");
        return json.isEmpty() ? null : JSON.parseObject(json, Record.class);
    }

    private static void write(String key, String type, String title, String content,
                              HashMap<String, String> imageMap, HashMap<String, String> thumbImageMap) {
        Record record = new Record();
        record.type = type;
        record.title = title;
        record.content = content;
        record.imageMap = imageMap;
        record.thumbImageMap = thumbImageMap;
        SPStaticUtils.INSTANCE.put(key, JSON.toJSONString(record));
    }

    /** The draft of that type for the post, or null. */
    public Record getReviewRecord(String pid, String type) {
        return read(replyKey(pid, type));
    }

    public void saveReviewRecord(String pid, String type, String content) {
        write(replyKey(pid, type), type, null, content, null, null);
    }

    /** Drops both drafts of the post. */
    public void deleteReviewRecord(String pid) {
        SPStaticUtils.INSTANCE.remove(replyKey(pid, "text"));
        SPStaticUtils.INSTANCE.remove(replyKey(pid, "html"));
    }

    public Record getVideoReviewRecord(int boxType, String videoId) {
        return read(videoKey(boxType, videoId));
    }

    public void saveVideoReviewRecord(int boxType, String videoId, String title, String content, String type,
                                      HashMap<String, String> imageMap, HashMap<String, String> thumbImageMap) {
        write(videoKey(boxType, videoId), type, title, content, imageMap, thumbImageMap);
    }

    public void deleteVideoReviewRecord(int boxType, String videoId) {
        SPStaticUtils.INSTANCE.remove(videoKey(boxType, videoId));
    }
}
