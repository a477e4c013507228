/*
 * Loads the element definitions from data/elements.xml into a shared list when the single instance
 * is first requested, and looks them up by key.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.lordalin.tinyhope.model.ElementType;
import com.lordalin.tinyhope.model.ElementType.ElementCategory;

public class ElementTypesManager {

	private static ElementTypesManager instance;

	public Array<ElementType> mElementTypes;

	private ElementTypesManager() {
		mElementTypes = new Array<ElementType>();
		loadElements();
	}

	public static ElementTypesManager getInstance() {
		if (instance == null) {
			instance = new ElementTypesManager();
		}
		return instance;
	}

	public void loadElements() {
		// Clearing first makes a repeat call reload rather than append; a parse error is printed
		// and keeps whatever was read before it.
		mElementTypes.clear();

		FileHandle elemFilesHandle = Gdx.files.internal("data/elements.xml");
		try {
			XmlReader xml = new XmlReader();
			Element root = xml.parse(elemFilesHandle);
			Array<Element> elements = root.getChildrenByName("element");

			ElementType tmpElement;
			for (Element element : elements) {

				tmpElement = new ElementType();
				tmpElement.mKey = element.get("key");
				tmpElement.mKeyTexReg = element.get("keyTexReg");
				// Missing attributes fall back to category BODY, an empty fixture key, category
				// bits 0x0001 and mask bits -1, which has every bit set.
				tmpElement.mCategory = ElementCategory.valueOf(element.get("category", ElementCategory.BODY.toString()));
				tmpElement.mKeyFixture = element.get("keyFixture", "");

				tmpElement.mCategoryBits = element.getInt("categoryBits", 0x0001);
				tmpElement.mMaskBits = element.getInt("maskBits", -1);

				mElementTypes.add(tmpElement);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ElementType getElementType(String pKey) {
		// Linear search: the first entry with the key wins, and an unknown key gives null.
		for (ElementType element : mElementTypes) {
			if (element.mKey.equals(pKey)) {
				return element;
			}
		}
		return null;
	}

}
