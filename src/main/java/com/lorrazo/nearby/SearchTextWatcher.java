package com.lorrazo.nearby;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jscmcc.busnantong.R;

final class SearchTextWatcher implements TextWatcher
{
    final NearbyMapActivity activity;
    
    SearchTextWatcher(NearbyMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable text)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Non-empty text shows the clear button and switches the button to search.
        if (!"".equals(activity.searchEdit.getText().toString()))
        {
            activity.clearButton.setVisibility(View.VISIBLE);
            activity.searchButton.setTag("search");
            activity.searchButton.setBackgroundResource(R.drawable.btn_search);
            return;
        }
        // Empty text hides the clear button. When speechFlag is "0", speech mode is
        // skipped and the previous tag stays.
        activity.clearButton.setVisibility(View.GONE);
        if (!"0".equals(activity.speechFlag))
        {
            activity.searchButton.setTag("speech");
            activity.searchButton.setBackgroundResource(R.drawable.btn_speech);
        }
    }
}
