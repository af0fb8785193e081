/*
 * Fetches the read-receipt details of a team message from the NIM team service and exposes them as
 * LiveData. The returned LiveData holds no value until the fetch succeeds.
 */
package com.netease.nim.demo.session.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;

public class AckModelRepository {

    public LiveData<TeamMsgAckInfo> getMsgAckInfo(IMMessage message) {
        final MutableLiveData<TeamMsgAckInfo> teamMsgAckInfoLiveData = new MutableLiveData();
        NIMSDK.getTeamService().fetchTeamMessageReceiptDetail(message).setCallback(new RequestCallback<TeamMsgAckInfo>() {
            @Override
            public void onSuccess(TeamMsgAckInfo param) {
                // Only a successful fetch publishes a value. The failure and exception callbacks
                // leave the LiveData empty, so observers just never fire.
                teamMsgAckInfoLiveData.setValue(param);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
        // Returned at once, before the asynchronous fetch completes. Callers must observe it
        // rather than read its value directly.
        return teamMsgAckInfoLiveData;
    }
}
