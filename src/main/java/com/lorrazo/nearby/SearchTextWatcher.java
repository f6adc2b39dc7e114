package com.lorrazo.nearby;

import android.text.Editable;
import android.text.TextWatcher;

import com.jscmcc.busnantong.R;

final class SearchTextWatcher implements TextWatcher
{
    final NearbyMapActivity activity;
    
    SearchTextWatcher(NearbyMapActivity nearbymapactivity)
    {
        activity = nearbymapactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // Non-empty text shows the clear button (0 is VISIBLE) and switches the button to search.
        if (!"".equals(activity.searchEdit.getText().toString()))
        {
            activity.clearButton.setVisibility(0);
            activity.searchButton.setTag("search");
            activity.searchButton.setBackgroundResource(R.drawable.btn_search);
            return;
        }
        // Empty text hides the clear button (8 is GONE). When speechFlag is "0", speech mode is
        // skipped and the previous tag stays.
        activity.clearButton.setVisibility(8);
        if (!"0".equals(activity.speechFlag))
        {
            activity.searchButton.setTag("speech");
            activity.searchButton.setBackgroundResource(R.drawable.btn_speech);
        }
    }
}
