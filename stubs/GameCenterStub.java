/*
 * Loopback HTTP server that logs each request's method and full url, then answers 200 with the
 * file under folder matching the url path, query dropped, or an empty body.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身（stand-in）：游戏中心的服务器（统计地址、page.php、页面给出的图标和APK）在这里无法访问，
 * 由这个回环地址上的小HTTP服务器代替。应用的固定主机经JVM的代理设置
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口) 到达这里，代码中的URL不变。
 * 打印收到的每个请求（方法和完整URL）；目录中有路径对应的文件时返回该文件，否则返回200和空内容。
 * 用法：java stubs/GameCenterStub.java 端口 目录
 */
public class GameCenterStub implements Runnable {
	//收到的请求："方法 完整URL"
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final ServerSocket server;
	private final File folder;

	public GameCenterStub(int port, File folder) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		new GameCenterStub(Integer.parseInt(args[0]), new File(args[1])).run();
	}

	@Override
	public void run() {
		while (true) {
			try (Socket socket = server.accept()) {
				answer(socket);
			} catch (IOException e) {
				System.out.println(e);
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		//请求行：代理形式带完整URL，否则由Host头补全
		String[] line = readLine(in).split(" ");
		String url = line[1];
		String header;
		do {
			header = readLine(in);
			if (!url.contains("://") && header.toLowerCase().startsWith("host:")) {
				url = "http://" + header.substring(5).trim() + url;
			}
		} while (!header.isEmpty());
		requests.add(line[0] + " " + url);
		System.out.println(line[0] + " " + url);
		File file = new File(folder, url.replaceFirst("^[a-z]+://[^/]*", "").split("\\?")[0]);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
