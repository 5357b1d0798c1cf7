/*
 * Runs one timed Bluetooth search on its own thread: it begins discovery, sleeps for the owner's
 * timeout, then ends the search.
 */
package com.galvevik.dao.impl;

import android.os.Message;

import com.galvevik.util.Logger;

class SearchTask implements Runnable {
	final BluetoothDaoImpl owner;
	  
	SearchTask(BluetoothDaoImpl impl){
		owner = impl;
	}
	
	@Override
	public void run(){
	    Message message = new Message();
	    try
	    {
	      owner.beginSearch("开始搜索...");
	      Logger.debug("BluetoothDaoImpl", "开始搜索...");
	      Thread.sleep(owner.timeoutMillis);
	    	} catch (InterruptedException e){
	    	} finally {
	    		Logger.debug("BluetoothDaoImpl", "停止搜索.");
	    		// Sits in finally, so an interrupt from stopSearch still ends discovery and
	    		// delivers the results.
	    		owner.endSearch("停止搜索.");
	    	}
	}
}
