/*
 * getInstance builds the singleton lazily, and connectUDPSocket must run before sendUDPdata, which
 * uses the socket it opens. The thread started there loops receiving datagrams. It strips
 * everything up to the first colon, parses the rest as a Message and hands TEXT bodies to
 * JsonManage; heartbeats and unparseable packets are dropped. Send and receive failures are only
 * logged.
 */
package com.branetix.vrvedioyule.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.entity.Message;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The process's one UDP socket. Datagrams are UTF-8 text "commandNo:json of Message", sent to the
 * server on SERVER_PORT; replies come back to the same socket.
 */
public class UDPSocketThread implements Runnable {
    private static final String TAG = "UDPSocketThread";
    public static final int SERVER_PORT = 2425;
    private static UDPSocketThread instance;
    private Context context;
    private DatagramSocket socket;

    private UDPSocketThread(BaseApplication application, Context context) {
        this.context = context;
    }

    /**
     * Only the first call's arguments are kept; later ones are ignored once the instance exists.
     */
    public static synchronized UDPSocketThread getInstance(BaseApplication application, Context context) {
        if (instance == null) {
            instance = new UDPSocketThread(application, context);
        }
        return instance;
    }

    /**
     * Opens the socket on a free local port and starts the receiving thread, once per process.
     */
    public synchronized void connectUDPSocket() {
        // A non-null socket means connect already ran, so repeated calls start no second thread.
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
            new Thread(this).start();
        } catch (Exception e) {
            Log.e(TAG, "UDP连接失败", e);
        }
    }

    public void sendUDPdata(int commandNo, String ip, Message msg) {
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "没有服务器地址，不发送");
            return;
        }
        try {
            // For example, commandNo 3 gives the text "3:" followed by the JSON, UTF-8 encoded
            // into one datagram.
            byte[] data = (commandNo + ":" + new Gson().toJson(msg)).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), SERVER_PORT));
        } catch (Exception e) {
            Log.e(TAG, "UDP发送失败", e);
        }
    }

    @Override
    public void run() {
        // Packets longer than 8192 bytes are cut to the buffer size, so the JSON of an oversized
        // message fails to parse.
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // indexOf returns -1 when there is no colon, so the whole text is parsed.
                Message msg = new Gson().fromJson(text.substring(text.indexOf(':') + 1), Message.class);
                if (msg != null && msg.getContentType() == Message.CONTENT_TYPE.TEXT) {
                    new JsonManage(context).getUserTime(msg.getMsgContent());
                }
            } catch (Exception e) {
                Log.e(TAG, "UDP接收出错", e);
            }
        }
    }
}
