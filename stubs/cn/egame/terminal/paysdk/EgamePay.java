/*
 * Stand-in for the egame billing SDK (the billing service and its store are not rebuilt here).
 * pay answers unpaid: payFailed with NOT_PAID, unless a test's own call to answerNextPay
 * makes the next payment answer paid or cancelled.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;

public class EgamePay {
	public static final int NOT_PAID = -1;
	public static final int PAID = 0;
	public static final int CANCELLED = 1;

	private static int nextAnswer = NOT_PAID;

	/** For tests only: what the next pay answers. */
	public static void answerNextPay(int answer) {
		nextAnswer = answer;
	}

	/** Nothing to keep: every call is given its activity. */
	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		int answer = nextAnswer;
		nextAnswer = NOT_PAID;
		if (answer == PAID) {
			listener.paySuccess(params);
		} else if (answer == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, NOT_PAID);
		}
	}

	public static void exit(Activity activity, final EgameExitListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("退出游戏?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				})
				.show();
	}

	public static void moreGame(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("更多游戏")
				.setMessage("Stand-in for the store's page of more games.")
				.setPositiveButton("OK", null)
				.show();
	}
}
