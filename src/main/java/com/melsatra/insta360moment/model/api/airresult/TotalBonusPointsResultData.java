/*
 * Takes the points total from the base class's JSON data when the answer is built.
 */
package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Answer of getTotalPoints: the signed-in user's bonus points.
 */
public class TotalBonusPointsResultData extends BaseApiResultData {

    public int total;

    public TotalBonusPointsResultData(JSONObject data) {
        super(data);
        // getIntValue yields 0 when "total" is missing, the same as a real zero balance.
        total = mJsonData.getIntValue("total");
    }
}
