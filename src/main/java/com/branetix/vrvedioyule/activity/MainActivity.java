/*
 * Main screen of a timed viewing session. It shows a grid of videos filtered by category and mode,
 * counts down the purchased seconds, and returns to the launch screen when they run out or when a
 * "releaselock" broadcast arrives. Focus changes on the category and mode labels post messages to
 * handler, which stores the selection and reloads the grid through GetVideoPathManage. The
 * remaining time is saved to the "timetask" preferences on every tick so that a restart can resume
 * it. A second panel lists the device's launcher apps, and one receiver handles both battery
 * updates and the release broadcast.
 */
package com.branetix.vrvedioyule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.util.FunctionUtil;
import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.adapter.ApplyGridAdapter;
import com.branetix.vrvedioyule.adapter.GridAdapter;
import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.custom.CustomDialog;
import com.branetix.vrvedioyule.database.FileModel;
import com.branetix.vrvedioyule.database.GetVideoPathManage;
import com.branetix.vrvedioyule.entity.ApplyEntity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 程序主界面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * Message codes passed through sendMessage: handler treats MODEL as a mode selection and TYPE
	 * as a category selection.
	 */
	public static final int MODEL = 123;
	public static final int TYPE = 456;
	public static final int COMBINATION = 789;
	private int currentbattery;
	private int totalbattery;
	private TextView surplusbatterytv;
	private GetVideoPathManage manager;
	private List<FileModel> filelist;
	private GridView gv;
	private TextView alltv;
	private TextView moivetv;
	private TextView entertainmenttv;
	private TextView sporttv;
	private TextView recordtv;
	private TextView culturetv;
	private TextView threedtv;
	private TextView twodtv;
	private TextView arounddtv;
	/**
	 * Current category and mode filters passed to getVideoPath. Both start at the value the all
	 * label sends, and each is kept across messages, so changing one keeps the other.
	 */
	private String typename = "全部";
	private String modelname = "全部";
	private TextView datetv;
	private TextView timetv;
	/**
	 * Seconds granted by the launching intent. lefttime holds the seconds remaining; startCount
	 * lowers it by one per second and saves it on each tick.
	 */
	private int usertime;
	private int lefttime = 0;
	/**
	 * Checked by the countdown runnable on every tick. Once it is true the runnable stops
	 * re-posting itself, which ends the countdown.
	 */
	private boolean isStop = false;
	private SharedPreferences sp;
	private boolean isFirst = true;
	/**
	 * Last focused category label and mode label, so their colour can be set back to white when
	 * another label takes focus. The watcher thread paints them blue when focus leaves all labels.
	 */
	private TextView lasttv;
	private TextView lastmtv;
	private int modelnum;
	private TextView surplustimetv;
	private TextView applyTv;
	private TextView movieTv;
	private List<ApplyEntity> applyList;
	private ApplyGridAdapter mApplyGridAdapter;
	private GridView applyGridView;
	private PackageManager pManager;
	private LinearLayout movieLayout;
	private LinearLayout typeLayout;
	private Handler clockHandler;

	/**
	 * Created on the main thread with no Looper argument, so it runs on the main looper and the
	 * runOnUiThread inside runs at once. A message with any other code leaves both filters as they
	 * are but still reloads the grid.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (MODEL):
                    modelname = (String) msg.obj;
                    break;
                case (TYPE):                     
                    typename = (String) msg.obj;
                    break;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getVedioView(typename, modelname);
                }
            });
        }
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
        pManager = this.getPackageManager();

		// findview must run before init, because init's getVedioView uses the gv grid that
		// findview looks up.
		findview();
		init();

		movetoalert();
		// 判断当前是否是第一次登陆
		if (!BaseApplication.isAutoLogin) {
			// Not auto-logged in means a new session: the intent's seconds are saved with islogin
			// true, so getRecoverData below reads them back. On auto-login lefttime stays 0 until
			// getRecoverData restores the saved value.
			usertime = this.getIntent().getIntExtra("usertime", 0);
			lefttime = usertime;

			// 保存当前自动登陆状态
			saveUserTime(lefttime, true);
			Log.e("用户时间", lefttime + "秒");
			saveAutoLoginState(true);
			isStop = false;
		} 
		
		// Decides between resuming the saved countdown and ending an expired session; it also sets
		// the sp field that clearData relies on.
		getRecoverData();
		
		//监听手机电量变化
		IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// One receiver serves both filters and onReceive tells them apart by action. The battery
		// broadcast is sticky, so the current level arrives right after registering.
		registerReceiver(batteryReveiver, batteryfilter );
		
		IntentFilter filter = new IntentFilter("releaselock");
		registerReceiver(batteryReveiver, filter);
		
		// Polls the focused view every 1.2 s until the activity is destroyed. When getName gives
		// no label name, the focused view is not a filter label, and the last chosen labels are
		// painted blue on the UI thread to mark the chosen filters.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!isDestroyed()){
					try {
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					View windowview =getWindow().getDecorView();
					View currentview=windowview.findFocus();
					setonVrListener(currentview, new VrListener() {
						
						@Override
						public void doListener(String name) {
							if(name==""||name==null){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(lasttv!=null){
											lasttv.setTextColor(Color.BLUE);
										}
										if(lastmtv!=null){
											lastmtv.setTextColor(Color.BLUE);
										}
									}
								});
							}
						}
					});
				}
				
			}
		}).start();

	}

	private void movetoalert() {
		// Turns the volume switch off for the device list held by DevicesMainActivity.
		FunctionUtil.setVolumeSwitch(DevicesMainActivity.deviceInfos, false);
		
	}

	/**
	 * Example: a saved currenttime of 1200 with islogin true resumes at 20 minutes. A saved 0
	 * clears the data, resets auto-login and opens WelcomeActivity. With no saved session it
	 * counts from the lefttime set in onCreate.
	 */
	private void getRecoverData() {
		
		sp = this.getSharedPreferences("timetask", MODE_PRIVATE);
		if (sp.getBoolean("islogin", false)) {
			Log.e("再次计时", "next");
			// lefttime is the fallback when the key is missing.
			lefttime = sp.getInt("currenttime", lefttime);

			Log.e("购买时间", lefttime + "秒");
			
			if (lefttime <= 0) {
				Log.e("计费到时", "" + lefttime);
				clearData();
				//恢复BaseApplication状态
				saveAutoLoginState(false);
				stopCount();
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				Log.e("重启后的剩余时间", "" + lefttime);
				startCount();
			}
		} else {

			Log.e("开始计时", "" + lefttime);

			startCount();

		}
		
	}

	/**
	 * Each tick is 1 s apart. For example, lefttime 125 becomes 124 and shows "2分4秒". The overlay
	 * appears only on the tick that lands exactly on 300. On the tick reaching 0 the session is
	 * cleared, but saveUserTime still runs afterwards and stores 0 with islogin true, which
	 * getRecoverData treats as expired on the next start.
	 */
	protected void startCount() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isStop) {

					lefttime = lefttime - 1;
					int m = lefttime / 60;
					int s = lefttime % 60;

					surplustimetv.setText(m + "分" + s + "秒");
					// 每隔一秒执行计时代码
					handler.postDelayed(this, 1000);
					if (lefttime == 300) {
						getWindowTimeDialog();
					}

					// 判断时间到时
					if (lefttime <= 0) {
						Log.e("时间到", "锁屏");
						Toast.makeText(MainActivity.this, "到时间", Toast.LENGTH_SHORT).show();
						stopCount();
						clearData();
						saveAutoLoginState(false);
						Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					// 时时更新保持时间
					saveUserTime(lefttime, true);
				}
			}
		}, 1000);
	}

	public void stopCount() {
		// Only sets the flag. The pending tick sees it and exits, and the clock handler keeps
		// running.
		isStop = true;
	}

	/**
	 * Persists to the "AutoLogin" file and mirrors the value into the static
	 * BaseApplication.isAutoLogin, which onCreate reads to tell a new session from a resumed one.
	 * commit writes synchronously.
	 */
	public void saveAutoLoginState(boolean state) {
		Log.e("isautologin", "登录状态" + state);
		SharedPreferences ssp = getSharedPreferences("AutoLogin", MODE_PRIVATE);
		SharedPreferences.Editor editor = ssp.edit();
		editor.putBoolean("auto", state);
		editor.commit();
		BaseApplication.isAutoLogin = state;
	}

	/**
	 * 界面刷新
	 */

	private void getVedioView(String typename, String modelname) {
		// Replaces the filelist field and builds a new adapter, so the item click listener indexes
		// the same list the grid shows.
		filelist = manager.getVideoPath(typename, modelname);
		GridAdapter adapter = new GridAdapter(MainActivity.this, filelist);
		gv.setAdapter(adapter); // 重新刷新界面
	}

	private void findview() {

		gv = (GridView) this.findViewById(R.id.gv);
		alltv = (TextView) this.findViewById(R.id.type_alltv);
		moivetv = (TextView) this.findViewById(R.id.type_movietv);
		entertainmenttv = (TextView) this.findViewById(R.id.type_mv);
		sporttv = (TextView) this.findViewById(R.id.type_sporttv);
		recordtv = (TextView) this.findViewById(R.id.type_recordtv);
		culturetv = (TextView) this.findViewById(R.id.type_culture);
		threedtv = (TextView) this.findViewById(R.id.model_3dtv);
		twodtv = (TextView) this.findViewById(R.id.model_2dtv);
		arounddtv = (TextView) this.findViewById(R.id.model_360tv);

		datetv = (TextView) this.findViewById(R.id.datetv);
		timetv = (TextView) this.findViewById(R.id.timetv);
		surplustimetv = (TextView) this.findViewById(R.id.surplustimetv);
		surplusbatterytv = (TextView) this.findViewById(R.id.surplusbatterytv);
		applyTv = (TextView) findViewById(R.id.apply_tv);
		movieTv = (TextView) findViewById(R.id.movie_tv);
		movieLayout = (LinearLayout)findViewById(R.id.movie_layout);
		typeLayout = (LinearLayout)findViewById(R.id.type_Layout);

        applyGridView = (GridView)findViewById(R.id.apply_grid_view);

		movieTv.setOnClickListener(this);
        applyTv.setOnClickListener(this);
		getLocaldate();
		getLocaltime();

		// 一加载进来就选中改控件
		alltv.requestFocus();
		alltv.setFocusable(true);
		lasttv = alltv;
		// A background alpha of 0 makes the grid's background transparent; the grid must have a
		// background drawable.
		gv.getBackground().setAlpha(0);

		alltv.setOnFocusChangeListener(this);
		moivetv.setOnFocusChangeListener(this);
		entertainmenttv.setOnFocusChangeListener(this);
		sporttv.setOnFocusChangeListener(this);
		recordtv.setOnFocusChangeListener(this);
		culturetv.setOnFocusChangeListener(this);
		threedtv.setOnFocusChangeListener(this);
		twodtv.setOnFocusChangeListener(this);
		arounddtv.setOnFocusChangeListener(this);

		alltv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				twodtv.setTextColor(Color.WHITE);
				threedtv.setTextColor(Color.WHITE);
				arounddtv.setTextColor(Color.WHITE);
				// Reloads directly instead of going through handler.
				getVedioView("全部", "全部");
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the parent folder name to the player mode: 3D→1, 360→0, 2D→2. Any other
				// name keeps the previous modelnum, which starts at 0.
				String path = filelist.get(position).getFilePath();
				Log.e("模式名称", filelist.get(position).getParentFileName());
				String modelname = filelist.get(position).getParentFileName();
				if (modelname.equals("3D")) {
					modelnum = 1;
				} else if (modelname.equals("360")) {
					modelnum = 0;
				} else if (modelname.equals("2D")) {
					modelnum = 2;
				}
				manager.openVideo(path, modelnum);
			}
		});

        // Starts empty and is filled on the first apply_tv click.
        applyList=new ArrayList<ApplyEntity>();
            mApplyGridAdapter = new ApplyGridAdapter(this,applyList);
            applyGridView.setAdapter(mApplyGridAdapter);
            applyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Launches the chosen app through its package's launch intent.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(applyList.get(i).getPakageName());
                    startActivity(intent);
                }
            });
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		manager = new GetVideoPathManage(this);
		filelist = new ArrayList<FileModel>();
		// Loads the grid once with the starting filters.
		getVedioView(typename, modelname);
		BaseApplication.isVoiceExist = false;
	}

	/**
	 * 搬走物品提醒Dialog
	 */
	public void getAlertDialog() {
		// Builds and shows the dialog; its button only dismisses it.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("物品移动提醒");
		builder.setMessage("你的设备被移动请及时处理...");
		builder.setPositiveButton("知道了,关闭警报声音", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 剩余时间提醒Dialog
	 */
	public void getTimeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("剩余时间提醒");
		builder.setMessage("剩余时间只剩5分钟,请联系管理人员及时充值");
		builder.setPositiveButton("好的,知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	public void getLocaldate() {
		// Set once at creation; it does not change while the activity stays open.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		datetv.setText(date);
	}

	public void getLocaltime() {
		// Re-posts itself every second to refresh the clock; onDestroy removes it with
		// removeCallbacksAndMessages(null).
		clockHandler = new Handler();
		clockHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				String time = sdf.format(new Date());
				timetv.setText(time);
				clockHandler.postDelayed(this, 1000);
			}
		}, 1000);

	}

	/**
	 * 保存当前已经用的时间
	 * 
	 * @param time
	 *            当前使用的时间
	 * @param state
	 *            当前的登录状态
	 */
	public void saveUserTime(int time, boolean state) {
		// Writes to the same "timetask" file that getRecoverData reads. commit is synchronous, so
		// each tick's value is on disk before the next one.
		SharedPreferences sp = this.getSharedPreferences("timetask", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("currenttime", time);
		edit.putBoolean("islogin", state);
		edit.commit();
	}

    @Override
    public void onClick(View view) {
        // movie_tv shows the movie panel and apply_tv shows the apps grid, each hiding the type
        // layout. The back key in onKeyDown restores it.
        switch(view.getId()){
            case R.id.movie_tv:
                movieLayout.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.GONE);
                break;
            case  R.id.apply_tv:
                applyGridView.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.GONE);
                // Apps are queried once; later clicks reuse the filled list.
                if (applyList.size() <= 0) {
                    applyList.addAll(getAllApps(MainActivity.this));
                    mApplyGridAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
	 * 通过View 获取当前控件的名称
	 */
	public interface VrListener{
		public void doListener(String name);
	}
	/**
	 * A null view is skipped. The callback receives getName's result, which is null for views that
	 * are not labels.
	 */
	public void setonVrListener(View v,VrListener callback){
		if(v!=null){
			String location=getName(v);
		    callback.doListener(location);
		}
	}
	
	/**
	 * 通过传进来的view 获取到其名称
	 */
	private String getName(View tv) {
		// Returns null for any id not listed, which the watcher thread reads as focus being off
		// the labels.
		String name=null;
		switch (tv.getId()) {
		case R.id.model_2dtv:
			name = "2D";
			break;
		case R.id.model_3dtv:
			name = "3D";
			break;
		case R.id.model_360tv:
			name = "360";
			break;

		case R.id.type_alltv:
			name = "全部";
			break;
		case R.id.type_movietv:
			name = "电影";
			break;
		case R.id.type_mv:
			name = "MV";
			break;
		case R.id.type_culture:
			name = "文化旅游";
			break;
		case R.id.type_sporttv:
			name = "极限运动";
			break;
		case R.id.type_recordtv:
			name = "纪录片";
			break;
		default:
			break;
		}
		return name;
	}

	public void sendMessage(int type, String message) {
		// obtainMessage takes a pooled Message. It is handled later on the main looper, so the
		// grid reloads after the focus callback returns.
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	public void setlastclose(TextView tv) {
		tv.setTextColor(Color.WHITE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String name;
		switch (v.getId()) {
		// 设置视频模式的显示切换
		case R.id.model_2dtv:

			if (hasFocus) {
				if (lastmtv != null) {
					setlastclose(lastmtv);
				}
				name = "2D";
				sendMessage(MODEL, name);
				lastmtv = twodtv;
			}
			break;

		case R.id.model_3dtv:
			if (hasFocus) {
				if (lastmtv != null) {
					setlastclose(lastmtv);
				}
				name = "3D";
				sendMessage(MODEL, name);
				lastmtv = threedtv;
			}
			break;

		case R.id.model_360tv:
			if (hasFocus) {
				if (lastmtv != null) {
					setlastclose(lastmtv);
				}
				name = "360";
				sendMessage(MODEL, name);
				lastmtv = arounddtv;
			}
			break;

		// 设定视频类型的切换
		case R.id.type_alltv:
			if (hasFocus) {
				setlastclose(lasttv);
				name = "全部";
				sendMessage(TYPE, name);
				lasttv = alltv;
			}
			break;

		case R.id.type_movietv:
			if (hasFocus) {
				setlastclose(lasttv);
				name = "电影";
				sendMessage(TYPE, name);
				lasttv = moivetv;
			}
			break;

		case R.id.type_mv:
			if (hasFocus) {
				setlastclose(lasttv);
				name = "MV";
				sendMessage(TYPE, name);
				lasttv = entertainmenttv;
			}
			break;

		case R.id.type_culture:
			if (hasFocus) {
				setlastclose(lasttv);
				name = "文化旅游";
				sendMessage(TYPE, name);
				lasttv = culturetv;
			}
			break;

		case R.id.type_sporttv:
			if (hasFocus) {
				setlastclose(lasttv);
				name = "极限运动";
				sendMessage(TYPE, name);
				lasttv = sporttv;
			}
			break;

		case R.id.type_recordtv:
			if (hasFocus) {
				setlastclose(lasttv);
				name = "纪录片";
				sendMessage(TYPE, name);
				lasttv = recordtv;
			}
			break;

		default:
			break;
		}
	}
	

  //时间到时，清除缓存数据
	public void clearData() {
	    // Clears every key in the "timetask" file through the sp field set in getRecoverData, so
	    // getRecoverData must have run first.
	    sp.edit().clear().commit();
	    BaseApplication.isFirstTime = false;
	}
	
	//显示时间浮动框
	public void getWindowTimeDialog() {
		// Adds a 750×450 view straight to the WindowManager as a system alert, so it shows above
		// other windows; this type needs the SYSTEM_ALERT_WINDOW permission. The button removes
		// the view.
		WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		LayoutParams para = new LayoutParams();
		para.height =450; 
		para.width = 750;
		para.format = PixelFormat.RGBA_8888;
		para.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN;
		para.type = LayoutParams.TYPE_SYSTEM_ALERT;
		 
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View mView = mLayoutInflater.inflate(R.layout.dialog_time_layout, null);
		wm.addView(mView, para);
		TextView messageView=(TextView) mView.findViewById(R.id.message);
		messageView.setText("剩余时间仅剩5分钟请联系管理员及时充值");
		mView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wm.removeView(mView);
			}
		});
	}
	
	//广播，监听手机电量变化，解锁VR操作成功消息
	public BroadcastReceiver batteryReveiver=new BroadcastReceiver() {
	    @Override
	    public void onReceive(final Context context, Intent intent) {
	        String action = intent.getAction();
	        if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
	           // Example: level 45 with scale 100 shows "45%" and stores "0.45" under
	           // Device_power. The text uses the raw level, while the stored value is level
	           // divided by scale.
	           currentbattery = intent.getIntExtra("level", 0);
	           Log.e("当前电量",""+currentbattery);
	           
		          totalbattery = intent.getIntExtra("scale", 100);
		            Log.e("总电量",""+totalbattery );
		            
		            BigDecimal leDecimal=new BigDecimal(currentbattery);
		            BigDecimal scaleBigDecimal=new BigDecimal(totalbattery);
		            BigDecimal f = leDecimal.divide( scaleBigDecimal );

		            SharedPreferences shared=context.getSharedPreferences("IdCode", MODE_PRIVATE);
                    // apply writes asynchronously, unlike the commit calls used for the session
                    // state.
                    shared.edit().putString("Device_power",f.toString()).apply();
		            

	           runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					surplusbatterytv.setText(currentbattery+"%");
				}
			});
	        }else if(action.equals("releaselock")){
	        	// Ends the session early: resets auto-login, zeroes and then clears the time file,
	        	// stops the countdown, and relaunches the app's entry activity on a cleared stack.
	        	Log.e("解锁","回收VR消息");
                saveAutoLoginState(false);
	        	saveUserTime(0, false);
                clearData();
				stopCount();
				Intent intent1 = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				finish();
	        }
	    }
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the clock's callbacks are removed here. A single unregister removes the receiver
		// for both of its filters.
		clockHandler.removeCallbacksAndMessages(null);
		if(batteryReveiver!=null){
			unregisterReceiver(batteryReveiver);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME and BACK are consumed by returning true. BACK goes from the movie or apps panel
		// back to the type layout and does nothing when that layout is already showing, so it
		// never closes the activity.
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:

				break;
			case KeyEvent.KEYCODE_BACK:
				if (typeLayout.getVisibility() != View.VISIBLE) {
					typeLayout.setVisibility(View.VISIBLE);
					movieLayout.setVisibility(View.GONE);
                    applyGridView.setVisibility(View.GONE);
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public List<ApplyEntity> getAllApps(Context context) {
		// Queries every activity in the launcher category and wraps each as an ApplyEntity. Labels
		// are trimmed before being compared with the two excluded names.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ApplyEntity> mList = new ArrayList<>();
		List<ResolveInfo> infos = pManager.queryIntentActivities(intent, 0);
		for (ResolveInfo info:infos){
			ActivityInfo ai = info.activityInfo;
			Drawable icon = ai.loadIcon(pManager);
			ApplyEntity applyEntity = new ApplyEntity();
			applyEntity.setAppName(ai.loadLabel(pManager).toString().trim());
			applyEntity.setPakageName(ai.applicationInfo.packageName);
			applyEntity.setIcon(icon);
			if (!applyEntity.getAppName().equals("VR视频应用") && (!applyEntity.getAppName().equals("i+卫士"))) {
				mList.add(applyEntity);
			}
		}
		return mList;
	}
}
