/* Stand-in for the card reader SDK's SwipResult (outside code that can't be had): the tracks of a swipe. */
package com.newland.mtype.module.common.swiper;

public class SwipResult {

	public static class Account {
		private final String acctNo;

		Account(String acctNo) {
			this.acctNo = acctNo;
		}

		public String getAcctNo() {
			return acctNo;
		}
	}

	private final SwipResultType rsltType;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;

	public SwipResult(SwipResultType rsltType) {
		this.rsltType = rsltType;
	}

	public SwipResult(SwiperReadModel[] readModels, byte[] secondTrack, byte[] thirdTrack, byte[] firstTrack,
			byte[] ksn, byte[] extInfo, Object a, Object b, Object c, Object d) {
		this(SwipResultType.SUCCESS);
		this.secondTrackData = secondTrack;
		this.thirdTrackData = thirdTrack;
	}

	public SwipResultType getRsltType() {
		return rsltType;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	/** the account number: track 2 up to the separator */
	public Account getAccount() {
		if (secondTrackData == null) {
			return null;
		}
		String t2 = new String(secondTrackData);
		int sep = t2.indexOf('=');
		return new Account(sep < 0 ? t2 : t2.substring(0, sep));
	}
}
