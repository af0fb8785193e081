/*
 * Handles a camera capture from the message input panel. The parent PickImageAction delivers the
 * captured file to onPicked, which wraps it as an image message and sends it. Chat rooms need
 * their own builder, so the container's session type decides which builder is used.
 */
package com.netease.nim.uikit.business.session.actions;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class CameraAction extends PickImageAction {

    public CameraAction() {
        super(R.drawable.nim_message_takecamera_selector, R.string.input_panel_take,true,1);
    }

    @Override
    protected void onPicked(File file) {
        IMMessage message;
        // A null container falls through to the ordinary builder, which takes its session type
        // from getSessionType().
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(
                    getAccount(),
                    file,
                    file.getName());
        } else {
            message = MessageBuilder.createImageMessage(getAccount(),
                    getSessionType(), file, file.getName());
        }
        sendMessage(message);
    }
}
