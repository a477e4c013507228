/*
 * Creates Spine attachments by type and gives region attachments the region of the same name from
 * whichever of several atlases holds it.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.AttachmentType;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.RegionSequenceAttachment;

/** An {@link AttachmentLoader} that configures attachments using texture regions from one or more atlases. Attachment names match
 * the regions within the atlas. */
public class MultiAtlasAttachmentLoader implements AttachmentLoader {
	private TextureAtlas[] atlas;

	/** @param atlas May not be null. */
	public MultiAtlasAttachmentLoader (TextureAtlas... atlas) {
		if (atlas == null) throw new IllegalArgumentException("atlas cannot be null.");
		this.atlas = atlas;
	}

	@Override
	public Attachment newAttachment (Skin skin, AttachmentType type, String name) {
		Attachment attachment;
		// Any type other than these three is rejected.
		switch (type) {
		case region:
			attachment = new RegionAttachment(name);
			break;
		case regionsequence:
			attachment = new RegionSequenceAttachment(name);
			break;
		case boundingbox:
			// Bounding boxes need no texture, so they return before the atlas lookup.
			return new BoundingBoxAttachment(name);
		default:
			throw new IllegalArgumentException("Unknown attachment type: " + type);
		}

		if (attachment instanceof RegionAttachment) {
			RegionAttachment regionAttachment = (RegionAttachment)attachment;
			
			// Every atlas is searched without stopping, so a name found in several ends with the
			// region from the last one; if none has it, no region is set.
			for(TextureAtlas a : atlas){
				AtlasRegion region = a.findRegion(attachment.getName());
				if (region != null) regionAttachment.setRegion(region);
			}
		}

		return attachment;
	}
}
