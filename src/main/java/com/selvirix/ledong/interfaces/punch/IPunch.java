package com.selvirix.ledong.interfaces.punch;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 打卡接口
 */

public interface IPunch {



    /**
     * 创建打卡
     * @param name  打卡名称（必填）
     * @param content  打卡简介 （必填）
     * @param address 详细地址（必填）
     * @param longitude 经度（必填）
     * @param latitude  纬度（必填）
     * @param remark  注意事项（选填）
     * @param batch_limit   批量签到限制（必填）
     * @param callback
     */
    public void createPunch(String name,String content,String address,String longitude,String latitude,String remark,int batch_limit,BaseCallback callback);


    /**
     * 修改打卡
     * @param name  打卡名称（必填）
     * @param content  打卡简介 （必填）
     * @param address 详细地址（必填）
     * @param longitude 经度（必填）
     * @param latitude  纬度（必填）
     * @param remark  注意事项（选填）
     * @param batch_limit   批量签到限制（必填）
     * @param callback
     */
    public void updatePunch(String name,String content,String address,String longitude,String latitude,String remark,int batch_limit,BaseCallback callback);



}
