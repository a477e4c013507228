package com.lordalin.tinyhope.dbg;

import com.badlogic.gdx.Gdx;
import com.lordalin.tinyhope.GameHost;
import com.lordalin.tinyhope.GamePlayScreen;
import com.lordalin.tinyhope.model.MainCharacter;
import com.lordalin.tinyhope.util.Constants;
import com.lordalin.tinyhope.util.LevelsManager;
import com.lordalin.tinyhope.util.ScreenManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    static MainCharacter mc(GameHost host) throws Exception {
        Field f = GamePlayScreen.class.getDeclaredField("mMainCharacter"); f.setAccessible(true);
        return (MainCharacter) f.get(host.screen());
    }
    @Test
    public void run() throws Exception {
        GameHost host = GameHost.startToMenu();
        Gdx.app.getPreferences(Constants.PREFS_NAME).putString("control_type", "Touch").flush();
        int from = Integer.getInteger("from", 1), to = Integer.getInteger("to", 56);
        for (int n = from; n <= to; n++) {
            try {
                ScreenManager.getInstance().pushScreen(new GamePlayScreen(LevelsManager.getLevelByNumber(n)));
                host.frames(3);
                host.hold(host.view.getWidth() - 10);
                String res = "none";
                for (int i = 0; i < 40 && res.equals("none"); i++) {
                    host.seconds(0.25f);
                    if (host.find("modal_win") != null) res = "WIN t=" + i * 0.25;
                    if (host.find("modal_lose") != null) res = "LOSE t=" + i * 0.25 + " at " + mc(host).mStateOfMatter.getCenterPoint();
                }
                if (res.equals("none")) res = "none at " + mc(host).mStateOfMatter.getCenterPoint();
                host.release(host.view.getWidth() - 10);
                System.out.println("LEVEL " + n + " " + res);
            } catch (Throwable t) {
                System.out.println("LEVEL " + n + " ERROR " + t);
                t.printStackTrace(System.out);
            }
            ScreenManager.getInstance().popScreen();
            host.frames(2);
        }
        host.finish();
    }
}
