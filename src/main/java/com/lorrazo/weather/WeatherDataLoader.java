package com.lorrazo.weather;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvDataLoader;

/**
 * Loader for the weather view. cvId and itemId select the data and are appended to the base URL.
 */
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
    	StringBuilder sb = new StringBuilder(baseUrl).append("&cvId=").append(Integer.toString(cvId));
    	sb.append("&itemId="). append(Integer.toString(itemId));
        String s = sb.toString();
        // ctAction is appended only when it is non-empty.
        if (ctAction != null && ctAction.length() > 0)
            s = (new StringBuilder(String.valueOf(s))).append("&ctAction=").append(ctAction).toString();
        String s2;
        // Null or empty extraParams add nothing.
        if (extraParams == null)
        {
            s2 = "";
        } else
        if (extraParams.length() <= 0)
        {
            s2 = "";
        } else
        {
            // re-encode the value of every key=value pair
            String as[] = CtActEnvHelper.checkSpecValueEx(theCtx, extraParams, this, null, true).split("&");
            s2 = "";
            for (int i = 0; i < as.length; i++)
            {
                String s4 = as[i];
                // Empty pieces, e.g. from a doubled '&', are dropped. A piece without '=', or one
                // that starts with '=', is copied unchanged.
                if (s4.length() == 0)
                    continue;
                int j = s4.indexOf('=');
                if (j > 0)
                {
                    String s5 = s4.substring(0, j);
                    String s6 = ParamCodec.encode(ParamCodec.decode(s4.substring(j + 1)));
                    s2 = (new StringBuilder(String.valueOf(s2))).append("&").append(s5).append("=").append(s6).toString();
                } else
                {
                    s2 = (new StringBuilder(String.valueOf(s2))).append("&").append(s4).toString();
                }
            }
        }
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(s));
        String s1 = s2;
        String s3 = stringbuilder.append(s1).toString();
        // The verify code is computed from the full URL built so far, so this must remain the
        // final step.
        if ("1".equals(ParamCodec.getParam(s3, "needVerifyCode")))
            s3 = (new StringBuilder(String.valueOf(s3))).append("&verifyCode=").append(ParamCodec.makeVerifyCode(s3)).toString();
        return s3;
    }

    private String baseUrl;
    public int cvId;
    public int itemId;
}
