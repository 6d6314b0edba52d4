/*
 * Handles two broadcast actions. A device-bind message whose barcode matches the one saved on this
 * device stores the received use time and starts MyService. A Wi-Fi search request shows a toast
 * and sends the "startwtrunnable" broadcast. Before the action is checked, every received
 * broadcast builds a SocketClientManage and calls intitSocket on it.
 */
package com.branetix.vrvedioyule.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.branetix.vrvedioyule.service.MyService;
import com.branetix.vrvedioyule.socket.SocketClientManage;
import com.branetix.vrvedioyule.util.WifiUtils;

/**
 *  接收广播，做相应的后台操作
 *
 */
public class SocketBroadcast extends BroadcastReceiver {

    private WifiUtils mWifiUtils;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because it is compared with equals below.
        String action=intent.getAction();
        SocketClientManage socketClientManage=new SocketClientManage(context);
        socketClientManage.intitSocket();
        if(action.equals("RECIVER_BIND_DEVICE_ACTIPN")){
            Log.e("socket广播",""+intent.getIntExtra("useTime",0));
            SharedPreferences idCode =context.getSharedPreferences("IdCode", Context.MODE_PRIVATE);
            // When no barcode has been saved, "0" is used, so only a broadcast whose barcode extra
            // is "0" would match.
            String barCodeId=idCode.getString("barCodeId","0");
                //只处理与本机条码一致的广播
                if(intent.getStringExtra("barcode").equals(barCodeId)){
                    SharedPreferences sp = context.getSharedPreferences("userTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("useTime",intent.getIntExtra("useTime",0));
                    // commit writes synchronously, so the new use time is already stored when
                    // MyService is started.
                    edit.commit();
                    Intent intent1 = new Intent(context, MyService.class);
                    context.startService(intent1);
                }
        }else if(action.equals("START_SEARCH_WIFI_ACTION")){
            Toast.makeText(context,"重新搜索wifi",Toast.LENGTH_SHORT).show();
            Intent wtintent=new Intent("startwtrunnable");
            context.sendBroadcast(wtintent);
        }
    }
}
