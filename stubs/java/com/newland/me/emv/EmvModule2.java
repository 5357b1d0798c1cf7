/*
 * Stand-in for the reader's EMV kernel (part of the simulated reader, a device): the COMMON_EMV module.
 * It hands out the SDK's EmvTransProcessor and runs each PBOC step it asks for on the card that the
 * simulated reader holds: application, confirmation, PIN (the card holder's PIN under the PIN key),
 * processing (online when forced), and the issuer's second issuance.
 */
package com.newland.me.emv;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Set;

import com.newland.me.Des;
import com.newland.me.ME3xDriver;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.BaseDevice;

public class EmvModule2 extends AbstractDeviceModule implements EmvModule {

	private final Device device;
	private OnlinePinConfig pinConfig;
	private PbocContext lastContext;
	private EmvTransInfo lastInfo;

	public EmvModule2(BaseDevice transport, Device device) {
		super(transport);
		this.device = device;
	}

	public boolean isStandardModule() {
		return true;
	}

	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_EMV;
	}

	public String getExModuleType() {
		return null;
	}

	public void setOnlinePinConfig(OnlinePinConfig config) {
		this.pinConfig = config;
	}

	public OnlinePinConfig getOnlinePinConfig() {
		return pinConfig;
	}

	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		return new EmvTransProcessor(device, listener, new ArrayList());
	}

	/** the tag list as the kernel takes it: the tags' bytes one after another */
	public static byte[] packTags(Set tags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object o : tags) {
			int tag = (Integer) o;
			if (tag > 0xFF) {
				out.write(tag >> 8);
			}
			out.write(tag);
		}
		return out.toByteArray();
	}

	private static BigDecimal amount(PbocContext ctx) {
		return ctx.getAmount() == null ? null : new BigDecimal(ctx.getAmount()).movePointLeft(2);
	}

	EmvTransInfo processStep(PbocContext ctx, EmvTransInfo prev) {
		lastContext = ctx;
		EmvTransInfo info = prev != null ? prev : ME3xDriver.card().emvData(amount(ctx));
		switch (ctx.getPbocStep()) {
		case 4:
			byte[] cfg = ctx.getPinConfig();
			String pin = ME3xDriver.card().pin;
			if (cfg != null && pin != null) {
				info.setOnLinePin(Des.encrypt(ME3xDriver.key(cfg[0]), Des.pinBlock(pin, info.getCardNo())));
			}
			info.setExecuteRslt(0);
			break;
		case 6:
			// an inquiry (process code 37: balance or authorisation) ends offline; others go online when forced
			info.setExecuteRslt(ctx.getForceOnline() == 1 && ctx.getProcessCode() != 37 ? 3 : 1);
			break;
		default:
			info.setExecuteRslt(0);
			break;
		}
		lastInfo = info;
		return info;
	}

	EmvTransInfo doSecondIssuance(SecondIssuanceRequest req, EmvTransInfo info) {
		boolean approved = ME3xDriver.card().secondIssuance(lastContext.getProcessCode(),
				req.getAuthorisationResponseCode(), amount(lastContext));
		info.setExecuteRslt(approved ? 1 : 2);
		lastInfo = info;
		return info;
	}

	void finish(boolean approved) {
		ME3xDriver.screen = approved ? "" : "交易终止";
	}

	EmvCardInfo fetchCardInfo(Set tags) {
		return new EmvCardInfo();
	}

	EmvTransInfo fetchTransferInfo(Set tags) {
		return lastInfo;
	}
}
