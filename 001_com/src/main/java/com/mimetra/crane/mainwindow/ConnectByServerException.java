/*
 * Checked exception that always carries one fixed message from its only constructor; being
 * package-private, only this package can name it.
 */
package com.mimetra.crane.mainwindow;

class ConnectByServerException extends Exception{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3525965360511257818L;

	public ConnectByServerException(){
		super("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6\uff08\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u8005\u786e\u8ba4\u670d\u52a1\u5668\u662f\u5426\u5df2\u542f\u52a8\uff09");						//连接服务器超时（请检查网络或者确认服务器是否已启动）
	}
}
