/*
 * Callbacks a PullDownView calls for pull-to-refresh and load-more requests.
 */
package com.ralvaro.taxi.view;

public  interface PullListener {  
	
    /** 
     * 监听下拉刷新 
     */  
    void onRefresh();  
  
    /** 
     * 监听更多 
     */  
    void onLoadMore();  
    
}
