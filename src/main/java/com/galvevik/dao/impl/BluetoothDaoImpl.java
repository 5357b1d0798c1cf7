/*
 * Finds readers through Bluetooth discovery. startSearch checks that the adapter is on and starts
 * a SearchTask thread. That thread calls beginSearch, sleeps for timeoutMillis, then calls
 * endSearch. Between the two, this receiver gets device-found broadcasts and collects one Reader
 * per address. endSearch unregisters the receiver and hands the readers whose names contain the
 * filter to the listener.
 */
package com.galvevik.dao.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvevik.dao.ReaderSearcher;
import com.galvevik.model.Reader;
import com.galvevik.util.Helpers;
import com.galvevik.wallet.listener.TradeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothDaoImpl extends BroadcastReceiver implements ReaderSearcher{

	private BluetoothAdapter adapter = null;
	private String nameFilter = null;
	private Context context = null;
	/**
	 * Replaced on each beginSearch; holds one Reader per address seen during the current search.
	 */
	private List foundReaders = null;
	private Thread searchThread = null;
	/**
	 * Package-visible so SearchTask can read how long to let discovery run.
	 */
	int timeoutMillis = 0;
	private TradeListener listener;
	
	public BluetoothDaoImpl(Context context){
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.context = context;
	}

	@Override
	public void setListener(TradeListener tradeListener) {
		this.listener = tradeListener;
	}

	@Override
	public void stopSearch() {
		adapter.cancelDiscovery();
		// Interrupting the thread wakes SearchTask from its sleep, and its finally block then runs
		// endSearch, so the listener still gets the filtered results.
		if (searchThread != null) searchThread.interrupt();
		Helpers.unlockProcessing(context);
	}

	/**
	 * Runs on the search thread. The found list is replaced before discovery starts, so devices
	 * from an earlier search are not reported again.
	 */
	final void beginSearch(String message){
	    Helpers.lockProcessing(context);
	    IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
	    context.registerReceiver(this, filter);
	    this.foundReaders = new ArrayList();
	    adapter.startDiscovery();
	    listener.onMessage(message);
	}

	private void onDeviceFound(BluetoothDevice device) {
	    if (!containsAddress(device.getAddress())) {
	      // Devices are keyed by address; a device with no name is listed under its address, so
	      // the name filter then tests the address.
	      Reader r = new Reader(device.getName() == null ? device.getAddress() : device.getName(), device.getAddress());
	      foundReaders.add(r);
	      listener.onMessage("发现:"+r.name);
	    }
	 }
	
	final void endSearch(String message){
		adapter.cancelDiscovery();
		context.unregisterReceiver(this);
		Helpers.unlockProcessing(context);
		List result = new ArrayList();
		for (int i = 0; i < foundReaders.size(); i++) {
			// Keeps only readers whose name contains nameFilter as a substring, e.g. the filter
			// "POS" keeps "POS-01".
			if(((Reader)foundReaders.get(i)).name.contains(nameFilter))result.add(((Reader)foundReaders.get(i)));
		}
		listener.onData(result);
	}
	
	@Override
	public void startSearch(String deviceType, int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	    this.nameFilter = deviceType;
	    // When Bluetooth is off, the listener gets a false status and no thread starts; the
	    // listener must already be set, because every report goes through it.
	    if (!adapter.isEnabled()) listener.onStatus(false, "蓝牙未开启");
	    else{
	      searchThread = new Thread(new SearchTask(this));
	      searchThread.start();
	    }
	}

	@Override
	public void onReceive(Context context, Intent intent){
	    String action = intent.getAction();
	    // Only device-found broadcasts are handled, matching the filter registered in beginSearch.
	    if ("android.bluetooth.device.action.FOUND".equals(action)){
	      BluetoothDevice btDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
	      onDeviceFound(btDevice);
	    }
	 }

	@Override
	public boolean isEnabled() {
		return adapter.isEnabled();
	}
	
	/**
	 * Linear scan by address, run for each broadcast, so the list grows only with distinct
	 * addresses.
	 */
	public boolean containsAddress(String address) {
	    boolean found = false;
	    Iterator iterator = foundReaders.iterator();
	    while (iterator.hasNext()){
	      Reader reader = (Reader)iterator.next();
	      if (address.equals(reader.address)){
	        found = true;
	        break;
	      }
	    }
	    return found;
	}
}
