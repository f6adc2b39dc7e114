/*
 * Records an AUTO_ID event for the given service, carrying the stored id through StatRecorder,
 * once a CtDataLoader finishes with result code "0". Fetch completion, errors and cancellation are
 * ignored.
 */
package com.lorrazo.jsbusstat;

import com.lorrazo.ba.ctact.CtDataLoader;

final class AutoIdListener implements CtDataLoader.OnCtDataEvent {
    private final String autoId;
    final StatService service;

    AutoIdListener(StatService service, String autoId) {
        this.service = service;
        this.autoId = autoId;
    }

    @Override // com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent
    public final void afterFetchData() {
    }

    @Override // com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent
    public final void onDataError(String error) {
    }

    @Override // com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent
    public final void onDataLoaded(CtDataLoader loader) {
        // Any other result code, null included, records nothing.
        if ("0".equals(loader.resultCode)) {
            StatRecorder.addEventRecord(this.service, "AUTO_ID", this.autoId);
        }
    }

    @Override // com.lorrazo.ba.ctact.CtDataLoader.OnCtDataEvent
    public final void onDataCanceled() {
    }
}
