/* Stand-in for the egame billing SDK's exit callback (the billing service is not rebuilt here). */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
