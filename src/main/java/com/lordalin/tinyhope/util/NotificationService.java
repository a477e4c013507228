/*
 * Fetches remote notices for the device and applies them. runNotificationService posts device
 * details from a background thread and stores the parsed JSON reply in notificationData. A later
 * proccessNotificationMessage call reads its signal array, writes preference entries and shows at
 * most one modal per call. Each modal hash is shown only once, and processing does nothing until a
 * reply has arrived.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationService {

	public JsonValue notificationData;

	/**
	 * Set once a modal is actually shown in the current processing pass, so the other queued
	 * modals skip themselves.
	 */
	private boolean showedOneModal = false;

	private static NotificationService instance;

	public static NotificationService getInstance() {
		if (instance == null) {
			instance = new NotificationService();
		}
		return instance;
	}

	public void runNotificationService(final int pRunCount) {
		Thread runThread = new Thread() {
			@Override
			public void run() {
				try {
					IPlatformUtils platformUtils = ServicesManager.getInstance().platformUtils;

					String uuid = platformUtils.getPhoneId();
					// A missing id is sent as empty text, so neither the hash input nor the
					// request field holds null.
					if (uuid == null) {
						uuid = "";
					}

					// MD5 of the id with a fixed suffix, sent beside the other fields.
					String hash = Tools.MD5(uuid + "HASH_SALT_PLACEHOLDER");

					Map<String, String> vars = new HashMap<String, String>();
					vars.put("phone_id", uuid);
					vars.put("app_package", "com.lordalin.tinyhope.free");
					vars.put("provider", Configuration.provider.toString().toLowerCase());
					vars.put("app_version", String.valueOf(platformUtils.getVersionCode()));
					vars.put("device_model", platformUtils.getModel());
					vars.put("os_version", String.valueOf(platformUtils.getSDKVersion()));
					vars.put("platform", Gdx.app.getType().toString());
					vars.put("language", Locale.getDefault().getLanguage());
					vars.put("country", Locale.getDefault().getCountry());
					vars.put("run_count", String.valueOf(pRunCount));
					vars.put("is_xlarge", String.valueOf(platformUtils.isTablet()));
					vars.put("hash", hash);

					Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);

					httpRequest.setUrl("https://notifications.example/service/notification/index.php");
					// The fields go as a form-encoded POST body.
					httpRequest.setContent(HttpParametersUtils.convertHttpParameters(vars));;
					Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

						@Override
						public void handleHttpResponse(Net.HttpResponse httpResponse) {
							String result = httpResponse.getResultAsString();
							
							try {
								JsonReader reader = new JsonReader();
								// The reply replaces notificationData; if parsing throws, the
								// error is logged and the earlier data stays.
								notificationData = reader.parse(result);
							} catch (Exception e) {
								Gdx.app.error("TH", "Could not process notification: " + e);
							}
						}

						@Override
						public void failed(Throwable t) {
							Gdx.app.error("TH", "Http notification request failed.");
						}

						@Override
						public void cancelled() {
						}
					});

				} catch (Exception e) {
					// Any error while gathering details or sending is only logged, and nothing is
					// retried.
					Gdx.app.error("TH", "ERROR: " + e);
				}
			}
		};
		runThread.start();
	}

	public void proccessNotificationMessage(final Stage pStage) {

		if(notificationData == null){
			return;
		}
		
		// Reset on each pass so one modal may show each time messages are processed.
		showedOneModal = false;
		
		try {
			Preferences pref = Tools.getPreferences(Constants.PREFS_NAME);
			final JsonValue notificationArr = notificationData.get("signal");
			for (int i = 0; i < notificationArr.size; i++) {

				final JsonValue notification = notificationArr.get(i);
				String type = notification.getString("type");

				// Modals are queued to the render thread and run after this loop, so the flag is
				// checked again inside each runnable; the first whose hash is unseen shows, and an
				// already seen one lets the next try.
				if ("modal".equals(type) && !showedOneModal) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (!showedOneModal) {
								showNotificationModal(pStage, notification);
							}
						}
					});
				} else if ("pref".equals(type)) {
					String key = notification.getString("key");
					String var = notification.getString("var");
					// An unknown var kind writes nothing, but flush still runs.
					if ("int".equals(var)) {
						pref.putInteger(key, notification.getInt("value"));
					} else if ("bool".equals(var)) {
						pref.putBoolean(key, notification.getBoolean("value"));
					} else if ("str".equals(var)) {
						pref.putString(key, notification.getString("value"));
					}
					pref.flush();
				}

			}
		} catch (Exception e) {
			// An error stops the loop, and entries handled before it keep their effect.
			Gdx.app.error("TH", "Processing of Notification Sercvice failed: " + e);
		}
	}

	private void showNotificationModal(final Stage pStage, JsonValue modal) {
		Preferences pref = Tools.getPreferences(Constants.PREFS_NAME);

		String body = modal.getString("body");
		String hash = modal.getString("hash");
		// The hash doubles as a preference key, true by default; it is set false before showing,
		// so each hash shows at most once.
		boolean showThis = pref.getBoolean(hash, true);

		if (!showThis) {
			return;
		}

		showedOneModal = true;

		pref.putBoolean(hash, false);
		pref.flush();

		ClickListener linkListener = null; // href
		ClickListener cancelListener = null; // cancel, not_again or cancelable

		JsonValue options = modal.get("option");
		// When several options share a role the last one wins; a modal with no options passes null
		// listeners.
		for (int j = 0; j < options.size; j++) {
			JsonValue option = options.get(j);
			String optionType = option.getString("type");
			if ("link".equals(optionType)) {
				final String href = option.getString("href");
				linkListener = new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {
						Gdx.net.openURI(href);
						ModalsHelper.hideGenericModal(pStage);
					};
				};
			} else if ("cancel".equals(optionType) || "not_again".equals(optionType)) {
				cancelListener = new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {
						ModalsHelper.hideGenericModal(pStage);
					};
				};
			} else if ("cancelable".equals(optionType)) {
				// A cancelable option's button exits the app instead of hiding the modal.
				cancelListener = new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {
						Gdx.app.exit();
					};
				};
			}
		}

		ModalsHelper.showGenericModal(pStage, body, linkListener, cancelListener);
	}
}
