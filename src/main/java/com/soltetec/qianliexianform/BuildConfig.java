package com.soltetec.qianliexianform;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.soltetec.qianliexianform";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "web";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String CHANNEL = "web";
    public static final String ONLINE_PARAMS_URL = "https://www.params-host.example/api/index/get_param_by_id.html?id=77";

}
