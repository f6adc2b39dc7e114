/*
 * Builds the weather request URL from a fixed base, cvId and itemId, an optional ctAction, the
 * caller's extraParams with each value decoded and re-encoded, and a verify code when the URL asks
 * for one.
 */
package com.lorrazo.weather;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvDataLoader;

public final class WeatherDataLoader extends CvDataLoader
{

    public WeatherDataLoader()
    {
        baseUrl = "http://weather.example:8081/svc/ct/view.nx?isWM=1&dataType=json";
        cvId = 18083;
        itemId = 1;
    }

    @Override
    public final String getDataUrl()
    {
    	String url = baseUrl + "&cvId=" + cvId + "&itemId=" + itemId;
        if (ctAction != null && ctAction.length() > 0)
            url += "&ctAction=" + ctAction;
        String params;
        if (extraParams == null)
        {
            params = "";
        } else
        if (extraParams.length() <= 0)
        {
            params = "";
        } else
        {
            // re-encode the value of every key=value pair
            String pairs[] = CtActEnvHelper.checkSpecValueEx(theCtx, extraParams, this, null, true).split("&");
            // Empty pieces are skipped, and pieces with no '=' after their first character are
            // kept verbatim; "&addparam=P_CITY_CODE:X", if passed through unchanged, splits into
            // an empty piece and one pair with '=' at index 8.
            params = "";
            for (int i = 0; i < pairs.length; i++)
            {
                String pair = pairs[i];
                if (pair.length() == 0)
                    continue;
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    String value = ParamCodec.encode(ParamCodec.decode(pair.substring(eq + 1)));
                    params += "&" + pair.substring(0, eq) + "=" + value;
                } else
                {
                    params += "&" + pair;
                }
            }
        }
        url += params;
        // The verify code covers the whole URL built so far, so it must be appended last.
        if ("1".equals(ParamCodec.getParamValue(url, "needVerifyCode")))
            url += "&verifyCode=" + ParamCodec.makeVerifyCode(url);
        return url;
    }

    private String baseUrl;
    public int cvId;
    public int itemId;
}
