/*
 * Puts the first speech result's text into the activity's search box; a null or empty text shows a
 * toast instead.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.util.SpeechHelper;

import java.util.List;

final class VoiceResultHandler implements SpeechHelper.SpeechResultListener
{
    final NearbyMapActivity activity;
	
    VoiceResultHandler(NearbyMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onResult(List<SpeechHelper.SpeechResult> list)
    {
        // Only the first entry is read, so the list must hold at least one result.
        String text = list.get(0).text;
        if (text != null && text.length() > 0)
        {
            activity.searchEdit.setText(text);
        } else
        {
            UserApp.showToast("\u65E0\u6CD5\u83B7\u53D6\u5230\u8BED\u97F3\u4FE1\u606F\uFF01");
        }
    }
}
