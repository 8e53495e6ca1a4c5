/*
 * Builds deal-related HTTP requests and sends them through the helpers inherited from BaseApi,
 * with every result delivered through the BaseCallback passed in. The create calls take a
 * RequestParams the caller has already filled, may add a "tag" query parameter from a source code,
 * and are sent with doPost. The lookup, cancel, confirm and share calls put a single deal_id into
 * a map, turn it into a URL with getUrlFromParam and send it with doGet. The endpoints fall into
 * two path families: the older traindeal and deal paths, and the deal2/userdeal paths used by the
 * _311 methods. Most string constants are m_ad_ source codes, and fromWhere is a static field
 * shared by every instance.
 */
package com.selvirix.ledong.api.deal;

import android.text.TextUtils;

import com.selvirix.ledong.api.BaseApi;
import com.selvirix.ledong.api.BaseCallback;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method returns void and starts a request, so a caller sees the outcome only in the
 * callback it supplied.
 */
public class DealApi extends BaseApi {

    public static final String CREATE_COACH_DEAL = "https://api.sportapp.example/deal/CreateDeal";
    public static final String GET_DEAL_INFO = "https://api.sportapp.example/traindeal/user/GetDealInfo";
    public static final String CANCEL_TRAIN_DEAL = "https://api.sportapp.example/traindeal/user/CancelDeal";
    public static final String CREATE_TRAIN_DEAL = "https://api.sportapp.example/traindeal/user/CreateDeal";
    public static final String GetBalance = "https://api.sportapp.example/userinfo/GetBalance";

    /**
     * These deal2/userdeal endpoints serve the _311 methods and confirmTrainDeal, while the older
     * paths above serve createTrainDeal, getDealInfo, cancelTrainDeal and createCoachDeal.
     */
    public static final String CREATE_TRAIN_DEAL_311 = "https://api.sportapp.example/deal2/userdeal/CreateDeal";
    public static final String CANCEL_TRAIN_DEAL_311 = "https://api.sportapp.example/deal2/userdeal/CancelDeal";
    public static final String GET_DEAL_INFO_311 = "https://api.sportapp.example/deal2/userdeal/GetDealInfo";
    public static final String CONFIRM_TRAIN_DEAL_311 = "https://api.sportapp.example/deal2/userdeal/ConfirmDeal";

    /**
     * This is the same URL string as CREATE_TRAIN_DEAL_311, so class-card deals and _311 training
     * deals post to one endpoint, and only the tag handling differs.
     */
    public static final String CREATE_COURSECARD_DEAL = "https://api.sportapp.example/deal2/userdeal/CreateDeal";

    public static final String GET_DEAL_SHAREINFO = "https://api.sportapp.example/deal2/userdeal/GetDealShareInfo";

    /**
     * Generic source code, and the starting value of fromWhere.
     */
    public static final String DEFAULT = "m_ad_default";

    public static final String COACH_FROM_CLASSCARD_LIST = "m_ad_coach_classCard";//课卡类别列表
    public static final String COACH_FROM_FAV_LIST = "m_ad_coach_collection";//收藏列表
    public static final String COACH_FROM_LIAN_BANNER = "m_ad_coach_banner";//连团购banner
    public static final String COACH_FROM_NATIONAL_PARTNER = "m_ad_partner_allPartner";//约跑列表（全国店）
    public static final String COACH_FROM_RUNNING_GROUP = "m_ad_partner_groupPartner";//约跑列表（连团购）
    public static final String COACH_FROM_SUPERSTAR_COACH = "m_ad_coach_starCoach";//明星教练
    public static final String COACH_FROM_SPORT_LIST = "m_ad_coach_coachList";//教练列表（全国店）
    public static final String COACH_FROM_RUNNING_LIST = "m_ad_partner_partnerList";//约跑列表（全国店）
    public static final String COACH_FROM_HOME_SEARCH = "m_ad_coach_search";//搜索
    public static final String COACH_FROM_HOME_RECOMMEND = "m_ad_coach_homeRecommend";//运动推荐（约教练）
    public static final String COACH_FROM_COURSE_DETAIL = "m_ad_coach_trainingInfo";//连团购详情
    public static final String COACH_FROM_BEGINNERS_GUIDE = "m_ad_coach_newGuider";//约跑三大知识（约教练）
    public static final String COACH_FROM_QUICK_ORDER = "m_ad_coach_dataNow";//快速预约（约教练）
    public static final String COACH_FROM_ORDER_LIST = "m_ad_coach_dealList";//约教练订单列表
    public static final String COACH_FROM_MESSAGE_PUSH = "m_ad_coach_messagePush";//约教练消息推送
    public static final String COACH_FROM_MESSAGE_CENTER = "m_ad_coach_messageCenter";//约教练消息中心
    /**
     * This holds the same string as TRAIN_FROM_LIAN_COURSE, so the tag value alone cannot tell
     * apart a request marked with one from a request marked with the other.
     */
    public static final String COACH_FROM_TRAINNING = "m_ad_training_homeRecommend";


    public static  final String TRAIN_FROM_LIAN_BANNER= "m_ad_training_banner";//运动推荐banner //连团购banner
    public static  final String TRAIN_FROM_LIAN_COURSE= "m_ad_training_homeRecommend";//运动推荐 //连团购列表
    public static  final String TRAIN_FROM_COACH_DETTAIL= "m_ad_training_coach_detail";//教练详情
    public static  final String TRAIN_FROM_SAT_SPORT_DAY= "m_ad_training_saturdaySport";//周六运动推荐
    public static  final String TRAIN_FROM_SEARCH_SPU= "m_ad_training_search_spu";//搜索SPU
    public static  final String TRAIN_FROM_SEARCH_SKU= "m_ad_training_search_sku";//搜索SKU
    public static  final String TRAIN_FROM_DISCOVERY_RECOMMAND= "m_ad_training_findRecommend";//发现页推荐教练
    public static  final String TRAIN_FROM_BANNER_SPU= "m_ad_training_banner_spu";//bannerSPU
    public static  final String TRAIN_FROM_BANNER_SKU= "m_ad_training_banner_sku";//bannerSKU
    public static  final String TRAIN_FROM_SPU_RECOMMAND= "m_ad_training_spuRecommend";//首页推荐SPU
    public static  final String TRAIN_FROM_SKU_RECOMMAND= "m_ad_training_skuRecommend";//首页推荐SKU
    public static  final String TRAIN_FROM_NORMAL_LIST= "m_ad_training_trainingList";//普通列表
    public static  final String TRAIN_FROM_SPUDETAIL_DETAIL= "m_ad_training_spuDetail_skuDetail";//SPU详情
    public static  final String TRAIN_FROM_SPU_DETAIL= "m_ad_training_trainingList_spuDetail";//SPU列表到详情
    public static  final String TRAIN_FROM_SKU_DETAIL= "m_ad_training_trainingList_skuDetail";//SKU列表到详情
    public static  final String TRAIN_FROM_SKUDETAIL_DETAIL_TO_SPU= "m_ad_training_skuDetail_spuDetail";//SKUDetail到SPU 详情
    public static  final String TRAIN_FROM_ORDER_DETAIL= "m_ad_training_dealInfo";//来自订单详情
    public static  final String TRAIN_FROM_ORDER_TO_DETAIL= "m_ad_training_dealInfo_skuDetail";//来自订单详情到SKU详情
    public static  final String TRAIN_FROM_ORDER_LIST= "m_ad_training_dealList";//来自订单列表(运动训练)
    public static  final String TRAIN_FROM_MESSAGE_PUSH= "m_ad_training_messagePush";//运动训练消息推送
    public static  final String TRAIN_FROM_MESSAGE_CENTER= "m_ad_training_messageCenter";//运动训练消息中心


    /**
     * Static and not final, so one value is shared by every DealApi instance and by any code that
     * assigns it; it stays DEFAULT until something overwrites it.
     */
    public static String fromWhere = DEFAULT;

    /**
     * Adds the tag to the caller's own params object before posting, so a RequestParams reused for
     * a later call still carries it; for example, source_code "m_ad_training_banner" adds
     * tag=m_ad_training_banner.
     */
    public void createTrainDeal_311(RequestParams params, String source_code, BaseCallback callback){
        // TextUtils.isEmpty is true for both null and "", so either value skips the tag and the
        // params are posted as they came in.
        if(!TextUtils.isEmpty(source_code)){
            params.addQueryStringParameter("tag",source_code);
        }
        doPost(CREATE_TRAIN_DEAL_311, params, callback);
    }

    /**
     * Builds a one-entry map and lets getUrlFromParam turn it into the request URL, then sends it
     * with doGet; the other deal_id calls below follow the same pattern against their own
     * endpoints.
     */
    public void getDealInfo_311(String deal_id, BaseCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("deal_id", deal_id);
        String url = getUrlFromParam(GET_DEAL_INFO_311, params);
        doGet(url, callback);
    }

    public void cancelTrainDeal_311(String deal_id, BaseCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("deal_id", deal_id);
        String url = getUrlFromParam(CANCEL_TRAIN_DEAL_311, params);
        doGet(url, callback);
    }

    /**
     * This has no counterpart on the older paths and always uses the deal2/userdeal confirm
     * endpoint.
     */
    public void confirmTrainDeal(String deal_id, BaseCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("deal_id", deal_id);
        String url = getUrlFromParam(CONFIRM_TRAIN_DEAL_311, params);
        doGet(url, callback);
    }

    /**
     * 创建训练课课单
     */
    public void createTrainDeal(RequestParams params, String source_code,BaseCallback callback){
        // Same tag rule as createTrainDeal_311, but the request is posted to the older traindeal
        // path.
        if(!TextUtils.isEmpty(source_code)){
            params.addQueryStringParameter("tag",source_code);
        }
        doPost(CREATE_TRAIN_DEAL, params, callback);
    }

    /**
     * Coach deals post to the deal/CreateDeal path, and the tag handling matches the training
     * create calls.
     */
    public void createCoachDeal(RequestParams params, String source_code,BaseCallback callback){
        if(!TextUtils.isEmpty(source_code)){
            params.addQueryStringParameter("tag",source_code);
        }
        doPost(CREATE_COACH_DEAL, params, callback);
    }

    /**
     * 创建次卡课单
     */
    public void createClasscardDeal(RequestParams params, BaseCallback callback){
        // There is no source_code argument, so a tag is present only if the caller already put one
        // into params.
        doPost(CREATE_COURSECARD_DEAL, params, callback);
    }

    /**
     * 获取课单信息
     */
    public void getDealInfo(String deal_id, BaseCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("deal_id", deal_id);
        String url = getUrlFromParam(GET_DEAL_INFO, params);
        doGet(url, callback);
    }

    /**
     * 根据课单id取消订单
     */
    public void cancelTrainDeal(String deal_id, BaseCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("deal_id", deal_id);
        String url = getUrlFromParam(CANCEL_TRAIN_DEAL, params);
        doGet(url, callback);
    }

    /**
     * Share info is looked up by the same deal_id as the other calls, on the deal2/userdeal path.
     */
    public void getDealShareInfo(String deal_id, BaseCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("deal_id", deal_id);
        String url = getUrlFromParam(GET_DEAL_SHAREINFO, params);
        doGet(url, callback);
    }

    /**
     * No parameters are added, so the constant URL is sent exactly as declared.
     */
    public void getBalance(BaseCallback callback){
        doGet(GetBalance, callback);
    }

}
