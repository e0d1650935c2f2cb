/*
 * Main screen of the app. It starts and binds the Bluetooth LE service, shows connection, signal,
 * lock and alarm state in its buttons and images, and runs a fingerprint match over the link.
 * Broadcasts from the service arrive in mReceiver, which either updates views or passes
 * fingerprint replies to doFingerThing. That method advances a state held in the service (Nothing,
 * SearchGetImage, SearchImg2Tz, Search) and sends the next framed command through sendCommand.
 * Shared flags such as warning-ignore live in BluetoothApplication, and a 30-second lockTimer
 * re-enables warnings once a weight above zero is reported.
 */
package com.belbevio.smartbabycat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevio.smartbabycat.activity.BluetoothScanActivity;
import com.belbevio.smartbabycat.activity.FingerMangerActivity;
import com.belbevio.smartbabycat.activity.SafeDistanceActivity;
import com.belbevio.smartbabycat.activity.TestTwoActivity;
import com.belbevio.smartbabycat.dialog.DialogReceiver;
import com.belbevio.smartbabycat.guideview.GuideView;
import com.belbevio.smartbabycat.progressbar.BaseProgressDialog;
import com.belbevio.smartbabycat.progressbar.ProgressDialog;
import com.belbevio.smartbabycat.utils.ActivityCollector;
import com.belbevio.smartbabycat.utils.Constant;
import com.belbevio.smartbabycat.utils.ImageUtils;
import com.belbevio.smartbabycat.utils.NormalSettings;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 应用主界面
 * 
 */
public class MainActivity extends AutoLayoutActivity implements OnClickListener{
	private final String TAG="MainActivity";
	private TextView title_main;
	// 主界面蓝牙按钮
	private Button bluebt;
	// 主界面铃声按钮
	private Button ringbt;
	// 主界面震动按钮
	private Button vibratebt;
	// 主界面连接状态文字显示
	private TextView btstate;
	// 主界面锁状态图
	private ImageView lockImg;
	// 退出按钮
	private Button quitbt;
	//对话框
	private BaseProgressDialog hud;
	private GuideView guideView;
	// 是否第一次连接
	private boolean firtTime=true;
	public final static int NOTHING=0x000000b;
	private BluetoothAdapter mBluetoothAdapter;
	private static final int REQUEST_ENABLE_BT = 1;
	private String deviceName=null;
	private String deviceAddress=null;
	private NormalSettings normalSettings;
	/**
	 * Delay in milliseconds (30 s) before a lock timer task may clear the warning-ignore flag;
	 * both the lockImg click and a fingerprint match use it.
	 */
	private int lockTime=30000;
	// 等待结束后恢复警告
	private TimerTask lockTask;
	/**
	 * Only one pending restore is kept: every place that schedules a task first cancels and nulls
	 * the old timer, and closeLockTimer lets other classes do the same.
	 */
	private Timer lockTimer;
	// 主界面信号强度图片显示
	private ImageView signalIv;
	/**
	 * First taken from the application in onCreate, then replaced in onServiceConnected and set to
	 * null if the service disconnects; most handlers here call it without a null check.
	 */
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Broadcast action sent after a fingerprint match, carrying an int extra "type" that groups
	 * the matched id into 1 to 10.
	 */
	public static final String FIRSTFINGER="com.belbevio.smartbabycat.FIRSTFINGER";
	// 指纹部分
	private Button fingerprintbt;
	// 防丢器警报
	private Button securitybt;	
	private Handler mHandler;
	
	int notifyId=100;
	/**
	 * Set in onCreate so other components can reach this screen through getInstance; onDestroy
	 * does not clear it.
	 */
	public static MainActivity instance;
	private PowerManager.WakeLock wakeLock = null;    
	private int lastSingalState=0;

	public static MainActivity getInstance(){
	        return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Remove notification bar  		
		setContentView(R.layout.activity_main);
		ActivityCollector.addActivity(this);		
		instance=this;
		mHandler=new Handler();		
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
		BluetoothApplication bluetoothApplication=BluetoothApplication.getInstance();	
		// Each event posts two runnables. The image changes after 10 ms. The light command waits 1
		// s and is sent only if the link is still connected. A true value shows lockout and turns
		// the light off; false shows lockin and turns it on.
		bluetoothApplication.setLockStateListener(new BluetoothApplication.lockStateListener() {       //开锁、关锁监听        
			@Override
			public void response(final boolean rec) {
				mHandler.postDelayed(new Runnable() {    //开锁、关锁界面及灯
		              @Override     
		             public void run() {  
		            	if (rec) {
		            		lockImg.setBackgroundResource(R.drawable.lockout);
		            	} else {
		            		lockImg.setBackgroundResource(R.drawable.lockin);
						}
						}  
		         }, 10);  
				mHandler.postDelayed(new Runnable() {    
		              @Override     
		             public void run() {   
		            if (mBluetoothLeService.getmConnected()) {
		            	if (rec) { 
		            		turnOffReaLight();
						} else {
		            		turnOnReaLight();
						}   
					}                   
		             }  
		         }, 1000); 
			}
		});
		
		// The image is changed through mHandler so the view is touched on the UI thread: true
		// shows main_securityclose, false shows main_security.
		bluetoothApplication.setDistanceStateListener(new BluetoothApplication.distanceStateListener() {    //报警静音监听
			
			@Override   
			public void response(final boolean rec) {   
				mHandler.postDelayed(new Runnable() {    //界面防丢、警报开关图片监听
		              @Override     
		             public void run() { 
		            	 if (rec) {
		            		 securitybt.setBackgroundResource(R.drawable.main_securityclose);
		            	 } else {
		            		 securitybt.setBackgroundResource(R.drawable.main_security);
						}
		             }  
		         }, 10); 
			}
		});
		// Order matters: initBluetooth runs before the service, the settings and the adapter are
		// read from the application, and UiInit and onResume rely on normalSettings and
		// mBluetoothAdapter being set.
		BluetoothApplication.getInstance().initBluetooth();
		mBluetoothLeService=BluetoothApplication.getInstance().getBluetoothLeService();
        normalSettings=BluetoothApplication.getInstance().getmNormalSettings();
        // 初始化蓝牙参数设置
        mBluetoothAdapter = BluetoothApplication.getInstance().getmBluetoothAdapter();
		// The service is both started and bound, so it keeps running after the unbind in
		// onDestroy. Binding is asynchronous: onServiceConnected runs on the main thread after
		// onCreate returns, by which time deviceName and deviceAddress below are already read.
		startBtService();
		bindBtService();		
		UiInit();//控件资源绑定
		//注册receiver
		registerReceiver(mReceiver, makeFilter());
		// 获取蓝牙设备信息
		deviceName = normalSettings.getDeviceName();
		deviceAddress= normalSettings.getDeviceAddress();
		// With a saved device, onServiceConnected will call connect for it, so a non-cancelable
		// wait dialog is shown and dismissed after 2 s if it is still showing.
		if (deviceName!=null&&deviceAddress!=null) {
			// 若有已保存的设备，显示等待对话框
			hud.show();
			mHandler.postDelayed(new Runnable() {	
				@Override 
				public void run() {  
				if(hud.isShowing()){  
					hud.dismiss();		                	
				}  
			}  
			}, 2000);   
		}	
	}	
 
	@Override    
	protected void onResume() {
		super.onResume();		//主界面onResume
		Log.d(TAG, "chotestonResume");
		ActivityCollector.setCurrentActivity(this);
		ActivityCollector.setmCurrentClass(MainActivity.class);
		// If Bluetooth is off, the user is asked to enable it; a cancel comes back in
		// onActivityResult with REQUEST_ENABLE_BT and finishes the activity.
		if (!mBluetoothAdapter.isEnabled()) {//初始化蓝牙
		    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}	
		// Only the on states are applied here; onClick sets the off images when a setting is
		// switched off.
		if (normalSettings.getRing()) {   //铃声开  更新界面
			ringbt.setBackgroundResource(R.drawable.main_ringpress); 
		}
		if (normalSettings.getVibrate()) {   //震动开   更新界面
			vibratebt.setBackgroundResource(R.drawable.main_vibraebtpress);
		} 
		if (normalSettings.getDistance()) {  //防盗器开   更新界面
			securitybt.setBackgroundResource(R.drawable.main_securityclose);				
		}
		if (mBluetoothLeService!=null) {
			// Resetting the fingerprint state to Nothing lets the next FINGER_ISPRESS_MAIN start a
			// fresh match even if an earlier exchange was left unfinished.
			mBluetoothLeService.setFingerState(Constant.COMMAND_Nothing);
			if (mBluetoothLeService.getmConnected()) {
				btstate.setText(getString(R.string.connect)+mBluetoothLeService.getmDeviceName());
				bluebt.setBackgroundResource(R.drawable.main_btpress);
				if (BluetoothApplication.getInstance().getWarningIgnore()) {//主界面警报图
					lockImg.setBackgroundResource(R.drawable.lockout);
				} else {
					lockImg.setBackgroundResource(R.drawable.lockin);
				}
			} else {
				btstate.setText(getString(R.string.noconnect));	
				signalIv.setBackgroundResource(R.drawable.main_signal0); 
				bluebt.setBackgroundResource(R.drawable.main_btselector);
			}	
		} else {
			btstate.setText(getString(R.string.noconnect));	
			signalIv.setBackgroundResource(R.drawable.main_signal0); 
			bluebt.setBackgroundResource(R.drawable.main_btselector);
		}
	}
 
	
    /**
     * 控件初始化
     */
	private void UiInit(){
				title_main=(TextView) findViewById(R.id.title_main);
				title_main.setOnClickListener(this);
				// A long press opens TestTwoActivity, while a short click is handled in onClick
				// and opens SafeDistanceActivity.
				title_main.setOnLongClickListener(new OnLongClickListener() {   //长按打开重量调试界面
					@Override
					public boolean onLongClick(View v) {
						startActivity(new Intent(MainActivity.this, TestTwoActivity.class));
						return true;
					}
				});
				// One wait dialog is reused for both the startup wait and the post-scan wait; it
				// is not cancelable, so only the timed dismiss closes it.
				hud=new ProgressDialog(MainActivity.this);
		        hud.setCancelable(false);
				//蓝牙连接状态
				btstate=(TextView) findViewById(R.id.btstate);
				signalIv=(ImageView) findViewById(R.id.signalIv);
				//警报图片和按钮
				lockImg=(ImageView) findViewById(R.id.lockImg);
				lockImg.setOnClickListener(this);				
				bluebt=(Button) findViewById(R.id.bluebt);
				bluebt.setOnClickListener(this);
				vibratebt=(Button) findViewById(R.id.vibratebt);
				vibratebt.setOnClickListener(this);
				ringbt=(Button) findViewById(R.id.ringbt);
				ringbt.setOnClickListener(this);
				fingerprintbt=(Button) findViewById(R.id.fingerprintbt);
				fingerprintbt.setOnClickListener(this);
				securitybt=(Button) findViewById(R.id.securitybt);
				securitybt.setOnClickListener(this);
				quitbt=(Button)findViewById(R.id.quitbt);
				quitbt.setOnClickListener(this);
				//第一次打开时的Leadview显示 
				if (!normalSettings.getFist()) {
					//创建一个图片显示
					ImageView iv = new ImageView(this);
					iv.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.lead, 60, 60));
					// 定义好需要显示的布局参数
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// 把定义好的参数设置到图片上
					iv.setLayoutParams(params);
					// 设置好参数以后就展示
					guideView = GuideView.Builder.newInstance(this).setTargetView(bluebt).setCustomGuideView(iv).setDirction(GuideView.Direction.RIGHT_TOP).setShape(GuideView.MyShape.SQUARE).setBgColor(getResources().getColor(R.color.shadow)).setOnclickListener(new GuideView.OnClickCallback(){
																										            					@Override
																										            					public void onClickedGuideView() {	
																										            					}
																										            				}).build();
					guideView.show();		
				}			
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lockImg:    //警报开关
			// Toggles the warning-ignore flag. Clearing it cancels any pending restore. Setting it
			// while connected arms a fresh 30 s timer whose task clears the flag again only if
			// getBtUtil() is non-null and a weight above zero is reported. Otherwise warnings stay
			// ignored.
			if (BluetoothApplication.getInstance().getWarningIgnore()) {   //处于放弃警告时，取消放弃警告
				BluetoothApplication.getInstance().setWarningIgnore(false);
				if (lockTimer!=null) {
					lockTimer.cancel();
					lockTimer=null;
				}
			} else {   //放弃警告
				BluetoothApplication.getInstance().setWarningIgnore(true);  //若存在定时，取消该定时重新定时
				if (mBluetoothLeService.getmConnected()) {
					if (lockTimer!=null) {
						lockTimer.cancel();
						lockTimer=null;
					}
					lockTimer=new Timer();
					lockTask=new TimerTask() {
						// Runs on the Timer's background thread, so it changes only the flag and
						// touches no views.
						@Override
						public void run() {
							if (BluetoothApplication.getInstance().getBtUtil()!=null) {
								if (mBluetoothLeService.getWeightBaby()>0) {
									BluetoothApplication.getInstance().setWarningIgnore(false);									
								}	
							}							
						}
					};
					lockTimer.schedule(lockTask, lockTime);	
				}		        
			}			
			break;
		case R.id.bluebt:    //主界面蓝牙按钮
			// When not connected, the scan screen opens with request code 2, and its
			// CONNECTSUCCESS result shows the wait dialog. When connected, the user is asked to
			// confirm a disconnect.
			if (!mBluetoothLeService.getmConnected()) {
					Intent intent=new Intent(this,BluetoothScanActivity.class);
					startActivityForResult(intent, 2);
					firtTime=true;
			} else {				
				showDialog();				
			}			
			break;
		case R.id.ringbt:
			// Each toggle saves the new value first and then swaps the image, so onResume later
			// reads the same state.
			if(normalSettings.getRing()){	//铃声开更新界面图片			
				normalSettings.saveSetting(NormalSettings.M_RING, false);
				ringbt.setBackgroundResource(R.drawable.main_ring);								
			} else {
				normalSettings.saveSetting(NormalSettings.M_RING, true);
				ringbt.setBackgroundResource(R.drawable.main_ringpress);				
			}
			break;
		case R.id.vibratebt:
			if (normalSettings.getVibrate()) {   //震动开更新界面图片				
				normalSettings.saveSetting(NormalSettings.M_VIBRATE, false);		 
				vibratebt.setBackgroundResource(R.drawable.main_vibrate);	
				// Turning vibration off also stops any vibration already running.
				BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
			} else {
				normalSettings.saveSetting(NormalSettings.M_VIBRATE, true);				
				vibratebt.setBackgroundResource(R.drawable.main_vibraebtpress);				
			}
			break;
		case R.id.fingerprintbt:
			if (mBluetoothLeService.getmConnected()) {
				Intent intent=new Intent(MainActivity.this, FingerMangerActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplication(), getString(R.string.connectbtfirst), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.securitybt:       //防盗器警报界面图片 和 静音
			// The saved distance setting and the application flag are flipped together; this
			// handler changes no image itself.
			if (BluetoothApplication.getInstance().getOutDistanceWarningIgnore()) {   //取消静音更新带防盗器警报界面图片和状态
				normalSettings.saveSetting(NormalSettings.M_DISTANCE, false);
				BluetoothApplication.getInstance().setOutDistanceWarningIgnore(false);				
			} else {
				normalSettings.saveSetting(NormalSettings.M_DISTANCE, true);
				BluetoothApplication.getInstance().setOutDistanceWarningIgnore(true);				
			}
			break;
		case R.id.title_main:    //安全距离界面
			startActivity(new Intent(MainActivity.this, SafeDistanceActivity.class));
			break;
		case R.id.quitbt:  //退出	
			onBackPressed();			
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
		
	@Override
	protected void onStop() {//程序停止运行，处于后台
		super.onStop();		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding is skipped when the application reports a shutdown, because the shutdown path
		// already called unbindBtService. A second unbind of the same connection throws
		// IllegalArgumentException.
		mBluetoothLeService.dismissNotify();
		unregisterReceiver(mReceiver);
		if (!BluetoothApplication.getInstance().getIsShutDown()) {
			unbindBtService();
		}
		BluetoothApplication.getInstance().getRingUtils().stop();
		BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
		ActivityCollector.removeActivity(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first-run guide is hidden as soon as any activity started from here returns.
		if (guideView!=null) {
			guideView.hide();
		}
		// Refusing to enable Bluetooth finishes this screen. A CONNECTSUCCESS result, checked for
		// any request code, shows the wait dialog for 3 s.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else if (resultCode==BluetoothScanActivity.CONNECTSUCCESS) {
			hud.show();
			mHandler.postDelayed(new Runnable() {	
				@Override 
				public void run() {  
				if(hud.isShowing()){   
					hud.dismiss();		                	
				}  				
			}  
			}, 3000);    
		}
	}
	//注册Action
	private IntentFilter makeFilter(){
		// The receiver is registered in onCreate and unregistered in onDestroy, so these actions
		// reach it only while this activity exists.
		final IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(BluetoothLeService.RSSI_DATA);
		intentFilter.addAction("com.belbevio.smartbabycat.bluetooth.RSSIMAX_REFRESH");
		intentFilter.addAction(DialogReceiver.ACTION);
		intentFilter.addAction(SafeDistanceActivity.REFRESH_DISTANCE);
		intentFilter.addAction(BluetoothLeService.FINGER_ISPRESS_MAIN);
		intentFilter.addAction(BluetoothLeService.FINGER_MESSAGE_MAIN);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ERROR);
		return intentFilter;
	}
	
	//监听接收Action
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so the cases may touch views directly; several still post
			// with a 10 ms delay.
			switch (intent.getAction()) {
			case BluetoothLeService.FINGER_ISPRESS_MAIN:    //指纹按下，开始获取图像
			Log.d(TAG, "FINGER_ISPRESS_MAIN");
			// A press starts a match only when no fingerprint exchange is running and getIsFlash()
			// is false, so repeated presses during an exchange are ignored.
			if (mBluetoothLeService.getFingerState()==Constant.COMMAND_Nothing&&!BluetoothApplication.getInstance().getIsFlash()) {
					mBluetoothLeService.setFingerState(Constant.COMMAND_SearchGetImage);
					FingerGetImage();
				}
			break;
			case BluetoothLeService.FINGER_MESSAGE_MAIN:
				// Each reply advances the fingerprint state machine in doFingerThing; the loop
				// only builds a log line of the signed byte values.
				final byte[] data=intent.getByteArrayExtra("data");				
				String str="";
				for (int i = 0; i < data.length; i++) {
					str+=data[i]+"**";
				}
				Log.d(TAG, "mReceiver data: "+str);				
				doFingerThing(data);  //指纹仪完成响应事件
				break;
			case BluetoothLeService.RSSI_DATA:   //接收RSSI值并处理
					int level=intent.getIntExtra("level", 0);
					// A level of -1 means connected and becomes a TIP_NORMAL broadcast on
					// DialogReceiver.ACTION. This receiver also gets that broadcast, but only
					// TIP_DISCONNECT changes the views. Other levels update the signal image, and
					// a missing extra gives 0.
					if (level==-1) {     //显示接入消息
						Intent intentD=new Intent(DialogReceiver.ACTION);
				        intentD.putExtra("type", DialogReceiver.TIP_NORMAL);
				        intentD.putExtra("content", "已连上婴儿车!");
				        sendBroadcast(intentD);
					}
					else {
						 Log.d(TAG, "level: "+level);
						 mHandler.postDelayed(new Runnable() {  // 延时更新信号图片
				              @Override     
				             public void run() {   	            	
				            	 setSignalImg(level);
				             }  
				         }, 10); 		
					}	
				break;
			case DialogReceiver.ACTION:
				int type=(Integer) intent.getSerializableExtra("type");
				// Only a disconnect tip resets the views; other tip types are left to other
				// receivers.
				if (type==DialogReceiver.TIP_DISCONNECT) { //关闭则让主界面蓝牙符号关闭
					btstate.setText("");
					signalIv.setBackgroundResource(R.drawable.main_signal0);
					bluebt.setBackgroundResource(R.drawable.main_btselector);
				}	
				break;			
			case BluetoothLeService.ACTION_GATT_CONNECTED:  //更新界面
				// On connect, the text and images are refreshed and any open disconnect dialog is
				// closed. Warning-ignore is cleared if a weight above zero is already reported, so
				// warnings resume at once.
				BluetoothApplication.getInstance().getVibratorUtil().Vibrate(false);
		        btstate.setText(getString(R.string.connect)+mBluetoothLeService.getmDeviceName());
				bluebt.setBackgroundResource(R.drawable.main_btpress);
				if (BluetoothApplication.getInstance().getWarningIgnore()) {
					lockImg.setBackgroundResource(R.drawable.lockout);
				} else {
					lockImg.setBackgroundResource(R.drawable.lockin);
				}		
				BluetoothApplication.getInstance().getDisconnectDialog().dimiss();
				if (mBluetoothLeService!=null) {
					if (mBluetoothLeService.getWeightBaby()>0) {  //有体重则取消放弃警告
						BluetoothApplication.getInstance().setWarningIgnore(false);
					}
				}		
				break;
			case BluetoothLeService.ERROR:  //连接失败后更新界面及提示语
				// After a failed connection, the views are reset to the unconnected look and a
				// failure dialog is shown.
				mHandler.postDelayed(new Runnable() {    
		              @Override     
		             public void run() {   	            	
		            	 	btstate.setText(getString(R.string.noconnect));
							signalIv.setBackgroundResource(R.drawable.main_signal0);
							bluebt.setBackgroundResource(R.drawable.main_btselector);
							showNoTips();    
		             }  
		         }, 10); 				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The dialog is not cancelable, so only its OK button closes it.
	 */
	private void showNoTips(){
		final View view=View.inflate(MainActivity.this, R.layout.dialog_firstconnect, null);
		final AlertDialog alertDialog=new AlertDialog.Builder(MainActivity.this).setCancelable(false).setView(view).show();
		TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);		
		tvTitle.setText(getString(R.string.errorconncet));
		Button btn1=(Button) view.findViewById(R.id.okbt);
		btn1.setOnClickListener(new OnClickListener() {   //连接失败等警告
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();						
			}
		});
	}

	
	@Override
    public void onBackPressed() {	
		// Back and the quit button both go through the shutdown confirmation instead of simply
		// leaving the screen.
		showOutDialog();
    }
	
	/**
	 * Runs the same shutdown sequence as the OK button in showOutDialog, for the positive button
	 * of a standard dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    //take the corresponding action for each case
		@Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	mBluetoothLeService.setIsShutdown();	    //shut down
	        	shutdown();	    //shut down
	            final BaseProgressDialog hudshudown=new ProgressDialog(MainActivity.this);
				hudshudown.setCancelable(false);
				hudshudown.show();
			
			    mHandler.postDelayed(new Runnable() {   
		            @Override     
		            public void run() {  
		            	BluetoothApplication.getInstance().setWarningIgnore(true);	
		    			lockImg.setBackgroundResource(R.drawable.lockout);
		                hudshudown.dismiss();
				        mBluetoothLeService.disconnectOver();	
				        mBluetoothLeService.close();
				        unbindBtService();
					    stopBtService();
				        ActivityCollector.finishAll();
		            }  
		        }, 3000); 	               // delay for 3 seconds
	            
	            break;
	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
	
	private void showOutDialog(){
		final View view=View.inflate(MainActivity.this, R.layout.dialog_mainbt, null);
		final android.app.AlertDialog alertDialog=new android.app.AlertDialog.Builder(this).setView(view).setCancelable(true).show();
		TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		
		tvTitle.setText(getString(R.string.shutdown));
		Button okbt=(Button) view.findViewById(R.id.okbt);
		okbt.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
		        // Shutdown order: mark the service as shutting down and send the shutdown write at
		        // once. After 3 s, ignore warnings, disconnect, close, unbind and stop the
		        // service, then finish every collected activity. The unbind here is why onDestroy
		        // skips its own.
		        mBluetoothLeService.setIsShutdown();
				// shut down
				shutdown();
	            final BaseProgressDialog hudshudown=new ProgressDialog(MainActivity.this);
				hudshudown.setCancelable(false);
				hudshudown.show();
				alertDialog.dismiss();
				
				mHandler.postDelayed(new Runnable() {   
			         @Override     
					 public void run() {  
						BluetoothApplication.getInstance().setWarningIgnore(true);		
						lockImg.setBackgroundResource(R.drawable.lockout);
		                hudshudown.dismiss();
				        mBluetoothLeService.disconnectOver();	
				        mBluetoothLeService.close();
				        unbindBtService();
					    stopBtService();
				        ActivityCollector.finishAll();
		            }  
		        }, 3000); 	               // delay for 3 seconds
		      }
		});
		Button cancelbt=(Button) view.findViewById(R.id.cancelbt);
		cancelbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();										
			}
		});
	}
	
			
	//***************命令**********
	public void sendCommand(int leng,byte[] data){
		// Frame layout: seven fixed bytes, then leng as two bytes, then the payload, then a
		// two-byte checksum at leng+7 and leng+8, in an array of leng+9 bytes. leng counts the
		// payload plus the checksum, so data.length must be leng-2 for the checksum to follow the
		// payload.
		byte[] command=new byte[leng+9];   //共需发送的数据长度
		command[0]=(byte) 0xEF;
		command[1]=(byte) 0x01;
		command[2]=(byte) 0xFF;
		command[3]=(byte) 0xFF;
		command[4]=(byte) 0xFF;
		command[5]=(byte) 0xFF;
		command[6]=(byte) 0x01;
		// The length is stored high byte first; for example, leng 3 gives 0x00, 0x03.
		command[7]=(byte) (leng/256);
		command[8]=(byte) (leng%256);
		for (int i = 0; i < data.length; i++) {
			command[9+i]=data[i]; //放入数据
		}
		// The checksum is the unsigned sum of bytes 6 through leng+6. Example for FingerGetImage
		// (leng 3, data {0x01}): 1+0+3+1 = 5, stored as 0x00, 0x05 in bytes 10 and 11 of a 12-byte
		// frame.
		int ck=0;
		for (int i = 0; i < leng+1; i++) {   //计算校验数
			ck+=command[6+i]&0xff;		}
		command[leng+7]=(byte) (ck/256);  //放入校验数
		command[leng+8]=(byte) (ck%256);
		Log.d(TAG, "choutest command[length + 8]: " +command[leng+8]);	
		Log.d(TAG, "choutest command length: " +command.length);
		// Each write is at most 20 bytes. Longer frames are split, with a 100 ms sleep on the
		// calling thread after each full chunk. Example: test() builds 45 bytes, sent as 20, 20
		// and 5.
		if (command.length<=20) {
			mBluetoothLeService.sendData(command);
		}else {
			int time=command.length/20;
			int yu=command.length%20;
			for (int i = 0; i < time; i++) {
				byte[] send=new byte[20];
				for (int j = 0; j < 20; j++) {
					send[j]=command[i*20+j];
				}
				mBluetoothLeService.sendData(send);
				Constant.sleepms(100);
			}
			byte[] sendyu=new byte[yu];
			for (int i = 0; i < yu; i++) {
				sendyu[i]=command[time*20+i];
			}
			mBluetoothLeService.sendData(sendyu);
		}	
	}
	
	/**
	 * 控制指纹部分
	 */
	private void FingerGetImage(){
		byte[] send={0x01};   //获取图像			
		sendCommand(3,send);
	}
	private void FingerImg2Tz(int i){   //生成文件
		// The index i is sent as a single byte; the state machine always passes 1.
		byte[] send={0x02,(byte) i};			
		sendCommand(4,send);
	}	
	private void SearchFinger(){		
		// Here leng is 8 with a 6-byte payload, so the checksum is 1+0+8+4+1+0+0+0+60 = 74.
		sendCommand(8,new byte[]{0x04,0x01,0x00,0x00,0x00,0x3C});   //缓冲区1，从第0页起搜索60页
	}	
		
    public void turnOnBlueLight(){
    	sendCommand(5,new byte[]{});
	}
    public void turnOnReaLight(){
		sendCommand(5,new byte[]{});
	}
    public void turnOffReaLight(){
    	sendCommand(5,new byte[]{});
	}
	public void test(){   //测试函数
		sendCommand(36,new byte[]{});
	}
	
	public void shutdown(){
		mBluetoothLeService.sendData(new byte[]{});
	}	
	
	public void doFingerThing(byte[] data){
		// Each case treats data[0]==0 as success. It sets the next state before sending the next
		// command, because the reply is handled by a later call to this method, and it falls back
		// to Nothing on failure. The sequence is GetImage, then Img2Tz(1), then Search; after the
		// Search reply the state returns to Nothing.
		int state=mBluetoothLeService.getFingerState();		
		switch (state) {
		//response to FingerGetImage on doFingerThing()
		case Constant.COMMAND_SearchGetImage:    	
			if (data[0]==0) {   //图像录入成功
				mBluetoothLeService.setFingerState(Constant.COMMAND_SearchImg2Tz);
				FingerImg2Tz(1);   //开始生成文件
			} else {
				mBluetoothLeService.setFingerState(Constant.COMMAND_Nothing);   //无变化
			}
			break;
			//response to FingerImg2Tz(1) on doFingerThing()
		case Constant.COMMAND_SearchImg2Tz:    	
			if (data[0]==0) {    //文件生成成功
				mBluetoothLeService.setFingerState(Constant.COMMAND_Search);
				SearchFinger();   //开始匹配
				
		    } else {
		    	mBluetoothLeService.setFingerState(Constant.COMMAND_Nothing);
		    }
		    break;
			//response to SearchFinger() on doFingerThing()
		case Constant.COMMAND_Search:   
			// A match needs data[0]==0 and at least three bytes. The signed byte data[2] is
			// grouped in sixes into types 1 to 10; for example, 7 gives 2 and 20 gives 4. Values
			// outside 0 to 59 add no type extra.
			if (data[0]==0&&data.length>2) {//匹配成功
			        Intent intent=new Intent(FIRSTFINGER);
			        Log.d(TAG, "FIRSTFINGER---: " +data[2]);
			        if (data[2]>=0&&data[2]<=5) {
					   intent.putExtra("type", 1);
					} else if (data[2]>=6&&data[2]<=11) {
						intent.putExtra("type", 2);
					}else if (data[2]>=11&&data[2]<=17) {
						intent.putExtra("type", 3);
					}else if (data[2]>=18&&data[2]<=23) {
						intent.putExtra("type", 4);
					}else if (data[2]>=24&&data[2]<=29) {
						intent.putExtra("type", 5);
					}else if (data[2]>=30&&data[2]<=35) {
						intent.putExtra("type", 6);
					}else if (data[2]>=36&&data[2]<=41) {
						intent.putExtra("type", 7);
					}else if (data[2]>=42&&data[2]<=47) {
						intent.putExtra("type", 8);
					}else if (data[2]>=48&&data[2]<=53) {
						intent.putExtra("type", 9);
					}else if (data[2]>=54&&data[2]<=59) {
						intent.putExtra("type", 10);
					}
			        // After a match, warnings are ignored for lockTime; the timer task then clears
			        // the flag only if a weight above zero is reported. The FIRSTFINGER broadcast
			        // and the closing of both warning dialogs follow.
			        BluetoothApplication.getInstance().setWarningIgnore(true);
			        if (lockTimer!=null) {
						lockTimer.cancel();
						lockTimer=null;
					}
					lockTimer=new Timer();
					lockTask=new TimerTask() {
						@Override
						public void run() {
								if (mBluetoothLeService!=null) {
									if (mBluetoothLeService.getWeightBaby()>0) {  //若有体重
										BluetoothApplication.getInstance().setWarningIgnore(false);										
									}	
								}					
						}
					};
					lockTimer.schedule(lockTask, lockTime);					
					sendBroadcast(intent);
					BluetoothApplication.getInstance().getWarningDialog().dimiss();
					BluetoothApplication.getInstance().getOutDistanceWarningDialog().dimiss();
		    } else if(data[0]==(byte) 0x09){
			}
			mBluetoothLeService.setFingerState(Constant.COMMAND_Nothing);
			break;
		default:
			break;
		}	
	}
	
	//断开连接确认对话框
	private void showDialog(){
		
		// Confirms a disconnect. After OK, the view reset and the toast wait 1.5 s. Warning-ignore
		// is set so that showDisconnctDialog, which checks that flag, does not broadcast a
		// disconnect tip.
		final View view=View.inflate(MainActivity.this, R.layout.dialog_mainbt, null);
		final android.app.AlertDialog alertDialog=new android.app.AlertDialog.Builder(this).setView(view).setCancelable(true).show();
		TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		
		tvTitle.setText(getString(R.string.disconnectdevic));
		Button okbt=(Button) view.findViewById(R.id.okbt);
		okbt.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
			
				//断开连接
				mBluetoothLeService.disconnectOver();
				firtTime=true;
				alertDialog.dismiss();
				mHandler.postDelayed(new Runnable() {    
		              @Override     
		             public void run() {   
							bluebt.setBackgroundResource(R.drawable.main_btselector);
							btstate.setText("");
							signalIv.setBackgroundResource(R.drawable.main_signal0);
							BluetoothApplication.getInstance().setWarningIgnore(true);
				            Toast.makeText(getApplication(),"已断开连接婴儿车", Toast.LENGTH_SHORT).show();	
		             }  
		         }, 1500); 	
				
				
			}
		});
		Button cancelbt=(Button) view.findViewById(R.id.cancelbt);
		cancelbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();										
			}
		});
	}
	
  /**
     * 设置信号强度状态图片
     * @param rssi  最大四档
     */
	private void setSignalImg(int rssi) {
		// Levels 4, 3 and 2 each pick their own image; any other value, including 0, 1 or anything
		// above 4, shows main_signal1.
		if (rssi==4) {
			signalIv.setBackgroundResource(R.drawable.main_signal4);
		} else if (rssi==3) {
			signalIv.setBackgroundResource(R.drawable.main_signal3);
		} else if (rssi==2) {
			signalIv.setBackgroundResource(R.drawable.main_signal2);
		} else {
			signalIv.setBackgroundResource(R.drawable.main_signal1);
		}
	}
		
/**
 * Public so other classes can cancel a pending restore of the warning flag.
 */
public void closeLockTimer(){
	if (lockTimer!=null) {
		lockTimer.cancel();
		lockTimer=null;
	}
  }

public void showDisconnctDialog(){
	// Waits 5 s, then broadcasts a disconnect tip only if no disconnect dialog is already working
	// and warnings are not ignored. A manual disconnect or a shutdown sets the ignore flag, which
	// suppresses the tip.
	mHandler.postDelayed(new Runnable() {    
	      @Override     
	     public void run() { 
	    	 if(!BluetoothApplication.getInstance().getDisconnectDialog().getIsWorking()&&!BluetoothApplication.getInstance().getWarningIgnore()){	        		 
	              Intent intent=new Intent(DialogReceiver.ACTION);
	              intent.putExtra("type", DialogReceiver.TIP_DISCONNECT);
	              MainActivity.this.sendBroadcast(intent); 	
	    	 }		
	     }  
	 }, 5000); 
	}

   private final ServiceConnection mServiceConnection=new ServiceConnection() {
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBluetoothLeService=null;		
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		        // The service reference is shared through the application. A failed initialize
		        // finishes the activity; otherwise the service state is reset and a connection to
		        // the saved device starts.
		        mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		        BluetoothApplication.getInstance().setBluetoothLeService(mBluetoothLeService);		      
		        if (!mBluetoothLeService.initialize()) {
		            Log.e(TAG, "Unable to initialize Bluetooth");
		            finish();
		        }else {
		        	mBluetoothLeService.initState();
		        	mBluetoothLeService.connect(deviceAddress, deviceName);
				    Log.d(TAG, "mBluetoothLeService initialize success");
				}      
	}
   };
    
	private void startBtService(){
   	Log.i(TAG, "[SERVICE] Start");
   	// Started before binding, so the service's lifetime is not tied to this binding alone.
   	startService(new Intent(this, BluetoothLeService.class));
  }
   
   private void bindBtService(){
   	Log.i(TAG, "[SERVICE] Bind");
   	bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
   }
   
   private void unbindBtService(){
   	Log.i(TAG, "[SERVICE] Unbind");
   	unbindService(mServiceConnection);
   }
   
   private void stopBtService(){
   	Log.i(TAG, "[SERVICE] Stop");
   	if(mServiceConnection != null)
   	{
		Log.i(TAG, "[SERVICE] stopService");
   		stopService(new Intent(this, BluetoothLeService.class));
   	}
   }
   
   
    NotificationCompat.Builder mBuilder;
}
