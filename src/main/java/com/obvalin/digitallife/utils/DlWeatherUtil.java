/*
 * Maps the text of a weather condition to the drawable id of its icon. The table is filled once in
 * a static block. getCurrentWeatherImg looks a string up exactly and returns 0 when there is no
 * icon for it.
 */
package com.obvalin.digitallife.utils;

import com.obvalin.digitallife.R;

import java.util.HashMap;

public class DlWeatherUtil {

    /**
     * Keys must match the weather text exactly, including ranges, which are written with a hyphen,
     * as in "小雨-中雨".
     */
    private static HashMap<String, Integer> _map = new HashMap<String, Integer>();

    static {
        _map.put("晴",R.drawable.shenghuo_ic_qing_nor);
        _map.put("多云",R.drawable.shenghuo_ic_duoyun_nor);
        _map.put("阴",R.drawable.shenghuo_ic_yin_nor);
        _map.put("阵雨",R.drawable.shenghuo_ic_zhenyu_nor);
        _map.put("雷阵雨",R.drawable.shenghuo_ic_leizhenyu_nor);
        _map.put("雷阵雨伴有冰雹",R.drawable.shenghuo_ic_leiyubanyoubingbao_nor);
        _map.put("雨夹雪",R.drawable.shenghuo_ic_yujiaxue_nor);
        _map.put("小雨",R.drawable.shenghuo_ic_xiaoyu_nor);
        _map.put("中雨",R.drawable.shenghuo_ic_zhongyu_nor);
        _map.put("大雨",R.drawable.shenghuo_ic_dayu_nor);
        _map.put("暴雨",R.drawable.shenghuo_ic_baoyu_nor);
        _map.put("大暴雨",R.drawable.shenghuo_ic_dabaoyu_nor);
        _map.put("特大暴雨",R.drawable.shenghuo_ic_tedabaoyu_nor);
        _map.put("冻雨",R.drawable.shenghuo_ic_dongyu_nor);
        _map.put("小雨-中雨",R.drawable.shenghuo_ic_xiaoyuzhaunzhongyu_nor);
        _map.put("中雨-大雨",R.drawable.shenghuo_ic_zhongyuzhuandayu_nor);
        _map.put("大雨-暴雨",R.drawable.shenghuo_ic_dayuzhuanbaoyu_nor);
        _map.put("阵雪",R.drawable.shenghuo_ic_zhenxue_nor);
        _map.put("小雪",R.drawable.shenghuo_ic_xiaoxue_nor);
        _map.put("中雪",R.drawable.shenghuo_ic_zhongxue_nor);
        _map.put("大雪",R.drawable.shenghuo_ic_daxue_nor);
        _map.put("暴雪",R.drawable.shenghuo_ic_baoxue_nor);
        _map.put("小雪-中雪",R.drawable.shenghuo_ic_xiaoxuezhuanzhongxue_nor);
        _map.put("中雪-大雪",R.drawable.shenghuo_ic_zhongxuezhuandaxue_nor);
        _map.put("大雪-暴雪",R.drawable.shenghuo_ic_daxuezhuanbaoxue_nor);
        _map.put("雾",R.drawable.shenghuo_ic_wu_nor);
        _map.put("霾",R.drawable.shenghuo_ic_mai_nor);
        _map.put("浮尘",R.drawable.shenghuo_ic_fuchen_nor);
        _map.put("扬沙",R.drawable.shenghuo_ic_yangsha_nor);
        _map.put("沙尘暴",R.drawable.shenghuo_ic_shachenbao_nor);
        _map.put("强沙尘暴",R.drawable.shenghuo_ic_qiangshachenbao_nor);
    }

    /**
     * 根据天气状态返回对应天气的图片id/<br>
     */
    public static int getCurrentWeatherImg(String w) {
        // 0 means "no icon" for both null and unknown text; callers must check for it before using
        // the value as a resource id.
        if (w == null) {
            return 0;
        }
        // The lookup is an exact String match, so "小雨 " with a trailing space, or "小雨转中雨", finds
        // nothing and gives 0.
        Integer img = _map.get(w);
        return img != null ? img : 0;
    }

}
