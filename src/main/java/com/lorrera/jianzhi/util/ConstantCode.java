/*
 * Holds app-wide constants: server base addresses, Handler message codes, push credentials, sample
 * JSON, user-facing error texts, request timeout and retry settings, shared flag strings and
 * storage paths. buildBaseRequestUrl assembles the common query prefix, and every API call
 * completes it with its API name.
 */
package com.lorrera.jianzhi.util;

public class ConstantCode {

    /**
     * Not used by buildBaseRequestUrl, which starts from ON_LINT_URL.
     */
    public static final String REQUEST_URL      = "http://app2.parttime.example?";

    /** 接口地址 **/
    public static final String ON_LINT_URL      = "http://apppart.parttime.example?";

    /** 局域网地址 **/
    public static final String FANG_URL      = "http://192.168.2.23:2346?";

    /** 百度定位参数 **/
    public static final int BAIDU_LOCATION = 1;
    /**
     * Message what values posted by BaiduMapUtil, BAIDU_LOCATION for a position fix and
     * RECODE_BAIDU_LOCATION for a geocode result, so one Handler can tell them apart.
     */
    public static final int RECODE_BAIDU_LOCATION = 2;

    /** 检测更新地址 **/
    public static final String UPDATE_URL       = "http://assets.parttime.example/app/android_version.txt";

    /** 小米推送的id和key **/
    public static final String APP_ID           = "YOUR_MIPUSH_APP_ID";

    public static final String APP_KEY          = "YOUR_MIPUSH_APP_KEY";
    /** 假数据 **/
    public static final String testJson         = "{'msg':'操作成功','code':1,'success':true,'data':[{'code':'xiaoshou','name':'销售'},{'code':'kehufuwu','name':'客户服务'},{'code':'kuaiji','name':'会计'},{'code':'chuna','name':'出纳'},{'code':'xingzheng','name':'行政'},{'code':'caigou','name':'采购'},{'code':'pingmiansheji','name':'平面设计'},{'code':'zhiyeguwen','name':'置业顾问'},{'code':'shichang','name':'市场'},{'code':'qiantai','name':'前台'},{'code':'wenyuan','name':'文员'},{'code':'renliziyuan','name':'人力资源'},{'code':'ruanjiankaifa','name':'软件开发'},{'code':'cehua','name':'策划'}]}";

    /** 空数据提示 **/
    public static final String dataErrorMsg     = "很抱歉\n没有您要找的信息";

    /** 网络不给力提示 **/
    public static final String netWorkErrorMsg  = "网路不给力\n请检查后重试";

    /** build接口url **/
    public static String buildBaseRequestUrl() {
        // The base ends in a question mark, so the first parameter takes no ampersand. The result
        // ends with apiname= so the caller can append the API name. The timestamp and token are
        // read on each call, so every URL reflects the current time and login.
        String url = ON_LINT_URL;
        url += "ver=v1.1";
        url += "&mobilesys=android";
        url += "&time=" + System.currentTimeMillis();
        url += "&token=" + SharedPreferencesUtils.getAccountToken();
        url += "&apiname=";
        return url;
    }

    /** post请求 超时时间 **/
    public static int TIMEOUT = 15 * 1000;

    /** post请求 超时后重复请求次数 **/
    public static int RETRY_NUMBER = 1;

    /** 网络状态广播action **/
    public static String NETWORK_BROADCAST_ACTION = "networkBroadcastaction";

    /** 网络状态广播类型 **/
    public static String NETWORK_BROADCAST_TYPE = "networkBroadcastType";

    /** 用户登录传递标识 **/
    public static String loginSuccess = "";

    /** 获取广告标识 **/
    public static String isGetAdv = "";

    /** 检测聊天按钮的最新消息标识 **/
    public static String chatIsNewMsg = "";

    /** sdcard根目录 **/
    public static final String SDCARD_ROOT           = AndroidUtil.getSDCardPath() + "/com.lorrera.jianzhi/";
    /**
     * Computed once, when the class is initialised, from AndroidUtil.getSDCardPath; each subpath
     * is appended to a root that already ends with a slash.
     */
    public static final String FULL_PATH_IMAGE_CACHE = SDCARD_ROOT + "/image/";
    public static final String FULL_PATH_TEMP_DATA   = SDCARD_ROOT + "/tempData/";
    public static final String FULL_PATH_CRASH_LOG   = SDCARD_ROOT + "/crashLog/";
    public static final String FULL_PATH__LOG        = SDCARD_ROOT + "/log/";

}
