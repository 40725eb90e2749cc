package com.soltetec.qianliexianform;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131034155;
        public static final int btn_text_color_selector = 2131034162;
        public static final int dot_red = 2131034213;
        public static final int mainColor = 2131034555;
        public static final int purple_200 = 2131034723;
        public static final int purple_500 = 2131034724;
        public static final int purple_700 = 2131034725;
        public static final int tab_title_text_color_selector = 2131034739;
        public static final int teal_200 = 2131034740;
        public static final int teal_700 = 2131034741;
        public static final int white = 2131034785;
        public static final int white30 = 2131034786;
        public static final int white39 = 2131034787;
        public static final int white40 = 2131034788;
        public static final int white50 = 2131034789;
        public static final int white60 = 2131034790;
        public static final int white70 = 2131034791;
        public static final int white80 = 2131034792;
        public static final int windowBackground = 2131034794;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int add_video_edit_bg = 2131165271;
        public static final int avatar_circle_shape = 2131165272;
        public static final int bg_red_dot = 2131165278;
        public static final int btn_bg_shape = 2131165289;
        public static final int gray_4corner_shape = 2131165303;
        public static final int gray_circle_shape = 2131165304;
        public static final int ic_launcher_background = 2131165321;
        public static final int ic_launcher_foreground = 2131165322;
        public static final int light_black_border_shape = 2131165347;
        public static final int light_gray_2corner_shape = 2131165348;
        public static final int main_black_corner_shape = 2131165357;
        public static final int main_color_16corner_borner_shape = 2131165358;
        public static final int main_color_16corner_shape = 2131165359;
        public static final int main_color_24corner_borner_shape = 2131165360;
        public static final int main_color_9corner_alpha_shape = 2131165361;
        public static final int next_page_selector = 2131165383;
        public static final int pre_page_selector = 2131165396;
        public static final int red_circle_shape = 2131165398;
        public static final int review_gray_shape = 2131165399;
        public static final int switch_btn_shape = 2131165400;
        public static final int tab_bg_shape = 2131165401;
        public static final int tab_title_shape = 2131165402;
        public static final int toast_bg_shape = 2131165406;
    }

    public static final class id {
        private id() {
        }

        public static final int actionSort = 2131230791;
        public static final int action_text_bold = 2131230810;
        public static final int action_text_center = 2131230811;
        public static final int action_text_h1 = 2131230812;
        public static final int action_text_h2 = 2131230813;
        public static final int action_text_h3 = 2131230814;
        public static final int action_text_italic = 2131230815;
        public static final int action_text_left = 2131230816;
        public static final int action_text_right = 2131230817;
        public static final int action_text_underline = 2131230818;
        public static final int appBarLayout = 2131230832;
        public static final int block = 2131230846;
        public static final int clBtn = 2131230880;
        public static final int clContainer = 2131230881;
        public static final int clInfo = 2131230882;
        public static final int collapsingToolbarLayout = 2131230889;
        public static final int container = 2131230893;
        public static final int delete = 2131230914;
        public static final int dot = 2131230930;
        public static final int drawerLayout = 2131230940;
        public static final int edit = 2131230948;
        public static final int editText = 2131230949;
        public static final int editor_text_container = 2131230951;
        public static final int emptyViewStub = 2131230955;
        public static final int empty_image = 2131230956;
        public static final int empty_text = 2131230957;
        public static final int errorViewStub = 2131230963;
        public static final int etAccount = 2131230965;
        public static final int etContent = 2131230966;
        public static final int etEmail = 2131230967;
        public static final int etNewPsw = 2131230968;
        public static final int etOldPsw = 2131230969;
        public static final int etPhone = 2131230970;
        public static final int etPsw = 2131230971;
        public static final int etRepeatNewPsw = 2131230972;
        public static final int etTitle = 2131230973;
        public static final int flContainer = 2131230991;
        public static final int flContent = 2131230992;
        public static final int flDrawer = 2131230993;
        public static final int flUser = 2131230994;
        public static final int followView = 2131230999;
        public static final int frameLayout = 2131231003;
        public static final int imageView = 2131231031;
        public static final int imageViewOne = 2131231032;
        public static final int imageViewThree = 2131231033;
        public static final int imageViewTwo = 2131231034;
        public static final int ivArrow = 2131231050;
        public static final int ivAvatar = 2131231051;
        public static final int ivAvatars = 2131231052;
        public static final int ivBack = 2131231053;
        public static final int ivBigIcon = 2131231054;
        public static final int ivCheck = 2131231055;
        public static final int ivChoose = 2131231056;
        public static final int ivCollect = 2131231057;
        public static final int ivDelete = 2131231058;
        public static final int ivFullReply = 2131231059;
        public static final int ivIcon = 2131231060;
        public static final int ivInsertImage = 2131231061;
        public static final int ivLike = 2131231062;
        public static final int ivMore = 2131231063;
        public static final int ivNextPage = 2131231064;
        public static final int ivPrePage = 2131231065;
        public static final int ivReview = 2131231066;
        public static final int ivReviewAvatar = 2131231067;
        public static final int ivSearch = 2131231068;
        public static final int ivSend = 2131231069;
        public static final int ivTag = 2131231070;
        public static final int ivTextStyle = 2131231071;
        public static final int iv_right = 2131231095;
        public static final int iv_title_back = 2131231101;
        public static final int lastReview = 2131231107;
        public static final int like = 2131231115;
        public static final int line = 2131231116;
        public static final int linearLayout = 2131231120;
        public static final int llAbout = 2131231123;
        public static final int llAgreement = 2131231124;
        public static final int llBlockList = 2131231125;
        public static final int llBottom = 2131231126;
        public static final int llChangePsw = 2131231127;
        public static final int llClear = 2131231128;
        public static final int llCollect = 2131231129;
        public static final int llCurrReview = 2131231130;
        public static final int llDeleteAccount = 2131231131;
        public static final int llDynamic = 2131231132;
        public static final int llEdit = 2131231133;
        public static final int llEmail = 2131231134;
        public static final int llFollow = 2131231135;
        public static final int llImage = 2131231136;
        public static final int llLike = 2131231137;
        public static final int llNotice = 2131231138;
        public static final int llPhone = 2131231139;
        public static final int llPrivacy = 2131231140;
        public static final int llProblem = 2131231141;
        public static final int llResult = 2131231142;
        public static final int llReview = 2131231143;
        public static final int llReviewList = 2131231144;
        public static final int llSort = 2131231145;
        public static final int llTag = 2131231146;
        public static final int llTop = 2131231147;
        public static final int ll_back = 2131231148;
        public static final int ll_right = 2131231151;
        public static final int normal = 2131231247;
        public static final int progressBar = 2131231279;
        public static final int recyclerView = 2131231288;
        public static final int relativeLayout = 2131231289;
        public static final int relative_layout = 2131231290;
        public static final int reply = 2131231291;
        public static final int report = 2131231292;
        public static final int reverse = 2131231293;
        public static final int review = 2131231295;
        public static final int reviewContainer = 2131231296;
        public static final int richEditor = 2131231297;
        public static final int rvHistory = 2131231308;
        public static final int rvHot = 2131231309;
        public static final int rvKeyword = 2131231310;
        public static final int share = 2131231339;
        public static final int smartRefreshLayout = 2131231350;
        public static final int swipeRefreshLayout = 2131231387;
        public static final int switchTuisong = 2131231388;
        public static final int tabLayout = 2131231389;
        public static final int textView = 2131231415;
        public static final int toolBar = 2131231434;
        public static final int tvAccount = 2131231448;
        public static final int tvAction = 2131231449;
        public static final int tvAll = 2131231450;
        public static final int tvAuthor = 2131231451;
        public static final int tvCancel = 2131231452;
        public static final int tvCancelBlock = 2131231453;
        public static final int tvCollectNum = 2131231454;
        public static final int tvConfirm = 2131231455;
        public static final int tvContent = 2131231456;
        public static final int tvCount = 2131231457;
        public static final int tvCredits = 2131231458;
        public static final int tvCurrReviewNum = 2131231459;
        public static final int tvDay = 2131231460;
        public static final int tvDesc = 2131231461;
        public static final int tvEmail = 2131231462;
        public static final int tvFanNum = 2131231463;
        public static final int tvFind = 2131231464;
        public static final int tvFloor = 2131231465;
        public static final int tvFollowNum = 2131231466;
        public static final int tvForget = 2131231467;
        public static final int tvJinqian = 2131231468;
        public static final int tvLastPostTitle = 2131231469;
        public static final int tvLastPostUsername = 2131231470;
        public static final int tvLeftNum = 2131231471;
        public static final int tvLikeNum = 2131231472;
        public static final int tvLogin = 2131231473;
        public static final int tvMsgCount = 2131231474;
        public static final int tvName = 2131231475;
        public static final int tvNameAvatar = 2131231476;
        public static final int tvNickname = 2131231477;
        public static final int tvNum = 2131231478;
        public static final int tvPageInfo = 2131231479;
        public static final int tvPhone = 2131231480;
        public static final int tvPostName = 2131231481;
        public static final int tvPostNum = 2131231482;
        public static final int tvPrivacy = 2131231483;
        public static final int tvReason = 2131231484;
        public static final int tvRegister = 2131231485;
        public static final int tvReplyCount = 2131231486;
        public static final int tvReplyNum = 2131231487;
        public static final int tvReview = 2131231488;
        public static final int tvReviewContent = 2131231489;
        public static final int tvReviewNickname = 2131231490;
        public static final int tvReviewReplyNum = 2131231491;
        public static final int tvReviewTime = 2131231492;
        public static final int tvReviewUsername = 2131231493;
        public static final int tvRules = 2131231494;
        public static final int tvSearch = 2131231495;
        public static final int tvSignOut = 2131231496;
        public static final int tvSort = 2131231497;
        public static final int tvTime = 2131231498;
        public static final int tvTitle = 2131231499;
        public static final int tvTitleSize = 2131231500;
        public static final int tvTryAgain = 2131231501;
        public static final int tvUsername = 2131231502;
        public static final int tvVersion = 2131231503;
        public static final int tvWeifeng = 2131231504;
        public static final int tvYear = 2131231505;
        public static final int tv_right = 2131231524;
        public static final int tv_title = 2131231532;
        public static final int utvBottomIconView = 2131231543;
        public static final int utvLeftIconView = 2131231544;
        public static final int utvRightIconView = 2131231545;
        public static final int utvTopIconView = 2131231546;
        public static final int view = 2131231549;
        public static final int viewBottom = 2131231550;
        public static final int viewPager = 2131231551;
        public static final int viewTop = 2131231552;
        public static final int webView = 2131231563;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_about = 2131427373;
        public static final int activity_change_psw = 2131427374;
        public static final int activity_collect = 2131427375;
        public static final int activity_edit_email = 2131427377;
        public static final int activity_edit_email_phone = 2131427378;
        public static final int activity_login = 2131427379;
        public static final int activity_main = 2131427380;
        public static final int activity_mine_dynamic = 2131427381;
        public static final int activity_notice = 2131427382;
        public static final int activity_post_list = 2131427383;
        public static final int activity_recyclerview_list = 2131427387;
        public static final int activity_register = 2131427388;
        public static final int activity_reply_list = 2131427389;
        public static final int activity_report_review = 2131427390;
        public static final int activity_review_detail = 2131427391;
        public static final int activity_search = 2131427392;
        public static final int activity_send_review = 2131427393;
        public static final int activity_setting = 2131427394;
        public static final int activity_splash = 2131427395;
        public static final int activity_user_detail = 2131427396;
        public static final int activity_user_info = 2131427397;
        public static final int adapter_block_user_list = 2131427398;
        public static final int adapter_dynamic_item = 2131427399;
        public static final int adapter_follow_user_item = 2131427400;
        public static final int adapter_forum_section_item = 2131427401;
        public static final int adapter_forum_title = 2131427402;
        public static final int adapter_history_keyword = 2131427403;
        public static final int adapter_hot_keyword = 2131427404;
        public static final int adapter_keyword_item = 2131427405;
        public static final int adapter_notice_item = 2131427406;
        public static final int adapter_reply_item = 2131427407;
        public static final int adapter_reply_top_webview_item = 2131427408;
        public static final int adapter_report_item = 2131427409;
        public static final int adapter_review_detail_item = 2131427410;
        public static final int adapter_review_item = 2131427411;
        public static final int adapter_review_top_webview_item = 2131427412;
        public static final int adapter_review_webview_item = 2131427413;
        public static final int adapter_single_image_review_item = 2131427414;
        public static final int adapter_special_review_item = 2131427415;
        public static final int adapter_three_image_review_item = 2131427416;
        public static final int adapter_two_image_review_item = 2131427417;
        public static final int common_title_bar_layout = 2131427419;
        public static final int dialog_service_privacy = 2131427437;
        public static final int empty_view_layout = 2131427438;
        public static final int follow_layout = 2131427439;
        public static final int fragment_dynamic = 2131427440;
        public static final int fragment_forum = 2131427441;
        public static final int fragment_forum_recycler_layout = 2131427442;
        public static final int fragment_full_reply = 2131427443;
        public static final int fragment_hot = 2131427444;
        public static final int fragment_user_info = 2131427447;
        public static final int home_tab_layout = 2131427448;
        public static final int layout_editor_text = 2131427459;
        public static final int menu_sort_layout = 2131427484;
        public static final int net_error_layout = 2131427515;
        public static final int post_list_top_layout = 2131427531;
        public static final int reply_edit_layout = 2131427532;
        public static final int review_child_item_layout = 2131427533;
        public static final int review_empty_layout = 2131427534;
        public static final int user_avatar_view = 2131427564;
        public static final int utils_toast_view = 2131427565;
    }

    public static final class menu {
        private menu() {
        }

        public static final int review_more_action_menu = 2131492864;
        public static final int sort_menu = 2131492865;
        public static final int sort_review_menu = 2131492866;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int bold = 2131558400;
        public static final int h1 = 2131558401;
        public static final int h2 = 2131558402;
        public static final int h3 = 2131558403;
        public static final int ic_back = 2131558404;
        public static final int ic_cb_checked = 2131558405;
        public static final int ic_cb_uncheck = 2131558406;
        public static final int ic_collect = 2131558407;
        public static final int ic_collected = 2131558408;
        public static final int ic_delete_cha = 2131558410;
        public static final int ic_do_like = 2131558412;
        public static final int ic_edit = 2131558413;
        public static final int ic_empty_review = 2131558415;
        public static final int ic_follow_image = 2131558416;
        public static final int ic_full_edit = 2131558417;
        public static final int ic_func_collect = 2131558418;
        public static final int ic_func_dongtai = 2131558419;
        public static final int ic_func_follow = 2131558420;
        public static final int ic_func_msg = 2131558421;
        public static final int ic_func_problem = 2131558422;
        public static final int ic_func_tuisong = 2131558423;
        public static final int ic_gray_avatar = 2131558424;
        public static final int ic_gray_collect = 2131558425;
        public static final int ic_launcher = 2131558426;
        public static final int ic_launcher_round = 2131558427;
        public static final int ic_liked = 2131558428;
        public static final int ic_load_error = 2131558429;
        public static final int ic_logo = 2131558430;
        public static final int ic_logo_normal = 2131558431;
        public static final int ic_logo_round = 2131558432;
        public static final int ic_no_favorite = 2131558434;
        public static final int ic_reply_font = 2131558435;
        public static final int ic_reply_image = 2131558436;
        public static final int ic_review = 2131558437;
        public static final int ic_review_btn = 2131558438;
        public static final int ic_review_three_point = 2131558439;
        public static final int ic_right_arrow = 2131558440;
        public static final int ic_search = 2131558442;
        public static final int ic_send_msg = 2131558443;
        public static final int ic_sort = 2131558444;
        public static final int ic_splash_slogan = 2131558445;
        public static final int ic_tag_daxiao = 2131558446;
        public static final int ic_tag_shangshi = 2131558447;
        public static final int ic_tag_shangwei = 2131558448;
        public static final int ic_tag_shangxiao = 2131558449;
        public static final int ic_tag_shaowei = 2131558450;
        public static final int ic_tag_xiashi = 2131558451;
        public static final int ic_tag_xiawei = 2131558452;
        public static final int ic_tag_xinbing = 2131558453;
        public static final int ic_tag_zhongshi = 2131558454;
        public static final int ic_tag_zhongwei = 2131558455;
        public static final int ic_tag_zhongxiao = 2131558456;
        public static final int ic_test_icon = 2131558457;
        public static final int ic_triangle_left = 2131558458;
        public static final int ic_triangle_left_disable = 2131558459;
        public static final int ic_triangle_right = 2131558460;
        public static final int ic_triangle_right_disable = 2131558461;
        public static final int ic_uncollect = 2131558462;
        public static final int ic_white_duihao = 2131558463;
        public static final int ic_white_more = 2131558464;
        public static final int italic = 2131558465;
        public static final int justify_center = 2131558466;
        public static final int justify_left = 2131558467;
        public static final int justify_right = 2131558468;
        public static final int underline = 2131558469;
    }

    public static final class raw {
        private raw() {
        }

        public static final int ca = 2131689472;
        public static final int ca4 = 2131689473;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755036;
    }

    public static final class style {
        private style() {
        }

        public static final int BaseRipperStyle = 2131820813;
        public static final int CollapsedAppBar = 2131820817;
        public static final int CommonBtnStyle = 2131820818;
        public static final int DialogStyle = 2131820819;
        public static final int ExpandedAppBar = 2131820823;
        public static final int Theme_QianLieXianForm = 2131821163;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int provider_paths = 2131951618;
    }
}
