/*
 * Lets the user place one level element on screen as a scene2d group. The constructor picks a
 * body, joint or trigger record from the type's category, and create builds the element's image
 * plus a hidden rotation handle. Dragging the image moves the group, dragging the handle rotates
 * it about its center, and touching either one reports this element through the callback.
 * getUpdatedLevelElement copies rotation, position and z-index back into the record. create must
 * be called before the actor getters, selection marking or flipping, because it makes the actors.
 */
package com.lordalin.tinyhope.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.tinyhope.Callback;
import com.lordalin.tinyhope.util.AssetsHandler;

public class LGElement extends Group {
    
    /**
     * The record that getUpdatedLevelElement fills from this group.
     */
    public LevelElement         mLevelElement;
    private Actor                  mMainActor;
    private Actor                  mRotatorImage;

    /**
     * Called on touch-down on either actor, with this element as the argument.
     */
    private Callback<LGElement>    mCallback;
    
    public LGElement(long id, ElementType elementType)
    {   
        if(elementType.mCategory == ElementType.ElementCategory.BODY)
            
            mLevelElement = new LevelBodyElement(id);
        else if(elementType.mCategory == ElementType.ElementCategory.JOINT)
            
            mLevelElement = new LevelJointElement(id);
        else if(elementType.mCategory == ElementType.ElementCategory.TRIGGER)
            
            mLevelElement = new LevelTriggerElement(id);
      

        // Stored so getElementType can look the type up later; create reads the texture key
        // through it.
        mLevelElement.elementTypeKey = elementType.mKey;
    }
    
    public LGElement getCloned()
    {
        return null;
    }

    public void create(Callback<LGElement> pCallback) {

        mCallback = pCallback;        
        
        //Load the main image of the element
        TextureAtlas.AtlasRegion atlasRegion = AssetsHandler.findRegion(mLevelElement
                .getElementType().mKeyTexReg);
        mMainActor = new Image(new TextureRegion(atlasRegion));
        
        //Load the image for the rotation indicator
        mRotatorImage = new Image(AssetsHandler.findRegion("dotted_line"));
        //Position it at the center of the image, but only horizontally
        float xPos = (mMainActor.getWidth() / 2.0f) - (mRotatorImage.getWidth() / 2.0f);
        float yPos = (mMainActor.getHeight() / 2.0f);
        mRotatorImage.setPosition(xPos, yPos);
        mRotatorImage.setVisible(false);
        
        //Add actors
        addActor(mMainActor);
        addActor(mRotatorImage);
        
        //Note that the default origin is at (0,0) and because we want it in the center we have to make this calculation
        setOrigin(mMainActor.getWidth() / 2.0f, mMainActor.getHeight() / 2.0f);
        
        // add listeners
        mMainActor.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false for other pointers means scene2d sends this listener no drag
                // events for that touch.
                if(pointer != 0)
                {
                    return false;
                }

                mCallback.onCallback(LGElement.this);
                // Stores where the image was grabbed, in its own coordinates, so the drag keeps
                // that point under the finger.
                mX = MathUtils.round(x);
                mY = MathUtils.round(y);

                return true;
            }

            private int mX, mY;

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(pointer != 0)
                {
                    return;
                }

                // The new position is the stage point minus the grab offset, e.g. a grab at (12,
                // 8) with the finger at stage (300, 200) gives (288, 192).
                int newX = MathUtils.round(event.getStageX()) - mX;
                int newY = MathUtils.round(event.getStageY()) - mY;
                setPosition(newX, newY);
            }
        });
        
        mRotatorImage.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(pointer != 0)
                {
                    return false;
                }

                mCallback.onCallback(LGElement.this);

                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(pointer != 0)
                {
                    return;
                }

                // Angle of the touch around the element's origin, in the parent's unrotated frame.
                Vector2 touch = localToParentCoordinates(mRotatorImage.localToParentCoordinates(new Vector2(x, y)));
                double radians = Math.atan2(touch.y - (getY() + getOriginY()), touch.x - (getX() + getOriginX())); 
                float degrees = 0;
                // Both branches yield the clockwise angle from the positive x axis in [0, 360);
                // e.g. an atan2 result of 90° becomes 270.
                if(radians<0) 
                    degrees = (float)Math.toDegrees(Math.abs(radians)); 
                else 
                    degrees = (float)Math.toDegrees(2*Math.PI-radians); 
                
                
                
                // Converts to scene2d's counterclockwise rotation with the handle pointing up at
                // 0: a touch straight above gives 270 − 270 = 0, and one to the right gives 270 −
                // 360 = −90, a quarter turn clockwise.
                degrees = 270-degrees;

                setRotation(degrees);

            }
        }); 

    }
    
    public Actor getMainActor()
    {
    	return mMainActor;
    }
    
    public Actor getRotatorActor()
    {
    	return mRotatorImage;
    }
    
    public void reset()
    {
        // Only the rotation is cleared; position and flips stay as they are.
        setRotation(0);
    }

    public void markAsSelected() {
        // scene2d skips hidden actors when hit-testing, so the handle can be dragged only while
        // the element is selected.
        mRotatorImage.setVisible(true);
    }
    
    public void markAsUnselected() {
    	mRotatorImage.setVisible(false);
    }
    
    public LevelElement getUpdatedLevelElement()
    {
        // x and y are the group's lower-left position, not its origin, and the angle is in
        // degrees.
        mLevelElement.angle = getRotation();
        mLevelElement.x = getX();
        mLevelElement.y = getY();
        mLevelElement.zIndex = getZIndex();
        
        return mLevelElement;
    }
    
    
    public void flipMainActor(boolean pFlipX, boolean pFlipY)
    {
        TextureRegionDrawable textureRegionDrawable = (TextureRegionDrawable) ((Image)getMainActor()).getDrawable();
        // The region is the copy made in create, so flipping leaves the atlas region untouched;
        // flipping the same axis twice restores it.
        textureRegionDrawable.getRegion().flip(pFlipX, pFlipY);
    }
}
