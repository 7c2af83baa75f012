/*
 * 替身的路由（测试与运行用）：把应用访问的每个 http/https 地址的路径（连同查询串）转到本机的替身服务器
 * http://127.0.0.1:端口，端口在每次连接时从系统属性 Route.PORT 读取（ApiServer.start 写入）。应用代码保留原地址。
 * URL.setURLStreamHandlerFactory 每个 JVM 只能设一次，而各 Robolectric 沙箱有自己的类加载器，所以用系统属性记下已装。
 */
package com.quaranix.android.car.maintain.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class Route implements URLStreamHandlerFactory {

	/** 系统属性：替身服务器当前的端口 */
	public static final String PORT = "api.port";

	/** 系统属性：应用最近一次用明文 http 调接口的地址，测试查它（AppTestSupport.startServer 清掉） */
	public static final String CLEARTEXT = "api.cleartext";

	/** 装上之前建的地址，带着 JDK 自己的 http 处理器；由它派生的地址也用该处理器 */
	private final URL base;

	private final URLStreamHandler handler = new URLStreamHandler() {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			if (u.getProtocol().equals("http") && u.getPath().endsWith("/InterfaceService")) {
				System.setProperty(CLEARTEXT, u.toString());
			}
			return new URL(base, "//127.0.0.1:" + System.getProperty(PORT) + u.getFile()).openConnection();
		}
	};

	private Route(URL base) {
		this.base = base;
	}

	/** 本 JVM 里装一次（再调用不做事） */
	public static synchronized void install() throws IOException {
		synchronized (System.class) {
			if (System.getProperty("api.route") == null) {
				URL.setURLStreamHandlerFactory(new Route(new URL("http://127.0.0.1/")));
				System.setProperty("api.route", "on");
			}
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return protocol.equals("http") || protocol.equals("https") ? handler : null;
	}
}
