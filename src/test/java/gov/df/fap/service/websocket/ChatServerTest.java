/*
 * Runs ChatServer as a JSR 356 endpoint on an embedded Jetty server at a free port and talks to it
 * with standard WebSocket clients. Before each test it deletes and reseeds two users, t7w1 and
 * t7w2, plus group t7wg with both as members. Messages are JSON strings built by send, and each
 * client's replies are parsed into its own queue, which tests poll with timeouts. The tests cover
 * user and group delivery with sender acknowledgements, a repeat connection for one user, and a
 * ChatThread pushing 501 stored messages over two polls.
 */
package gov.df.fap.service.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.server.ServerContainer;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 两个用户经 Jetty 上部署的 ChatServer 互发用户消息与群消息
 */
public class ChatServerTest extends SpringTestBase {

	private Server server;

	@Before
	public void start() throws Exception {
		// Rows are removed by the t7w prefix and the fixed group id, so each test starts from the
		// same users, group and messages.
		String[] clean = { "delete from sys_usermanage where user_id like 't7w%'", "delete from sys_message where fromuser like 't7w%'",
			"delete from sys_message_group where group_id = 't7wg'", "delete from sys_message_group_users where group_id = 't7wg'" };
		for (String sql : clean) {
			generalDAO.executeBySql(sql);
		}
		generalDAO.executeBySql("insert into sys_usermanage (user_id, user_name, enabled, set_year) values ('t7w1','甲',1,?), ('t7w2','乙',1,?)",
			new Object[] { SessionUtil.getDefaultYear(), SessionUtil.getDefaultYear() });
		generalDAO.executeBySql("insert into sys_message_group (group_id, group_type, group_name, has_delete) values ('t7wg','9','聊','0')");
		// last_ack_msg_time is set in the past, earlier than any message the tests send.
		generalDAO.executeBySql("insert into sys_message_group_users (group_id, user_id, user_name, last_ack_msg_time) values "
			+ "('t7wg','t7w1','甲','2017-01-01 00:00:00'), ('t7wg','t7w2','乙','2017-01-01 00:00:00')");
		// Port 0 makes Jetty bind a free port, and connect reads the actual port back from the
		// first connector.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		server.setHandler(context);
		// configureContext installs the JSR 356 server container into the context. Endpoints can
		// only be added to that container, and this must happen before server.start.
		ServerContainer container = WebSocketServerContainerInitializer.configureContext(context);
		container.addEndpoint(ChatServer.class);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private Session connect(String userId, final BlockingQueue<JSONObject> inbox) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// The message handler is registered when the session opens. It turns each whole text frame
		// into a JSONObject and queues it for the test to poll.
		return ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			public void onOpen(Session session, EndpointConfig config) {
				session.addMessageHandler(new MessageHandler.Whole<String>() {
					public void onMessage(String text) {
						inbox.add(JSONObject.fromObject(text));
					}
				});
			}
		}, ClientEndpointConfig.Builder.create().build(), URI.create("ws://localhost:" + port + "/websocket/" + userId));
	}

	private String send(String type, String to) {
		return send("t7w1", type, to);
	}

	private String send(String from, String type, String to) {
		// Example: send("t7w1", "user", "t7w2") gives
		// {type:'user',data:{fromuserid:'t7w1',msg_content:'user消息',...,user_id:'t7w2'}}. A type
		// other than "user" puts the target under group_id instead.
		return "{type:'" + type + "',data:{fromuserid:'" + from + "',msg_content:'" + type + "消息',msg_type_code:'0',param:'',attm_id:'',"
			+ ("user".equals(type) ? "user_id" : "group_id") + ":'" + to + "'}}";
	}

	@Test
	public void userAndGroupMessagesReachTheOtherSide() throws Exception {
		BlockingQueue<JSONObject> in1 = new LinkedBlockingQueue<JSONObject>(), in2 = new LinkedBlockingQueue<JSONObject>();
		Session s1 = connect("t7w1", in1);
		// The group message is sent before t7w2 connects.
		s1.getBasicRemote().sendText(send("group", "t7wg"));
		// The sender's first reply is an acknowledgement whose data.grouptype echoes the seeded
		// group_type "9".
		JSONObject ack = in1.poll(10, TimeUnit.SECONDS);
		assertEquals("9", ack.getJSONObject("data").getString("grouptype"));
		// 群消息由乙的推送线程送达
		Session s2 = connect("t7w2", in2);
		// The group message stored while t7w2 was offline arrives once it connects. Here the group
		// type sits at the top level as groupType.
		JSONObject group = in2.poll(10, TimeUnit.SECONDS);
		assertEquals("9", group.getString("groupType"));
		assertEquals("group消息", group.getJSONObject("data").getJSONArray("msgs").getJSONObject(0).getString("msg_content"));
		s1.getBasicRemote().sendText(send("user", "t7w2"));
		JSONObject pushed = in2.poll(10, TimeUnit.SECONDS);
		assertEquals("getMsg", pushed.getString("type"));
		JSONObject msg = pushed.getJSONObject("data").getJSONArray("msgs").getJSONObject(0);
		// fromuser is resolved to the sender's user_name, not the id from the payload.
		assertEquals("甲", msg.getString("fromuser"));
		assertEquals("user消息", msg.getString("msg_content"));
		ack = in1.poll(10, TimeUnit.SECONDS);
		// The sender's next reply acknowledges the personal message with the same msg_id the
		// receiver got, plus a time.
		assertEquals(msg.getString("msg_id"), ack.getJSONObject("data").getString("msg_id"));
		assertNotNull(ack.getJSONObject("data").getString("time"));
		s1.close();
		s2.close();
	}

	@Test
	public void secondConnectionStaysOnlineAndSenderIsTheConnectionsUser() throws Exception {
		BlockingQueue<JSONObject> in1 = new LinkedBlockingQueue<JSONObject>(), in2 = new LinkedBlockingQueue<JSONObject>();
		// The online count is static and may already include other connections, so the check below
		// is relative.
		int online = ChatServer.getOnlineCount();
		Session s1 = connect("t7w1", in1), old = connect("t7w2", new LinkedBlockingQueue<JSONObject>()), s2 = connect("t7w2", in2);
		// Waits up to 5 s (50 × 100 ms) for the server to close the earlier t7w2 connection once a
		// newer one opens for the same user.
		for (int i = 0; i < 50 && old.isOpen(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		// The count rises by 2, not 3: t7w1 once and t7w2 once, although t7w2 connected twice.
		assertEquals(online + 2, ChatServer.getOnlineCount());
		s1.getBasicRemote().sendText(send("user", "t7w2"));
		// Delivery to t7w2 goes to the newer connection s2. The sender's own reply has type
		// "user".
		assertEquals("getMsg", in2.poll(5, TimeUnit.SECONDS).getString("type"));
		assertEquals("user", in1.poll(5, TimeUnit.SECONDS).getString("type"));
		// 乙的连接以甲为发送人: 仍记为乙所发
		s2.getBasicRemote().sendText(send("t7w1", "user", "t7w1"));
		// The recorded sender is 乙, the user of the connection, even though the payload's
		// fromuserid was t7w1.
		assertEquals("乙", in1.poll(5, TimeUnit.SECONDS).getJSONObject("data").getJSONArray("msgs").getJSONObject(0).getString("fromuser"));
		s1.close();
		s2.close();
	}

	@Test
	public void morePersonalMessagesThanAPageComeOverTwoPolls() throws Exception {
		// seq_1_to_501 yields 501 rows, so t7w2 gets 501 stored messages from t7w1.
		generalDAO.executeBySql("insert into sys_message (msg_id, user_id, fromuser, msg_type_code, send_time) "
			+ "select concat('t7wm', seq), 't7w2', 't7w1', 0, '2020-01-01 00:00:00' from seq_1_to_501");
		final BlockingQueue<JSONObject> in = new LinkedBlockingQueue<JSONObject>();
		// ChatThread is driven directly. The ChatServer subclass overrides SendMesssageToUser to
		// capture each push into the queue instead of writing to a socket.
		ChatThread ct = new ChatThread("t7w2", new ChatServer() {
			protected void SendMesssageToUser(String msg, String to) {
				in.add(JSONObject.fromObject(msg));
			}
		});
		ct.start();
		// The first push carries 500 of the 501 messages.
		assertEquals(500, in.poll(10, TimeUnit.SECONDS).getJSONObject("data").getJSONArray("msgs").size());
		JSONObject rest = null;
		// The last message needs another poll. The loop interrupts the thread and waits 200 ms
		// each time, up to 50 times, until a second push arrives.
		for (int i = 0; i < 50 && rest == null; i++) {
			ct.interrupt();
			rest = in.poll(200, TimeUnit.MILLISECONDS);
		}
		// setExit(true) followed by an interrupt stops the thread before the final check.
		ct.setExit(true);
		ct.interrupt();
		// The second push holds the single remaining message: 501 − 500 = 1.
		assertEquals(1, rest.getJSONObject("data").getJSONArray("msgs").size());
	}
}
