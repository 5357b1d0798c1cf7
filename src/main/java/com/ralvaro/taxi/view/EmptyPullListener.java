/*
 * PullListener whose refresh and load-more callbacks do nothing, holding its PullDownView.
 */
package com.ralvaro.taxi.view;

class EmptyPullListener implements PullListener {
	
	final PullDownView pullDownView;
	
	EmptyPullListener(PullDownView p) {
		pullDownView = p;
	}
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

}
