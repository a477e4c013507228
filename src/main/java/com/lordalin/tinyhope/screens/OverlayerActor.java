package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A filled rectangle in the actor's color: loading bars and the dimming layers under modals.
 * Color actions on the actor fade it.
 */
public class OverlayerActor extends Actor {

	private static Texture sPixel;

	public OverlayerActor(float x, float y, float width, float height, Color color) {
		setBounds(x, y, width, height);
		setColor(color);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Created on first draw, when a GL context exists, and shared by every instance.
		if (sPixel == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			// Managed, so the texture comes back after the GL context is lost.
			sPixel = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
		}
		Color color = getColor();
		// Multiplying by parentAlpha lets a fading parent group fade this rectangle too.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(sPixel, getX(), getY(), getWidth(), getHeight());
		// Resets the tint so later draws in the batch are not coloured.
		batch.setColor(Color.WHITE);
	}
}
