/*
 * Sends the app's own request classes (StringSyncThread, UserLoginModel, ReviewListModel and
 * CheckClient) to StandInServer, which is started before each test on the port of
 * Constants.SERVER. Replies arrive on the main looper, so every helper parks the result in an
 * AtomicReference, and await idles the looper until it is set. balance adds money and shell from
 * /accounts/people, so purchases show as a drop in that sum.
 */
package com.solviro.reader.common.thread;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.dao.ChapterDao;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.model.ReviewListModel;
import com.solviro.reader.mvp.model.UserLoginModel;
import com.solviro.reader.service.web.CheckClient;
import com.solviro.reader.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;

import static com.solviro.reader.AppDriver.login;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's requests against the stand-in server, sent as the screens send them: the session,
 * chapter purchase and decryption, the shelf; donations, bundles, comments and comic
 * chapters. Seeded accounts: READER has 3000 coins and 120 shell, ORANGE 20 coins;
 * other numbers log in as new accounts with nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
	private static final String READER = "13800000001";
	private static final String ORANGE = "13800000002";

	/** On the port of Constants.SERVER (8790 unless -Dreader.server names another). */
	@Before
	public void startServer() throws Exception {
		// The port is parsed from Constants.SERVER, so the urls the app builds reach this server.
		StandInServer.start(new URL(Constants.SERVER).getPort());
	}

	// ---- the session, chapters and the shelf ----

	@Test
	public void loginKeepsTheSessionAndRequestsWithoutItGetAc62() throws Exception {
		JSONObject user = login(READER);
		ReaderApplication app = ReaderApplication.getInstance();
		// READER is the first seeded account, hence userId 1.
		assertEquals(1, user.getInt("userId"));
		assertTrue(app.getCookiesStr().startsWith("sid="));
		// The cookie string is also written to ConfigService under "cookie", which lets a later
		// start reuse it.
		assertEquals("the session is kept for the next start", app.getCookiesStr(), ConfigService.getStringValue("cookie"));
		assertTrue(json(send("/accounts/people", null)).getBoolean("result"));

		AtomicReference<Object> wrong = new AtomicReference<>();
		// A wrong code goes through onFail, so the AtomicReference receives the server's message
		// string.
		new UserLoginModel().login(READER, "x", callback(wrong));
		assertEquals("验证码错误", await(wrong));
		assertTrue("a failed login keeps the session", json(send("/accounts/people", null)).getBoolean("result"));

		app.logout();
		// After logout no session cookie is sent, and the server answers with code ac-62 instead
		// of a result.
		assertEquals("ac-62", json(send("/accounts/people", null)).getString("code"));
	}

	@Test
	public void paidChapterIsRefusedThenBoughtAndChargedOnce() throws Exception {
		login(ORANGE);
		int before = balance();
		String url = "/book/chapter/content/101";
		// Without a pay parameter the paid chapter is refused with pay-2, and nothing is charged.
		assertEquals("pay-2", json(send(url, params("chapterId", 10105))).getString("code"));
		assertEquals(before, balance());

		assertTrue(json(send(url, params("chapterId", 10105, "pay", "one"))).getBoolean("result"));
		// The purchase costs 15: ORANGE's 20 coins become 5.
		assertEquals(before - 15, balance());
		JSONObject again = json(send(url, params("chapterId", 10105, "pay", "one")));
		assertTrue(again.getBoolean("result"));
		assertEquals("第五章 雾散", again.getString("title"));
		// Repeating pay=one for a bought chapter returns the content without charging again.
		assertEquals("a second read costs nothing", before - 15, balance());
	}

	@Test
	public void savedChapterDecryptsAndPassesTheCheckUntilTampered() throws Exception {
		// No login happens first. The reply is saved exactly as received, with its encrypted
		// message and key.
		String reply = send("/book/chapter/content/101", params("chapterId", 10101));
		assertTrue(ChapterService.saveChapterWithExtras(101, 10101, reply));
		assertEquals("the author's words are kept", "新书起航，谢谢每一位愿意走进雾里的读者。", ChapterService.getChapterExtras(101, 10101).getAdditional());
		assertEquals(1, ChapterService.getChapterContent(101, 10101).getState());
		assertTrue(ChapterService.getChapterContent(101, 10101).getData().startsWith("雾是在傍晚六点漫进港口的。\n"));

		// The first 8-byte block repeated: the file still decrypts (ECB), to another text.
		byte[] cipher = Base64.decode(new JSONObject(reply).getString("message"), Base64.DEFAULT);
		// The copy is 8 bytes longer, for example 16 bytes become 24: cipher block 0, then the
		// whole cipher. Under ECB every block decrypts on its own, so the file decrypts but fails
		// the key check.
		byte[] tampered = new byte[cipher.length + 8];
		System.arraycopy(cipher, 0, tampered, 0, 8);
		System.arraycopy(cipher, 0, tampered, 8, cipher.length);
		ReaderApplication app = ReaderApplication.getInstance();
		ChapterDao.saveContent(Base64.encodeToString(tampered, Base64.NO_WRAP),
				ChapterService.getChapterPath(app.getBasePath(), 101, 10101));
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// State 1 was the good read above. State 2 is what the tampered file yields.
		assertEquals(2, ChapterService.getChapterContent(101, 10101).getState());
		assertFalse("the failed file is deleted", ChapterService.hasChapter(101, 10101));
	}

	@Test
	public void shelfAddListDeleteRoundTrip() throws Exception {
		// An unseeded number logs in as a new account, so its shelf starts empty.
		login("13911110004");
		assertEquals("[]", shelfIds().toString());
		JSONObject added = json(send("/home/shelf/add", params("bookId", 103), EnumMethodType.POST));
		assertEquals("竹林茶话", added.getJSONObject("data").getString("name"));
		assertEquals("[103]", shelfIds().toString());
		assertTrue(json(send("/home/shelf/del", params("bookId", 103), EnumMethodType.POST)).getBoolean("result"));
		assertEquals("[]", shelfIds().toString());
	}

	// ---- donations, bundles, comments and comic chapters ----

	@Test
	public void donateChargesOnceAndLowBalanceGetsPay1() throws Exception {
		// Two sheets of type 1 cost 200 in the assertion below, 100 each.
		Map<String, Object> twoSheets = params("type", 1, "inputCount", 2, "content", "加油");
		login(READER);
		int before = balance();
		assertTrue(json(send("/donate/add/book/101", twoSheets, EnumMethodType.POST)).getBoolean("result"));
		assertEquals(before - 200, balance());

		// This new account has a balance of 0, so both the donation and the bundle purchase get
		// pay-1 and nothing is taken.
		login("13911110005");
		assertEquals("pay-1", json(send("/donate/add/book/101", twoSheets, EnumMethodType.POST)).getString("code"));
		assertEquals("pay-1", json(send("/buy/bale/1/11", null)).getString("code"));
		assertEquals(0, balance());
	}

	@Test
	public void commentShowsInTheListAndOnlyItsAuthorDeletesIt() throws Exception {
		login(READER);
		JSONObject added = json(send("/comment/add/102", params("objectType", 2, "content", "想给小满寄一封信"), EnumMethodType.POST));
		// The new comment's id comes from the reply's data and is then looked up in the list.
		int id = added.getJSONObject("data").getInt("id");
		assertTrue(commentIds(102).contains(id));

		login(ORANGE);
		AtomicReference<Object> refused = new AtomicReference<>();
		// The refusal arrives through onSuccess with result false, not through onFail, which is
		// why the cast to JSONObject holds.
		new ReviewListModel().deleteComment(id, callback(refused));
		assertFalse(((JSONObject) await(refused)).getBoolean("result"));
		assertTrue(commentIds(102).contains(id));

		login(READER);
		AtomicReference<Object> deleted = new AtomicReference<>();
		new ReviewListModel().deleteComment(id, callback(deleted));
		assertTrue(((JSONObject) await(deleted)).getBoolean("result"));
		assertFalse(commentIds(102).contains(id));
	}

	@Test
	public void comicPaidChapterAnswersNoPayUntilBought() throws Exception {
		login(READER);
		int before = balance();
		String url = Constants.ANDROID_URL_COMIC + "chapter/content/201/20103";
		JSONObject locked = json(send(url, null));
		// A locked comic chapter answers status 0 with data.noPay set, and charges nothing.
		assertEquals(0, locked.getInt("status"));
		assertTrue(locked.getJSONObject("data").getBoolean("noPay"));
		assertEquals(before, balance());

		// Here pay=one goes in the url's query string, not in the params map.
		JSONObject bought = json(send(url + "?pay=one", null));
		assertEquals(1, bought.getInt("status"));
		// The bought chapter has 4 content entries and costs 8. A later read returns status 1 with
		// no new charge.
		assertEquals(4, bought.getJSONObject("chapter").getJSONArray("content").length());
		assertEquals(before - 8, balance());
		assertEquals(1, json(send(url, null)).getInt("status"));
		assertEquals(before - 8, balance());
	}

	// ---- helpers ----

	/** A StringSyncThread request (GET unless a method is given); the reply its handler gets. */
	private static String send(String url, Map<String, Object> params, EnumMethodType... method) throws Exception {
		final AtomicReference<String> reply = new AtomicReference<>();
		// The handler runs on the main looper. String.valueOf turns a null obj into "null", so
		// await still ends.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			reply.set(String.valueOf(msg.obj));
			return true;
		});
		// An empty method array means the default GET, as the javadoc says.
		new StringSyncThread(handler, url, 0, params).execute(method);
		return await(reply);
	}

	private static JSONObject json(String reply) throws Exception {
		return new JSONObject(reply);
	}

	private static int balance() throws Exception {
		JSONObject people = json(send("/accounts/people", null));
		return people.getInt("money") + people.getInt("shell");
	}

	/** The shelf as the shelf check service fetches it. */
	private static List<Integer> shelfIds() throws Exception {
		// CheckClient.sendRequest returns the reply directly, so this needs no await. Each entry's
		// bookId is collected in order.
		JSONArray data = json(new CheckClient().sendRequest(EnumMethodType.GET, "/home/shelf")).getJSONArray("data");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getInt("bookId"));
		}
		return ids;
	}

	/** A book's comments as the review list screen loads them. */
	private static List<Integer> commentIds(int bookId) throws Exception {
		AtomicReference<Object> reply = new AtomicReference<>();
		new ReviewListModel().getData(bookId, 2, "top", 50, 1, callback(reply));
		// The comment ids are read from reviewList.list in the reply.
		JSONArray list = ((JSONObject) await(reply)).getJSONObject("reviewList").getJSONArray("list");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getInt("id"));
		}
		return ids;
	}

	private static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> params = new HashMap<>();
		// Arguments are read as key, value pairs. An odd count throws at keyValues[i + 1], a key
		// that is not a String throws ClassCastException, and a repeated key keeps the later
		// value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** Keeps the parsed reply, or the failure message. */
	private static INetCallBack<JSONObject> callback(final AtomicReference<Object> result) {
		return new INetCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				// Success and failure both set the same reference, so await ends either way and
				// the caller decides what type it holds.
				result.set(json);
			}

			@Override
			public void onFail(String msg) {
				result.set(msg);
			}
		};
	}

	/** Runs the main looper until the background request has answered there. */
	private static <T> T await(AtomicReference<T> result) throws InterruptedException {
		// There are at most 1000 rounds with a 5 ms sleep each, so a little over 5 seconds before
		// the test gives up.
		for (int i = 0; i < 1000 && result.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// A reply still missing after the last round fails the test with "no reply".
		assertNotNull("no reply", result.get());
		return result.get();
	}
}
