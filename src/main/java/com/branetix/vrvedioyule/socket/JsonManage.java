/*
 * Converts between socket JSON text and SendVrEntity objects. reciverJson builds the outgoing
 * type-1 message from a use time and the stored barcode. getUserTime reads an incoming message
 * and, for type 1, rebroadcasts its barcode and use time as an Intent. returnType reads the "type"
 * field that getUserTime relies on.
 */
package com.branetix.vrvedioyule.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonManage {
    private Context context;
    private Gson gson;
    private SocketClientManage socketClientManage;
    private ReciverMsgListener mReciverMsgListener;

    public JsonManage(Context context) {
        this.context = context;
        gson = new Gson();
        socketClientManage = new SocketClientManage(context);
    }

    /**
     * 返回json数据
     * @return 返回json数据
     */
    public static String getJson(Object object) {
        // If Gson throws, the exception is dropped and the empty string is returned.
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(object);
        } catch (Exception e) {

        }
        return json;
    }
    /**
     *判断第几次接受的消息
     * @param msg 接收到的json信息
     */
    public static int returnType(String msg) {
        // Stays 0 when the text is not valid JSON or has no integer "type". getUserTime then
        // ignores the message.
        int num = 0;
        try {
            JSONObject jsonObject = new JSONObject(msg);

            num = jsonObject.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 解析服务端发来的json，并将解析到的购买时间以广播发出
     */
    public void getUserTime(String json) {
        int type=returnType(json);
        Log.i("SocketSend","接收"+json);
        // Only type 1 is handled; any other type is dropped without a broadcast.
        if(type==1){

            SendVrEntity sendVrEntity= gson.fromJson(json, SendVrEntity.class);
            Log.i("Test",""+sendVrEntity.getData().getUseTime());
            // Receivers must register for this exact action string to get the barcode and useTime
            // extras.
            Intent intent=new Intent("RECIVER_BIND_DEVICE_ACTIPN");
            intent.putExtra("barcode",sendVrEntity.getData().getBarcode());

            intent.putExtra("useTime",sendVrEntity.getData().getUseTime());
            context.sendBroadcast(intent);
        }

    }

    /**
     * 设备启动后发送的数据
     * @param userTime 本地存储的最后一次剩余的购买时间
     */
    public String reciverJson(int userTime){
        Log.e("回复信息", "回复次数");
        SendVrEntity sendVrEntity = new SendVrEntity();
        sendVrEntity.setType(1);
        SendActivateEntity sendActivateEntity = new SendActivateEntity();
        sendActivateEntity.setUseTime(userTime);
        // Falls back to "0" when no barcode has been saved under "IdCode"/"barCodeId".
        String barCodeId = context.getSharedPreferences("IdCode", Context.MODE_PRIVATE).getString("barCodeId", "0");
        sendActivateEntity.setBarcode(barCodeId);
        sendVrEntity.setData(sendActivateEntity);
         // 要传送的json格式
        String json = getJson(sendVrEntity);//转换成json字符串
        Log.e("回复的数据", "" + json);

        // For example, a stored time of 3600 gives JSON with type 1 and a data object holding the
        // barcode and useTime 3600.
        return json;
    }

    public void setOnReciverMsgListener(ReciverMsgListener reciverMsgListener) {
        this.mReciverMsgListener = reciverMsgListener;
    }

    public interface ReciverMsgListener {
        void onReciverMsgListener(SendVrEntity activateEntity);
    }
}
