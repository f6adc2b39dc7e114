/*
 * List item click handler for NanTongBusLineQueryActivity that opens the bus line result screen
 * for the line name in the tapped row of the supplied list.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

import java.util.List;
import java.util.Map;

final class BusLineItemClickListener implements AdapterView.OnItemClickListener {
    final NanTongBusLineQueryActivity activity;
    private final List lineList;

    BusLineItemClickListener(NanTongBusLineQueryActivity activity, List lineList) {
        this.activity = activity;
        this.lineList = lineList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes lineList directly, each element must be a Map with a String LINENAME,
        // and the name is passed through ParamCodec.encodeParam before it becomes the QueryBusName
        // parameter.
        String url = "act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=" + ParamCodec.encodeParam((String)((Map)this.lineList.get(position)).get("LINENAME"));
        UserApp.openUrl(this.activity, view, url);
    }
}
