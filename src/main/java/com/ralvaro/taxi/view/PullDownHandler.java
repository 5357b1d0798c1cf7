/*
 * Runs PullDownView's UI updates on the Looper thread this handler was created on, chosen by
 * message code: 1 puts the header in its idle pull-to-refresh state, 2 shows the spinner and calls
 * onRefresh, 3 ends a refresh, 4 applies the headerHeight that HeaderScrollTask steps down, and 5
 * ends a load-more. It writes PullDownView's fields directly, and codes without a case are
 * ignored.
 */
package com.ralvaro.taxi.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralvaro.taxi.R;

import java.util.Date;

class PullDownHandler extends Handler {

        final PullDownView pullDownView;

        PullDownHandler(PullDownView pullDownView) {
            super();
            this.pullDownView = pullDownView;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    pullDownView.headerLayoutParams.height = 0;
                    pullDownView.headerProgressView.setVisibility(View.GONE);
                    pullDownView.headerTitleView.setText("下拉可以刷新");
                    // headerDateView is assigned here by lookup in headerView, and case 3 writes
                    // to it afterwards.
                    pullDownView.headerDateView = ((TextView) pullDownView.headerView.findViewById(R.id.pulldown_header_date));
                    pullDownView.headerDateView.setVisibility(View.VISIBLE);
                    pullDownView.headerDateView.setText("更新于：" + PullDownView.dateFormat.format(new Date(System.currentTimeMillis())));
                    pullDownView.headerArrowView.setVisibility(View.VISIBLE);
                    pullDownView.footerProgressView.setVisibility(View.GONE);
                    pullDownView.updateHeaderView();
                }
                    break;
                case 2:
                    pullDownView.headerArrowView.clearAnimation();
                    pullDownView.headerArrowView.setVisibility(View.INVISIBLE);
                    pullDownView.headerProgressView.setVisibility(View.VISIBLE);
                    // onRefresh is called only after the arrow is hidden and the spinner shown, on
                    // this handler's thread.
                    pullDownView.pullListener.onRefresh();
                    break;
                case 3:
                    // Clears refresh state and pullDistance before collapsing the header to height
                    // 0.
                    pullDownView.isRefreshing = false;
                    pullDownView.pullDistance = 0;
                    pullDownView.headerArrowView.setVisibility(View.VISIBLE);
                    pullDownView.headerProgressView.setVisibility(View.GONE);
                    pullDownView.headerDateView.setText("更新于："
                            + PullDownView.dateFormat.format(new Date(System.currentTimeMillis())));
                    pullDownView.setHeaderHeight(0);
                    pullDownView.updateHeaderView();
                    break;
                case 4:
                    pullDownView.setHeaderHeight(pullDownView.headerHeight);
                    break;
                case 5:
                	// Clearing isLoadingMore lets LoadMoreClickListener start another load on the
                	// next footer click.
                	pullDownView.isLoadingMore = false;
                    pullDownView.footerTextView.setText("更多");
                    pullDownView.footerProgressView.setVisibility(View.GONE);
                    break;
            }
        }
    }
