/*
 * Checks what happens when the activity first starts through GameHost.start: the consent options
 * set for each ad network, the sign-in request, the splash screen's launch counter and loading
 * bar, and the move to the menu once assets finish loading. The last test replaces Gdx.net with a
 * recording proxy, so the notification service's request can be inspected without any network.
 */
package com.lordalin.tinyhope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.screens.OverlayerActor;
import com.lordalin.tinyhope.screens.SplashScreen;
import com.lordalin.tinyhope.util.AssetsHandler;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.NotificationService;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LaunchTest extends GameTestBase {

    @Test
    public void launcherSetsUpTheActivityAndSignsIn() throws Exception {
        host = GameHost.start();

        // Every consent option checked here must be set to consent at launch, including the
        // age-restricted flag.
        AdColonyAppOptions adColony = AdColonyMediationAdapter.getAppOptions();
        assertEquals("1", adColony.getGDPRConsentString());
        assertTrue(IronSource.getConsent());
        assertTrue(AppLovinPrivacySettings.hasUserConsent());
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser());
        assertEquals(true, MetaData.getCommitted("gdpr.consent"));
        assertTrue(host.screen() instanceof SplashScreen);
        // When nothing stored says otherwise, the launcher starts the sign-in activity for a
        // result with request code 9001.
        ShadowActivity.IntentForResult signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
    }

    @Test
    public void launcherDoesNotSignInWhenThePlayerSignedOut() throws Exception {
        // Storing gplaysign as false before the start must keep any activity from being started
        // for a result.
        storedPrefs().putBoolean("gplaysign", false).commit();
        host = GameHost.start();

        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void splashCountsTheLaunchAndSlidesItsBarUntilTheMenuShows() throws Exception {
        host = GameHost.start();
        assertEquals(2, prefs().getInteger(Constants.PREF_COUNTER_PLAYED));

        OverlayerActor bar = field(host.screen(), "loadingBar");
        Stage stage = field(host.screen(), "mStage");
        // The bar's right end shows the loaded fraction of the stage's width.
        assertTrue(bar.getRight() <= AssetsHandler.assetManager.getProgress() * stage.getWidth() + 0.01f);
        float start = bar.getX();
        // Once loading passes half, bounded by 3000, the bar must have moved right while still
        // keeping to the loaded fraction.
        host.until(() -> AssetsHandler.assetManager.getProgress() > 0.5f, 3000);
        assertTrue(bar.getX() > start);
        assertTrue(bar.getRight() <= AssetsHandler.assetManager.getProgress() * stage.getWidth() + 0.01f);

        host.until(() -> host.screen() instanceof MenuScreen, 3000);
        assertTrue(AssetsHandler.assetManager.isFinished());
        // Reaching the menu must not finish the activity.
        assertFalse(host.activity.isFinishing());

        // The notification request is sent over https.
        List<Net.HttpRequest> sent = new CopyOnWriteArrayList<>();
        // The proxy records each HttpRequest passed to sendHttpRequest and returns null for every
        // call, so nothing goes out.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.class },
                (proxy, method, args) -> {
                    if ("sendHttpRequest".equals(method.getName())) {
                        sent.add((Net.HttpRequest) args[0]);
                    }
                    return null;
                });
        NotificationService.getInstance().runNotificationService(2);
        // The request is expected asynchronously. The thread-safe list is polled every 10 ms, up
        // to 200 times or about two seconds, before the first request's URL is checked.
        for (int i = 0; i < 200 && sent.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(sent.get(0).getUrl().startsWith("https://"));
    }
}
