/*
 * Envelope for socket messages: an integer type, of which JsonManage acts only on 1, and a data
 * payload. The payload starts as an empty SendActivateEntity, so getData is not null unless
 * setData is given null.
 */
package com.branetix.vrvedioyule.socket;

import java.io.Serializable;

public class SendVrEntity implements Serializable {
    private static final long serialVersionUID = 1L;//解决警告

    private int type;  //消息类型
    private SendActivateEntity data=new SendActivateEntity();//详细内容数据

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public SendActivateEntity getData() {
        return data;
    }
    public void setData(SendActivateEntity data) {
        this.data = data;
    }

}
