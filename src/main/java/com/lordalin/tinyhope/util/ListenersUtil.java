/*
 * Builds click listeners for sound toggle buttons. Each click cycles the sound state, swaps the
 * button icons to match, and optionally starts or pauses music.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.tinyhope.util.SoundsPlayer.SoundsState;

public class ListenersUtil {
	
	public static ClickListener getSoundsListener(final String pBtnPrefix) {
		return getSoundsListener(pBtnPrefix, null);
	}

	public static ClickListener getSoundsListener(final String pBtnPrefix, final Music pMusic) {

		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				SoundsState state = SoundsPlayer.getInstance().saveNextState();
				// Region names are the prefix plus the lower-case state, e.g. prefix p and state
				// OFF give p + "off" and, for pressed, p + "off_over"; the listener must sit on an
				// ImageButton.
				String name_up = pBtnPrefix + state.toString().toLowerCase();
				TextureRegionDrawable trdUp = new TextureRegionDrawable(AssetsHandler.findRegion(name_up));
				String name_down = name_up + "_over";
				TextureRegionDrawable trdDown = new TextureRegionDrawable(AssetsHandler.findRegion(name_down));
				((ImageButton) event.getListenerActor()).setStyle(new ImageButton.ImageButtonStyle(null, null, null, trdUp,
						trdDown, null));

				// With no music only the icon changes; ON calls playMusic, and FX or OFF pause.
				if (pMusic == null) {
					return;
				}

				if (SoundsState.ON == state) {
					SoundsPlayer.getInstance().playMusic(pMusic, state);
				} else if (SoundsState.FX == state || SoundsState.OFF == state) {
					SoundsPlayer.getInstance().pauseMusic(pMusic);
				}

			}
		};
	}

}
