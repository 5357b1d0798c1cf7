/*
 * Lets the user find, bind, connect and disconnect a card reader through tradeService, and shows
 * the current state of the reader on one screen. onCreate registers this activity as the service
 * listener, and the service reports back through onMessage, onData and onStatus. Those callbacks
 * hand UI work to runOnUiThread with small Runnable classes. The operation field is shared by
 * clicks, callbacks, dialog dismissals and cancellation to decide what each event means. A search
 * fills deviceItems, and a tapped row is matched against readers to start binding with that
 * reader's address. A successful connection stores the reader's serial number as the terminal's
 * device id.
 */
package com.ralvaro.taxi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.model.Reader;
import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.adapter.DeviceAdapter;
import com.ralvaro.taxi.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevMgrActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener  {
	
	private final String tag = DevMgrActivity.class.getSimpleName();
	
	private TextView titleView;
	int operation = 0; //当前操作：1 绑定，2 搜索，3 连接，4 断开，-1 无
	ImageView stateImage;
    TextView stateText;
	TextView deviceIdText;
	TextView userIdText;
	private Button searchButton;
	Button connectButton;
	private Button returnButton;
	/**
	 * True when the connect button should connect and false when it should disconnect. initViews
	 * sets it from app.isDeviceConnected, together with the button label.
	 */
	boolean needConnect = false;
	int spareCount = 0;
	LinearLayout connectLayout;
	LinearLayout userIdLayout;
	ListView deviceList;
	
	/**
	 * Each list row is a map with the single key deviceName. This field holds the row most
	 * recently added by updateDeviceList or read by selectDevice.
	 */
	HashMap deviceMap;
	List readers; //找到的设备的信息
	
	/**
	 * -1 means no row is chosen. onItemClick sets it, selectDevice resets it, and a cleared list
	 * passes it to the adapter.
	 */
	int selectedPosition = -1;
	private DeviceAdapter deviceAdapter;
	private List deviceItems;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more_manage);
		// This must run before initViews, because initViews may start a search whose callbacks
		// have to reach this activity.
		tradeService.setListener(this);
		initViews();
	}

	private void initViews() {
		
		titleView = (TextView)this.findViewById(R.id.titleText);
		titleView.setText("设备管理");
		leftButton =(ImageButton) this.findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		stateImage = (ImageView) this.findViewById(R.id.state_image);
		stateText = (TextView) this.findViewById(R.id.state_text);		
		deviceIdText = (TextView) this.findViewById(R.id.deviceid_text);
		deviceIdText.setText("已绑定：" + terminal.getDeviceId());
		
		userIdText = (TextView) this.findViewById(R.id.userid_text);
		userIdText.setText(terminal.getOperId());
		
		searchButton = (Button) this.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		
		connectButton = (Button) this.findViewById(R.id.connect_button);
		connectButton.setOnClickListener(this);
		
		returnButton =(Button)this.findViewById(R.id.return_button);
		returnButton.setOnClickListener(this);	
		
		connectLayout = (LinearLayout) this.findViewById(R.id.connect_layout);
		userIdLayout = (LinearLayout) this.findViewById(R.id.userid_Layout);
		
        deviceList = (ListView)findViewById(R.id.ListView);
        deviceItems = new ArrayList();
		deviceAdapter = new DeviceAdapter(this, deviceItems, deviceList);
		deviceList.setAdapter(deviceAdapter);
		updateDeviceList(false, null);
		deviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		deviceList.setOnItemClickListener(this);
		
		// When nothing is bound, a search starts at once and the device list replaces the connect
		// and user panels. Otherwise the screen shows whether the bound reader is connected.
		if(!JxtApplication.deviceBound) {
			stateText.setText( "设备绑定中...");
			stateText.setTextColor(Color.BLACK);
			stateImage.setImageResource(R.drawable.bluetooth_connection);
			
			operation = 2;
	        deviceIdText.setText("正在搜索设备,请稍后...");
	        deviceIdText.setTextColor(Color.RED);
    		logToDevice("正在搜索设备,请稍后...");
    		connectLayout.setVisibility(View.GONE);
    		userIdLayout.setVisibility(View.GONE);
    		deviceList.setVisibility(View.VISIBLE);
			// The other two places that start a search use the same arguments.
			tradeService.searchDevices("ME", 10000);
			
		} else { 
	    	if (app.isDeviceConnected()){
	    		stateText.setText(devName + "已连接 ");
	    		stateText.setTextColor(Color.BLUE);
	    		stateImage.setImageResource(R.drawable.bluetooth_connection_success);
	    		connectLayout.setVisibility(View.VISIBLE);
	    		userIdLayout.setVisibility(View.VISIBLE);
	    		deviceList.setVisibility(View.GONE);
	    		
	    		connectButton.setText("断开");
	    		needConnect = false;
	    	} else if(!app.isDeviceConnected()) {
	    		stateText.setText( devName + "未连接");
	    		stateText.setTextColor(Color.RED);
	    		stateImage.setImageResource(R.drawable.bluetooth_connection_fail);

	    		connectLayout.setVisibility(View.VISIBLE);
	    		userIdLayout.setVisibility(View.VISIBLE);
	    		deviceList.setVisibility(View.GONE);
	    		connectButton.setText("连接");
	    		needConnect = true;
	    	}
		}
		
	}
	
	
	/**
	 * With isClear it empties the map and the list and refreshes the selection. Otherwise it
	 * appends one row only for a non-null name, so a call with (false, null) changes nothing. For
	 * example, (false, "ME30") adds the row {deviceName: "ME30"}.
	 */
	final void updateDeviceList(boolean isClear, String deviceName) {
		if(isClear) {
			if(null != deviceMap){
				deviceMap.clear();
			}
			
			deviceItems.clear();
			deviceAdapter.setSelectedPosition(selectedPosition);	
			deviceAdapter.notifyDataSetChanged();
		} else {
			if(null != deviceName) {
				deviceMap = new HashMap();
				deviceMap.put("deviceName", "" + deviceName);
				
				deviceItems.add(deviceMap);
				deviceAdapter.notifyDataSetChanged();	
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.search_button:
				// When a reader is already bound, the user must confirm a new search first.
				// onDialogDismissed case 2 clears deviceBound and runs the same search steps as
				// the else branch.
				if(JxtApplication.deviceBound) {
					operation = 2;
					String devId = terminal.getDeviceId();
					showConfirmDialog("已绑定("+devId+")", "是否进行搜索重新绑定？", operation);
				} else {
					operation = 2;
					
			        deviceIdText.setText("正在搜索设备,请稍后...");
		    		logToDevice("正在搜索设备,请稍后...");
		    		
		    		// Old results are cleared so the list only shows readers found by this search.
		    		updateDeviceList(true, null); //清除所有的设备元素
		    		connectLayout.setVisibility(View.GONE);
		    		userIdLayout.setVisibility(View.GONE);
		    		deviceList.setVisibility(View.VISIBLE);
					
					tradeService.searchDevices("ME", 10000);
				}
				break;
			case R.id.connect_button:
				if (needConnect) {
					if (!JxtApplication.deviceBound){
						
						stateText.setText("设备未绑定,请点击搜索进行绑定");
						stateText.setTextColor(Color.BLACK);
						stateImage.setImageResource(R.drawable.bluetooth_connection);	
						
						// Dialog 2002 shows a message. Dialog 2001 is the progress dialog that
						// every service callback removes with removeDialog(2001).
						postMessageDialog(2002, "连接" + devName, 
								"请先绑定" + devName + "！");
					}else{
						postMessageDialog(2001,
								null,
								"连接中,请稍后...");
								
						try {
							// operation is set before the call so that cancelling meanwhile sees a
							// connect. If connectDevice throws, operation goes back to -1 and a
							// failure dialog is shown.
							operation = 3;
							tradeService.connectDevice(terminal.getDeviceMac());
						} catch (Exception e) {
							e.printStackTrace();
							operation = -1;
							postMessageDialog(2002, "连接失败", "请重试,并确保MPOS开机!");
						}
					}
				} else {
					// 推出连接
					operation = 4;	
					postMessageDialog(2001,
							null,
							"断开中，请稍后...");
					tradeService.disconnect();
				}
				break;
			case R.id.return_button:
				//返回至上一菜单
				this.setResult(0, null);
				this.finish();
				break;
		}
		
	}
	
	@Override
	public void onMessage(String message) {
		Logger.logInfo(tag, message);
		Logger.logInfo(tag, "测试：" + operation);
		switch (operation) {
			case 2:
				removeDialog(2001);
				runOnUiThread(new SearchProgressRunnable(this, message));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onData(Object obj) {
		removeDialog(2001);
		operation = -1;
		runOnUiThread(new SearchFinishedRunnable(this, obj));
	}
	
	@Override
	public void onStatus(boolean okay, String errInfo) {
		super.onStatus(okay, errInfo);
		removeDialog(2001);
		
		if (okay) {
			Logger.logInfo(tag, devName + "连接成功");
			//保存绑定数据
			String devId = tradeService.getSerialNumber();
			if(null!=devId) {
				terminal.setDeviceId(devId);
		    	app.saveTerminal(terminal);
		    	
		    	if (app.isTerminalSaved()) {
		    		onBindSuccessUi();
		    	}else {
					showMessage("请重新连接！");
				}
			}else {
				showMessage("请重新连接！");
			}
			
		} else {
			showMessage(errInfo);
		}
	}
	
	/**
	 * Posting to the UI thread lets tradeService callbacks call this method.
	 */
	private void showMessage(String info) {
		runOnUiThread(new ShowMessageRunnable(this, info));
	}
	
	@Override
	protected void onProgressCancelled() {
		super.onProgressCancelled();
		switch (operation) {
			case 1:
				if (tradeService != null && tradeService.isConnected()) 
					tradeService.disconnect();
				break;
			case 2:
				if (tradeService != null)
					tradeService.stopSearch();
			default:
				break;
		}
		stateText.setTextColor(Color.BLUE);
		stateText.setText("已取消操作！");
	}
	
	private void startBinding(String deviceid) {
		// operation is set before the UI work is posted, so a cancel during binding takes the
		// disconnect path.
		operation = 1;

		runOnUiThread(new StartBindRunnable(this, deviceid));
	}

	private void onBindSuccessUi(){
		runOnUiThread(new BindSuccessRunnable(this));
	}
	
	@Override
	protected void onDialogDismissed(int id) {
		super.onDialogDismissed(id);
		switch (id) {
		case 1: //处理重新绑定
			try {
				tradeService.connectDevice(terminal.getDeviceMac());
				postMessageDialog(2001,
						null,
						"绑定中,请稍后...");
			} catch (Exception e) {
				e.printStackTrace();
				postMessageDialog(2002, devName+"绑定失败", "" + e.getMessage());
			}
			break;
		case 2: //处理重新绑定
			JxtApplication.deviceBound = false;			
			
			deviceIdText.setText("正在搜索设备,请稍后...");
    		logToDevice("正在搜索设备,请稍后...");
    		
    		updateDeviceList(true, null); //清除所有的设备元素
    		connectLayout.setVisibility(View.GONE);
    		userIdLayout.setVisibility(View.GONE);
    		deviceList.setVisibility(View.VISIBLE);
			this.tradeService.searchDevices("ME", 10000);
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		selectedPosition = position;
		deviceAdapter.setSelectedPosition(position);	
		deviceAdapter.notifyDataSetChanged();		
		
		if(operation == 2) {
			deviceIdText.setText("请稍后,正在完成搜索...");
			deviceIdText.setTextColor(Color.BLUE);
			logToDevice("请稍后,正在完成搜索...");
			if (null != tradeService){
				tradeService.stopSearch();	
			}
		} else { 
			selectDevice(position);
		}	
	}
	
	/**
	 * Looks up the tapped row's name in readers and starts binding with each reader whose name is
	 * equal to it and contains "ME". The loop does not stop at the first match, so two readers
	 * with the same name each start a bind. For example, the row "ME30" and a reader named "ME30"
	 * lead to startBinding with that reader's address. When readers is null, the screen says no
	 * device was found.
	 */
	final void selectDevice(int position) {
		selectedPosition = -1;
		deviceMap = (HashMap) deviceItems.get(position);
		String deviceName = deviceMap.get("deviceName").toString();
		
		if(null == readers){
			deviceIdText.setText("未搜索到设备");
			deviceIdText.setTextColor(Color.RED);
		} else {
			int readerSize = readers.size();
			for(int i = 0; i < readerSize; i++) {
				if(((Reader) readers.get(i)).name.equals(deviceName)) {
					if(deviceName.contains("ME")) { // 设备名字匹配
						deviceIdText.setTextColor(Color.BLUE);
						startBinding(((Reader) readers.get(i)).address);	
		
					}else {
						deviceIdText.setText("无效设备,请重选或搜索!");
						deviceIdText.setTextColor(Color.RED);	
					}
				}
			}
		}	
	}	
}
