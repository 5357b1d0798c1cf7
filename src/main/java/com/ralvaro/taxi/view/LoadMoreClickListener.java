/*
 * Footer click handler that starts one load-more at a time: isLoadingMore blocks repeat clicks
 * until PullDownHandler's message 5 clears it.
 */
package com.ralvaro.taxi.view;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    final PullDownView pullDownView;
    LoadMoreClickListener(PullDownView parent) {
    	pullDownView = parent;
    }

    @Override
    public void onClick(View v) {
        if (!pullDownView.isLoadingMore) {
        	pullDownView.isLoadingMore = true;
        	pullDownView.footerProgressView.setVisibility(View.VISIBLE);
        	pullDownView.pullListener.onLoadMore();
        }
    }
}
