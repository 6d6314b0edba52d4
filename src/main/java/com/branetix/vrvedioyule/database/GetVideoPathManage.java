/*
 * Fills the video table from the MediaStore video index on a background thread and reads it back
 * filtered by folder names. insertVideoPath opens the shared FileDBManage connection and starts
 * the scan. The scan empties the table, inserts one row per video and closes the connection.
 * getVideoPath reopens the connection before querying. The class also opens a video through an
 * ACTION_VIEW intent and can collect every file path under a directory tree.
 */
package com.branetix.vrvedioyule.database;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetVideoPathManage {

    private Context context;

    private static final int SCAN_OK = 1;
    private static final int Get_OK = 2;
    /**
     * Shared by insertVideoPath, the scan thread and getVideoPath, which all work through its
     * single connection field.
     */
    private FileDBManage fileDBManage;
    //存所有的路径
    private List<String> listAllPath = new ArrayList<>();

    public GetVideoPathManage(Context context) {
        this.context = context;
        fileDBManage = new FileDBManage(context);
    }

    /*
     * 得到所有路径，并存入表
     * */
    public void insertVideoPath() {
        fileDBManage.getDataBaseConn();
        // getVideos returns at once, and the rows appear in the table only after its thread
        // finishes.
        getVideos(context);
    }

    /*
     * 得到数据并返回
     * */
    public List<FileModel> getVideoPath(String ChildFileName, String ParentFileName) {
        fileDBManage.getDataBaseConn();
        List<FileModel> list = fileDBManage.quary(ChildFileName, ParentFileName);
        Gson gson = new Gson();
        Log.e("gson",gson.toJson(list));
        return list;
    }

    public void openVideo(String path, int type) {
        // Types 0 and 1 each add a different extra to the same ACTION_VIEW intent, and type 2 adds
        // none. Any other type starts nothing. The path is parsed as a Uri.
        switch (type) {
            case 0:
                Intent intent0 = new Intent(Intent.ACTION_VIEW);
                intent0.setDataAndType(Uri.parse(path), "video/*");
                intent0.putExtra("isInVrMode", true);
                context.startActivity(intent0);
                break;
            case 1:
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.parse(path), "video/*");
                intent1.putExtra("videoMode", 1);
                context.startActivity(intent1);
                break;
            case 2:

                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.parse(path), "video/*");
                context.startActivity(intent2);
                break;

        }

    }

    /*
     * 描述：扫描媒体库中的所有视频文件并存入表
     *
     * @param context 上下文传值参数
     * */
    private void getVideos(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String path = "";

                Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {
                        MediaStore.Video.Media.DATA
                };
                ContentResolver mContentResolver = context.getContentResolver();

                // Only the file path column is read, with rows ordered by modification date.
                Cursor mCursor = mContentResolver.query(mImageUri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED);

                // Rows are cleared only when the query returns a cursor, so the table then lists
                // just what this scan finds. With a null cursor, nothing changes, no message is
                // sent and the connection stays open.
                if (mCursor != null) {
                    //先删除全部数据
                    fileDBManage.clearnDate();
                    while (mCursor.moveToNext()) {
                        //路径
                        path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        //广告排除
                        if (path.equals("/storage/emulated/0/广告/影片60秒.mp4")) {
                            // This one fixed path is skipped and never stored.
                            continue;
                        }
                        File file = new File(path);
                        //所在文件夹名
                        String ChildFileName = file.getParentFile().getName();
                        String ParentFileName = "";
                        // For /storage/emulated/0/Movies/Action/a.mp4, the split gives seven
                        // parts, so index 4 is Movies, while ChildFileName above is Action.
                        String fileitems[] = path.split("/");
                        //获得倒数第三个字符串，注意：下标越界
                        ParentFileName = fileitems[fileitems.length - 3];
                        FileModel fileBean = new FileModel();
                        //赋值操作
                        fileBean.fileName = getFileName(path);
                        fileBean.filePath = path;
                        fileBean.ChildFileName = ChildFileName;
                        fileBean.ParentFileName = ParentFileName;
                        // The poster is looked up under the 海报 folder of external storage by the
                        // video's name without its extension. If no such .png exists, the path is
                        // stored as empty text.
                        String ThumbnailPicturePath = Environment.getExternalStorageDirectory().getPath() + "/海报/" + getFileName(path) + ".png";
                        File picture_file = new File(ThumbnailPicturePath);
                        if(picture_file.exists()){
                            fileBean.ThumbnailPicturePath = ThumbnailPicturePath;
                        }else{
                            fileBean.ThumbnailPicturePath = "";
                        }
                        //添加数据
                        fileDBManage.insert(fileBean);
                    }
                    // Sent only after every row has been inserted.
                    handler.sendEmptyMessage(SCAN_OK);
                    //正确从sd卡获取数据完成, 记得要关闭数据库连接。
                    fileDBManage.releaseConn();
                    mCursor.close();
                }
            }
        }).start();

    }

    /**
     * 描述：接收视频扫描完成的消息
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_OK:
                case Get_OK:
            }
        }
    };

    //截取路径中不含后缀的文件名
    public String getFileName(String pathandname) {

        // For /a/b/movie.mp4 this returns movie. For /a.b/movie the dot comes before the last
        // slash, so the whole name movie is returned. A string with no slash returns null.
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end > start) {
            return pathandname.substring(start + 1, end);
        } else if (start != -1) {
            // no suffix: the whole name
            return pathandname.substring(start + 1);
        } else {
            return null;
        }
    }

    //递归获取路径
    public void getAllPath(String path) {
        File f = new File(path);
        File[] t = f.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, which also ends
        // the recursion at that point.
        if (t == null) {
            return;
        }
        for (int i = 0; i < t.length; i++) {
            if (t[i].isDirectory()) {
                getAllPath(t[i].getPath());
            } else {
                // Entries accumulate across calls, since the list is not cleared here.
                listAllPath.add(t[i].getPath());
            }
        }
    }

}
