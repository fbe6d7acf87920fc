/*
 * Starts one carrier's billing setup chosen by payment.imsi (1, 2 or 3), skipped when the matching
 * static Payment switch is set; other values do nothing, and setup exceptions are printed and
 * swallowed.
 */
package com.jallatro.pay;

import com.jallatro.pay.util.PayLog;

/**
 * 按运营商初始化计费渠道（在 getSupportBuy 之后由 Handler 执行）
 */
class InitTask implements Runnable {
	private Payment payment;

	InitTask(Payment payment) {
		this.payment = payment;
	}

	@Override
	public void run() {
		PayLog.Log("XOPayment", "InitTask imsi=" + payment.imsi);
		try {
			if (payment.imsi == 1) {
				if (!Payment.closeCmcc)
					payment.initCmcc();
			} else if (payment.imsi == 2) {
				if (!Payment.closeUnicomWo)
					payment.initUnionComWO();
			} else if (payment.imsi == 3) {
				if (!Payment.closeCT)
					payment.initCt189();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
