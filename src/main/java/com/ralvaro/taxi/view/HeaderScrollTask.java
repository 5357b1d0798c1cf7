/*
 * Timer task that lowers PullDownView's headerHeight by 10 per run and sends message 4 so the
 * handler applies it; it clamps at 0 and cancels itself there, or as soon as the user pulls again.
 */
package com.ralvaro.taxi.view;

import java.util.TimerTask;

class HeaderScrollTask extends TimerTask {

	final PullDownView pullDownView; 
	HeaderScrollTask(PullDownView p) {
		pullDownView = p;
	}
    @Override
    public void run() {
        if (pullDownView.isPullingDown) {
            // 用户再次下拉时,停止滚动线程
            this.cancel();
        } else {
        	pullDownView.headerHeight = pullDownView.headerHeight - 10;
            if (pullDownView.headerHeight > 0) {
            	pullDownView.uiHandler.sendEmptyMessage(4);
            } else {
            	pullDownView.headerHeight = 0;
            	pullDownView.uiHandler.sendEmptyMessage(4);
                this.cancel();
            }
        }
    }
}
