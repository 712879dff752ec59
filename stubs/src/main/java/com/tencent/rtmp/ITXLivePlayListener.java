/*
 * Stand-in for Tencent LiteAV's player listener (not served by any registry here): play events by
 * code, and network status.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
