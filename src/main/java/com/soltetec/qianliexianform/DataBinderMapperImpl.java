/*
 * Turns a root view and a layout resource id into the matching binding object for 29 layouts. It
 * also maps tag strings and variable ids back to resource ids and names. getDataBinder turns the
 * resource id into a private index from 1 to 29 through INTERNAL_LAYOUT_ID_LOOKUP, then checks the
 * root's tag against the one string that layout expects before it builds the binding. getLayoutId
 * reads InnerLayoutIdLookup and convertBrIdToString reads InnerBrLookup. Ids this class does not
 * know give null or 0 rather than an error. The index constants, the static lookup, the switch and
 * the tag table must all list the same layouts.
 */
package com.soltetec.qianliexianform;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soltetec.qianliexianform.databinding.ActivityAboutBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityChangePswBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityCollectBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityEditEmailPhoneBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityLoginBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityMainBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityMineDynamicBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityNoticeBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityPostListBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityRecyclerviewListBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityRegisterBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityReplyListBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityReportReviewBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityReviewDetailBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivitySearchBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivitySendReviewBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivitySettingBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivitySplashBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityUserDetailBindingImpl;
import com.soltetec.qianliexianform.databinding.ActivityUserInfoBindingImpl;
import com.soltetec.qianliexianform.databinding.CommonTitleBarLayoutBindingImpl;
import com.soltetec.qianliexianform.databinding.DialogServicePrivacyBindingImpl;
import com.soltetec.qianliexianform.databinding.FragmentDynamicBindingImpl;
import com.soltetec.qianliexianform.databinding.FragmentForumBindingImpl;
import com.soltetec.qianliexianform.databinding.FragmentFullReplyBindingImpl;
import com.soltetec.qianliexianform.databinding.FragmentHotBindingImpl;
import com.soltetec.qianliexianform.databinding.FragmentUserInfoBindingImpl;
import com.soltetec.qianliexianform.databinding.PostListTopLayoutBindingImpl;
import com.soltetec.qianliexianform.databinding.ReplyEditLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state. Every table it reads is static and is filled once during class
 * initialization, so all instances share the same lookups.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Indexes start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as a layout it does not handle. Each value from 1 to 29 is used once.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYCHANGEPSW = 2;

  private static final int LAYOUT_ACTIVITYCOLLECT = 3;

  private static final int LAYOUT_ACTIVITYEDITEMAILPHONE = 4;

  private static final int LAYOUT_ACTIVITYLOGIN = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYMINEDYNAMIC = 7;

  private static final int LAYOUT_ACTIVITYNOTICE = 8;

  private static final int LAYOUT_ACTIVITYPOSTLIST = 9;

  private static final int LAYOUT_ACTIVITYRECYCLERVIEWLIST = 10;

  private static final int LAYOUT_ACTIVITYREGISTER = 11;

  private static final int LAYOUT_ACTIVITYREPLYLIST = 12;

  private static final int LAYOUT_ACTIVITYREPORTREVIEW = 13;

  private static final int LAYOUT_ACTIVITYREVIEWDETAIL = 14;

  private static final int LAYOUT_ACTIVITYSEARCH = 15;

  private static final int LAYOUT_ACTIVITYSENDREVIEW = 16;

  private static final int LAYOUT_ACTIVITYSETTING = 17;

  private static final int LAYOUT_ACTIVITYSPLASH = 18;

  private static final int LAYOUT_ACTIVITYUSERDETAIL = 19;

  private static final int LAYOUT_ACTIVITYUSERINFO = 20;

  private static final int LAYOUT_COMMONTITLEBARLAYOUT = 21;

  private static final int LAYOUT_DIALOGSERVICEPRIVACY = 22;

  private static final int LAYOUT_FRAGMENTDYNAMIC = 23;

  private static final int LAYOUT_FRAGMENTFORUM = 24;

  private static final int LAYOUT_FRAGMENTFULLREPLY = 25;

  private static final int LAYOUT_FRAGMENTHOT = 26;

  private static final int LAYOUT_FRAGMENTUSERINFO = 27;

  private static final int LAYOUT_POSTLISTTOPLAYOUT = 28;

  /**
   * The highest index, 29, equals the number of layouts.
   */
  private static final int LAYOUT_REPLYEDITLAYOUT = 29;

  /**
   * Maps an Android layout resource id to one of the private indexes above. The capacity of 29
   * matches the number of put calls below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(29);

  static {
    // Filled in a static block, so the table is complete before any getDataBinder call. A layout
    // missing here is never bound, even if the switch has a case for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_psw, LAYOUT_ACTIVITYCHANGEPSW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_collect, LAYOUT_ACTIVITYCOLLECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_email_phone, LAYOUT_ACTIVITYEDITEMAILPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mine_dynamic, LAYOUT_ACTIVITYMINEDYNAMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notice, LAYOUT_ACTIVITYNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_post_list, LAYOUT_ACTIVITYPOSTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recyclerview_list, LAYOUT_ACTIVITYRECYCLERVIEWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reply_list, LAYOUT_ACTIVITYREPLYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_report_review, LAYOUT_ACTIVITYREPORTREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_review_detail, LAYOUT_ACTIVITYREVIEWDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_send_review, LAYOUT_ACTIVITYSENDREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_detail, LAYOUT_ACTIVITYUSERDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_info, LAYOUT_ACTIVITYUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_title_bar_layout, LAYOUT_COMMONTITLEBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_service_privacy, LAYOUT_DIALOGSERVICEPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dynamic, LAYOUT_FRAGMENTDYNAMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_forum, LAYOUT_FRAGMENTFORUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_full_reply, LAYOUT_FRAGMENTFULLREPLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_hot, LAYOUT_FRAGMENTHOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_info, LAYOUT_FRAGMENTUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.post_list_top_layout, LAYOUT_POSTLISTTOPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reply_edit_layout, LAYOUT_REPLYEDITLAYOUT);
  }

  /**
   * Single-root binding. It returns a new binding object on each call for a known layout whose
   * root carries the expected tag. It throws when that tag is missing or wrong, and returns null
   * for any id not in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource id comes back as 0, which skips the block below and ends at the null
    // return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for layouts handled here, so views of other layouts may carry no tag
      // without error.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root has no tag fails with a RuntimeException instead of getting
        // null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string: the same string InnerLayoutIdLookup maps to that
      // layout's resource id. equals is called on the literal, so a tag that is not a String fails
      // the match and reaches the throw.
      switch(localizedLayoutId) {
        // For example, a view inflated from R.layout.activity_about looks up to index 1 and lands
        // here. It gets an ActivityAboutBindingImpl only if its tag is exactly
        // "layout/activity_about_0".
        case  LAYOUT_ACTIVITYABOUT: {
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(component, view);
          }
          // Any other tag for this layout, including another suffix, is rejected, and the message
          // carries the received value.
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPSW: {
          if ("layout/activity_change_psw_0".equals(tag)) {
            return new ActivityChangePswBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_psw is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOLLECT: {
          if ("layout/activity_collect_0".equals(tag)) {
            return new ActivityCollectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_collect is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITEMAILPHONE: {
          if ("layout/activity_edit_email_phone_0".equals(tag)) {
            return new ActivityEditEmailPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_email_phone is invalid. Received: " + tag);
        }
        // Trace: R.layout.activity_login looks up to 5, and this case compares the tag with
        // "layout/activity_login_0". A match builds ActivityLoginBindingImpl from the given
        // component and root view.
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMINEDYNAMIC: {
          if ("layout/activity_mine_dynamic_0".equals(tag)) {
            return new ActivityMineDynamicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mine_dynamic is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTICE: {
          if ("layout/activity_notice_0".equals(tag)) {
            return new ActivityNoticeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOSTLIST: {
          if ("layout/activity_post_list_0".equals(tag)) {
            return new ActivityPostListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_post_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECYCLERVIEWLIST: {
          if ("layout/activity_recyclerview_list_0".equals(tag)) {
            return new ActivityRecyclerviewListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_recyclerview_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPLYLIST: {
          if ("layout/activity_reply_list_0".equals(tag)) {
            return new ActivityReplyListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reply_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPORTREVIEW: {
          if ("layout/activity_report_review_0".equals(tag)) {
            return new ActivityReportReviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_report_review is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREVIEWDETAIL: {
          if ("layout/activity_review_detail_0".equals(tag)) {
            return new ActivityReviewDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_review_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSENDREVIEW: {
          if ("layout/activity_send_review_0".equals(tag)) {
            return new ActivitySendReviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_send_review is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERDETAIL: {
          if ("layout/activity_user_detail_0".equals(tag)) {
            return new ActivityUserDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERINFO: {
          if ("layout/activity_user_info_0".equals(tag)) {
            return new ActivityUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_info is invalid. Received: " + tag);
        }
        // The layouts from here on are not activity screens, but the check is the same: one exact
        // tag, otherwise IllegalArgumentException.
        case  LAYOUT_COMMONTITLEBARLAYOUT: {
          if ("layout/common_title_bar_layout_0".equals(tag)) {
            return new CommonTitleBarLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_title_bar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSERVICEPRIVACY: {
          if ("layout/dialog_service_privacy_0".equals(tag)) {
            return new DialogServicePrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_service_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDYNAMIC: {
          if ("layout/fragment_dynamic_0".equals(tag)) {
            return new FragmentDynamicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dynamic is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORUM: {
          if ("layout/fragment_forum_0".equals(tag)) {
            return new FragmentForumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_forum is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFULLREPLY: {
          if ("layout/fragment_full_reply_0".equals(tag)) {
            return new FragmentFullReplyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_full_reply is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOT: {
          if ("layout/fragment_hot_0".equals(tag)) {
            return new FragmentHotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_hot is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERINFO: {
          if ("layout/fragment_user_info_0".equals(tag)) {
            return new FragmentUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_info is invalid. Received: " + tag);
        }
        case  LAYOUT_POSTLISTTOPLAYOUT: {
          if ("layout/post_list_top_layout_0".equals(tag)) {
            return new PostListTopLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for post_list_top_layout is invalid. Received: " + tag);
        }
        // Last case, index 29. A new layout needs four additions: a constant, a put in
        // INTERNAL_LAYOUT_ID_LOOKUP, a case here and an entry in InnerLayoutIdLookup. Without all
        // four, one of the lookups misses it.
        case  LAYOUT_REPLYEDITLAYOUT: {
          if ("layout/reply_edit_layout_0".equals(tag)) {
            return new ReplyEditLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reply_edit_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for an unknown layout id, because every case returns or throws. No default is
    // needed, since the lookup yields only 0 or values from 1 to 29.
    return null;
  }

  /**
   * Multi-root variant. For a known layout it checks the tag of the first view but never builds a
   * binding, so every call that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] from being
    // read out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the rest of the array is never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No layout here binds to multiple root views.
    return null;
  }

  /**
   * Turns a tag string such as "layout/fragment_hot_0" into R.layout.fragment_hot. Null and
   * unknown tags both give 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap accepts a null key, so this guard is what gives null the same 0 result as an unknown
    // tag.
    if (tag == null) {
      return 0;
    }
    // The first use here triggers initialization of InnerLayoutIdLookup, so its map is built on
    // the first getLayoutId call rather than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing happens only for a non-null value, so a missing tag cannot cause a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a variable id to its name. Only id 0 is stored, giving "_all"; SparseArray.get returns
   * null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists further mappers to use alongside this one. Each call builds a new list with new
   * instances.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The androidx base adapters mapper is added first, then the com.chad.library one, and the
    // list keeps that order.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds variable names. As a nested class it is initialized on first access from
   * convertBrIdToString, not together with the outer class.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 and the name "_all" match BR._all, the only id that BR declares.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Tag-to-resource table read by getLayoutId. Every key is the exact string that one case of
   * getDataBinder accepts, so the two must be edited together.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Sized for the 29 entries put below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(29);

    static {
      // Values are the same R.layout ids that INTERNAL_LAYOUT_ID_LOOKUP maps to indexes. A tag
      // resolved by getLayoutId and passed to getDataBinder therefore reaches the case that
      // accepts that same tag.
      sKeys.put("layout/activity_about_0", com.soltetec.qianliexianform.R.layout.activity_about);
      sKeys.put("layout/activity_change_psw_0", com.soltetec.qianliexianform.R.layout.activity_change_psw);
      sKeys.put("layout/activity_collect_0", com.soltetec.qianliexianform.R.layout.activity_collect);
      sKeys.put("layout/activity_edit_email_phone_0", com.soltetec.qianliexianform.R.layout.activity_edit_email_phone);
      sKeys.put("layout/activity_login_0", com.soltetec.qianliexianform.R.layout.activity_login);
      sKeys.put("layout/activity_main_0", com.soltetec.qianliexianform.R.layout.activity_main);
      sKeys.put("layout/activity_mine_dynamic_0", com.soltetec.qianliexianform.R.layout.activity_mine_dynamic);
      sKeys.put("layout/activity_notice_0", com.soltetec.qianliexianform.R.layout.activity_notice);
      sKeys.put("layout/activity_post_list_0", com.soltetec.qianliexianform.R.layout.activity_post_list);
      sKeys.put("layout/activity_recyclerview_list_0", com.soltetec.qianliexianform.R.layout.activity_recyclerview_list);
      sKeys.put("layout/activity_register_0", com.soltetec.qianliexianform.R.layout.activity_register);
      sKeys.put("layout/activity_reply_list_0", com.soltetec.qianliexianform.R.layout.activity_reply_list);
      sKeys.put("layout/activity_report_review_0", com.soltetec.qianliexianform.R.layout.activity_report_review);
      sKeys.put("layout/activity_review_detail_0", com.soltetec.qianliexianform.R.layout.activity_review_detail);
      sKeys.put("layout/activity_search_0", com.soltetec.qianliexianform.R.layout.activity_search);
      sKeys.put("layout/activity_send_review_0", com.soltetec.qianliexianform.R.layout.activity_send_review);
      sKeys.put("layout/activity_setting_0", com.soltetec.qianliexianform.R.layout.activity_setting);
      sKeys.put("layout/activity_splash_0", com.soltetec.qianliexianform.R.layout.activity_splash);
      sKeys.put("layout/activity_user_detail_0", com.soltetec.qianliexianform.R.layout.activity_user_detail);
      sKeys.put("layout/activity_user_info_0", com.soltetec.qianliexianform.R.layout.activity_user_info);
      sKeys.put("layout/common_title_bar_layout_0", com.soltetec.qianliexianform.R.layout.common_title_bar_layout);
      sKeys.put("layout/dialog_service_privacy_0", com.soltetec.qianliexianform.R.layout.dialog_service_privacy);
      sKeys.put("layout/fragment_dynamic_0", com.soltetec.qianliexianform.R.layout.fragment_dynamic);
      sKeys.put("layout/fragment_forum_0", com.soltetec.qianliexianform.R.layout.fragment_forum);
      sKeys.put("layout/fragment_full_reply_0", com.soltetec.qianliexianform.R.layout.fragment_full_reply);
      sKeys.put("layout/fragment_hot_0", com.soltetec.qianliexianform.R.layout.fragment_hot);
      sKeys.put("layout/fragment_user_info_0", com.soltetec.qianliexianform.R.layout.fragment_user_info);
      sKeys.put("layout/post_list_top_layout_0", com.soltetec.qianliexianform.R.layout.post_list_top_layout);
      // HashMap.put overwrites, so a repeated key would silently replace the earlier value; each
      // tag appears once here.
      sKeys.put("layout/reply_edit_layout_0", com.soltetec.qianliexianform.R.layout.reply_edit_layout);
    }
  }
}
