/*
 * Builds Box2D fixture definitions from an XML body-description file and keeps them in a map keyed
 * by body name. The constructor parses the file once, walking the root's "bodies" element, then
 * each body's "fixtures" element, then each fixture's "polygons" element. Each polygon's text is
 * turned into vertices by parseVertexes, and createFixture wraps those in a PolygonShape inside a
 * new FixtureDef. Any exception during parsing is caught and printed, so the map can end up
 * holding only the bodies read before the failure. Only shape data is read; density, friction and
 * filter values are left at FixtureDef defaults.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.HashMap;

public class PhysicsEditorLoader
{	
	public static String TAG_BODIES 					= "bodies";
	public static String TAG_BODY 						= "body";
	public static String TAG_FIXTURES 					= "fixtures";
	public static String TAG_FIXTURE 					= "fixture";
	public static String TAG_BODYDEF 					= "bodydef";
	public static String TAG_POLYGONS 					= "polygons";
	public static String TAG_POLYGON 					= "polygon";
	public static String TAG_CIRCLE 					= "circle";
	public static String TAG_VERTEX 					= "vertex";
	public static String TAG_METADATA 					= "metadata";
	public static String TAG_FIXTURE_TYPE				= "fixture_type";
	public static String TAG_DENSITY 					= "density";
	public static String TAG_FRICTION 					= "friction";
	public static String TAG_RESTITUTION 				= "restitution";
	public static String TAG_FILTER_CATEGORY_BITS 		= "filter_categoryBits";
	public static String TAG_FILTER_GROUP_INDEX 		= "filter_groupIndex";
	public static String TAG_FILTER_MASK_BITS 			= "filter_maskBits";
	public static String TAG_FORMAT 					= "format";
	public static String TAG_PTM_RATIO 					= "ptm_ratio";
	
	/**
	 * Body name to the fixtures of all its polygons; a repeated name replaces the earlier entry.
	 */
	private HashMap<String, ArrayList<FixtureDef>> mFixtures 	= new HashMap<String, ArrayList<FixtureDef>>();
								 								
	public PhysicsEditorLoader(FileHandle file)	
	{
		// The null check runs before the try block, so a null file throws to the caller instead of
		// being swallowed by the catch below.
		if (file == null)
		{
		    throw new NullPointerException("file is null");
		}
	    try
	    {
	    	XmlReader reader 	= new XmlReader();
	    	
	    	XmlReader.Element 	root = reader.parse(file);
			XmlReader.Element 	xBodies    = root.getChildByName(TAG_BODIES);
			
			// Every direct child of "bodies" is treated as a body, and a child without a
			// "fixtures" element makes the lookup below return null, ending the load through the
			// catch.
			for(int i = 0; i < xBodies.getChildCount(); i++){
				
				ArrayList<FixtureDef> fixtures = new ArrayList<FixtureDef>();
				XmlReader.Element xBody    = xBodies.getChild(i);
				String bodyName = xBody.getAttribute("name");
				
				XmlReader.Element xFixtures    = xBody.getChildByName(TAG_FIXTURES);
				
				for (int j=0; j < xFixtures.getChildCount(); j++){
				
					XmlReader.Element xFixInd    = xFixtures.getChild(j);
					
					XmlReader.Element xPolygons = xFixInd.getChildByName(TAG_POLYGONS);
					
					// Each polygon becomes its own FixtureDef, so one body can own several
					// fixtures.
					for (int k=0; k < xPolygons.getChildCount(); k++){
						
						XmlReader.Element xPolygon = xPolygons.getChild(k);
						String text = xPolygon.getText();
						
						FixtureDef fixture = createFixture(text);
						fixtures.add(fixture);
					}
					
				}
				
				mFixtures.put(bodyName,fixtures);
				
			}
	    }
	    catch(Exception e)
	    {
		e.printStackTrace();
	    }
	    
	}
		/**
		 * Only the shape is set; the PolygonShape is attached to the definition and returned with
		 * it.
		 */
		private FixtureDef createFixture(String text){

		    FixtureDef fixture = new FixtureDef();
		    
		    Vector2 [] vectors = parseVertexes(text);
		    PolygonShape polygon = new PolygonShape();
		    polygon.set(vectors);
		    fixture.shape = polygon;
		    
		    return fixture;
		}
		
		// Text is a comma separated list of x,y pairs
		private Vector2[] parseVertexes(String str)
		{
			String coordinates  [] 	= str.split(",");
			// Values are consumed in pairs, so an odd count drops the last value: "0,0,2,0,2,3"
			// gives the three points (0,0), (2,0) and (2,3), and a seventh value would be ignored.
			Vector2 v []		= new Vector2[coordinates.length/2];
			for (int i=0;i<v.length;i++)
			{
				Vector2 vertex = new Vector2();
				
				vertex.x = Float.parseFloat(coordinates[i * 2]);
				vertex.y = Float.parseFloat(coordinates[i * 2 + 1]);
				
				v[i] = vertex;
			}
			
			return v;
		}
	    
}
