package jp.co.bririnix.sephi;

import static jp.co.bririnix.example.Game.lastUnityMessage;
import static jp.co.bririnix.example.Game.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;


import jp.co.bririnix.ea.ExtendedUnityPlayerActivity;
import jp.co.bririnix.example.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {
	private Game game;

	@Before
	public void setUp() {
		game = new Game();
	}

	private String register() {
		new GCMNotification().Initialize("GCMObject");
		game.idle();
		return GCMRegistrar.getRegistrationId(game.activity);
	}

	/** GCM delivers a push to the app as this broadcast. */
	private void push(String text) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("jp.co.bririnix.sephi");
		intent.putExtra("message", text);
		game.activity.sendBroadcast(intent);
		game.idle();
	}

	private static String base64(String s) throws Exception {
		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(GCMUtility.NOTIFICATION_ID);
	}

	@Test
	public void initializeRegistersOnceAndThenReturnsTheId() {
		assertEquals("", new GCMNotification().Initialize("GCMObject"));
		game.idle();
		String id = GCMRegistrar.getRegistrationId(game.activity);
		assertFalse(id.isEmpty());
		assertEquals("GCMObject.registered(" + id + ")", lastUnityMessage());
		assertEquals(id, new GCMNotification().Initialize("GCMObject"));
		game.idle();
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void pushReachesUnityAndOpensTheGameWithItsId() throws Exception {
		register();
		push(base64("{\"noticeMessage\":\"クエストが開放されました\",\"pushId\":\"p-42\"}"));
		assertEquals("GCMObject.receiveMessage(クエストが開放されました)", lastUnityMessage());
		Notification n = notification();
		assertEquals("クエストが開放されました", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ExtendedUnityPlayerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("p-42", open.getStringExtra(GCMUtility.KEY_PUSH_ID));
	}

	@Test
	public void unregistrationReachesUnity() {
		String id = register();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.addCategory("jp.co.bririnix.sephi");
		intent.putExtra("unregistered", "jp.co.bririnix.sephi");
		game.activity.sendBroadcast(intent);
		game.idle();
		assertEquals("GCMObject.unregistered(" + id + ")", lastUnityMessage());
		assertEquals("", GCMRegistrar.getRegistrationId(game.activity));
	}

	@Test
	public void unreadablePushesGiveUnityEmptyTextAndNoNotification() throws Exception {
		register();
		for (String text : new String[] {"%%not base64%%", base64("{\"pushId\":\"1\"}"), base64("not json")}) {
			push(text);
			assertEquals("GCMObject.receiveMessage()", lastUnityMessage());
		}
		assertNull(notification());
	}

	@Test
	public void pushIdFromTheOpeningIntent() {
		Intent tap = new Intent().putExtra(GCMUtility.KEY_PUSH_ID, "p-7");
		UnityPlayer.currentActivity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class, tap).setup().get();
		GCMNotification gcm = new GCMNotification();
		gcm.Initialize("GCMObject");
		assertTrue(gcm.HasPushID());
		assertEquals("p-7", gcm.GetPushID());
		gcm.ClearPushID();
		assertFalse(gcm.HasPushID());
	}
}
