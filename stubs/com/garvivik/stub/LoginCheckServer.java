// Stand-in for the game's login-check server, for tries and tests on this machine (JDK HTTP
// server only). GET ?token=..&appid=.. answers {"retCode":0,"retMsg":"ok","userId":..} with a
// user id derived from the token; a missing or empty token or appid answers retCode 1.
// Start: java -cp target/classes com.garvivik.stub.LoginCheckServer PORT
package com.garvivik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginCheckServer
{
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for(String pair : (raw == null ? "" : raw).split("&")){
					int eq = pair.indexOf('=');
					if(eq > 0)
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				String token = query.get("token");
				String appid = query.get("appid");
				String body;
				if(token == null || token.isEmpty() || appid == null || appid.isEmpty()){
					body = "{\"retCode\":1,\"retMsg\":\"token and appid are required\"}";
				}else{
					String userId = UUID.nameUUIDFromBytes((appid + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
					body = "{\"retCode\":0,\"retMsg\":\"ok\",\"userId\":\"" + userId + "\"}";
				}
				System.out.println("login check " + exchange.getRequestURI() + " -> " + body);
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
