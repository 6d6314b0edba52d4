package com.branetix.vrvedioyule.socket;

import com.branetix.vrvedioyule.entity.Message;

/**
 * Implemented to claim the messages that belong to one chat screen.
 */
public interface OnActiveChatActivityListenner {

    /**
     * 判断是否是chatActivity发送过来的，如果属于acitvity发送过来
     * @param message 要判断的message
     * @return true：该消息属于chatActivity的message
     * false: 该消息跟chatActivity无关
     */
    boolean isThisActivityMsg(Message message);
}
