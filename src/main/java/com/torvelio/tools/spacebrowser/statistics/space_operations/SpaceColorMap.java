/*
 * Keeps one shared table that pairs each of nine space-operation titles with a chart color, and
 * stores those colors in the repository properties. A single instance is built when the class
 * loads; it starts from the default colors and then overwrites them with any saved values. The
 * nine color fields are the working copy. Two maps are built from them: colorMapping (title to
 * color) and nameMapping (color to title). Callers edit colors through the map returned by
 * getColorMapping, and doSave copies those edits back into the fields before writing them out.
 * doLoad goes the other way: it reads the properties into the fields, then rebuilds both maps.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.tools.spacebrowser.statistics.IColorMap;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * implements a predefined colors and their titles that may be used in 2DTraces ups.
 */

public class SpaceColorMap
		implements IColorMap {

	
	/**
	 * Default colors, used by the constructor and by doLoad when the repository holds no value for
	 * a category. Each one pairs with the title constant of the same category below.
	 */
	public final static Color COLOR_READ_DEFAULT 					= Color.RED;
	public final static Color COLOR_WRITE_DEFAULT					= Color.GREEN;
	public final static Color COLOR_UPDATE_DEFAULT					= Color.BLUE;
	public final static Color COLOR_TAKE_DEFAULT					= new Color( 243, 165, 252 );
	
	public final static Color COLOR_NOTIFY_REGISTRATION_DEFAULT		= Color.ORANGE;
	public final static Color COLOR_NOTIFY_SENT_DEFAULT				= new Color(  90,  37,  80 );
	public final static Color COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT		= new Color(  46,  82,  46 );
	
	public final static Color COLOR_EXECUTE_DEFAULT					= new Color(  57, 106, 166 );
	public final static Color COLOR_CHANGE_DEFAULT					= new Color( 157, 126, 100 );

	/**
	 * These titles serve as colorMapping keys, nameMapping values and repository property keys at
	 * once. Changing one therefore changes which saved color doLoad finds.
	 */
	public final static String COLOR_READ_STR 						= "Read";
	public final static String COLOR_WRITE_STR						= "Write";
	public final static String COLOR_UPDATE_STR						= "Update";
	public final static String COLOR_TAKE_STR						= "Take";
	
	public final static String COLOR_NOTIFY_REGISTRATION_STR		= "Notify reg.";
	public final static String COLOR_NOTIFY_SENT_STR				= "Notify sent";
	public final static String COLOR_NOTIFY_ACKNOWLEDGED_STR		= "Notify ack.";
	
	public final static String COLOR_EXECUTE_STR					= "Execute";
	public final static String COLOR_CHANGE_STR						= "Change";

	//instance
	private static SpaceColorMap instance			= new SpaceColorMap();
	
	// instances vars
	private Color colorRead         				= null;
	/**
	 * These nine fields are what doSave and getProperties serialize. Only the constructor, doLoad
	 * and updateVars assign them; updateVars copies them out of colorMapping.
	 */
	private Color colorWrite    					= null;
	private Color colorUpdate					    = null;
	private Color colorNotifyRegistration		    = null;
	private Color colorNotifySent			        = null;
	private Color colorNotifyAcknowledged		    = null;
	private Color colorTake						    = null;
	private Color colorExecute						= null;
	private Color colorChange						= null;

	
	/**
	 * Reverse lookup keyed by Color, and Color equality compares RGB values. Two categories with
	 * equal colors therefore share one entry, and the title put later in updateNameMapping wins.
	 * For example, if Read and Write are both red, the map holds only red -> "Write".
	 */
	private Map<Color,   String> nameMapping 		= null;
	/**
	 * getColorMapping returns this same map object, so any changes callers make here are what
	 * doSave later copies back into the fields.
	 */
	private Map<String,   Color> colorMapping 		= null;

	
	/**
	 * Returns the instance created during class initialization. Because its constructor calls
	 * doLoad, the first use of this class already reads the repository.
	 */
	public static SpaceColorMap instance(){
		return instance;
	}
	
	/**
	 * The steps run in order: defaults go into the fields, both maps are filled from them, then
	 * doLoad overwrites from the saved properties. If loading throws partway, the maps still hold
	 * the defaults built here.
	 */
	private SpaceColorMap(){
		colorRead = COLOR_READ_DEFAULT;
		colorWrite = COLOR_WRITE_DEFAULT;
		colorUpdate	= COLOR_UPDATE_DEFAULT;
		colorNotifyRegistration	= COLOR_NOTIFY_REGISTRATION_DEFAULT;
		colorNotifySent	= COLOR_NOTIFY_SENT_DEFAULT;
		colorNotifyAcknowledged	= COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
		colorTake = COLOR_TAKE_DEFAULT;
		colorExecute = COLOR_EXECUTE_DEFAULT;
		colorChange = COLOR_CHANGE_DEFAULT;
		
		colorMapping = new HashMap<String, Color>();
		nameMapping = new HashMap<Color, String>();

		updateColorMapping();
		updateNameMapping();

		doLoad();
	}
	/* (non-Javadoc)
	 * @see com.torvelio.tools.spacebrowser.statistics.IColorMap#getNameMapping()
	 */
	public Map<Color, String> getNameMapping() {
		return nameMapping;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.tools.spacebrowser.statistics.IColorMap#getColorMapping()
	 */
	public Map<String, Color> getColorMapping() {
		return colorMapping;
	}


	/**
	 * updates colors to titles mapping table
	 */
	private void updateNameMapping(){
		// The map must be cleared first because its keys are colors. After a color changes, its
		// old key would otherwise remain with the same title.
		nameMapping.clear();
		
		nameMapping.put( colorRead				   , SpaceColorMap.COLOR_READ_STR );
		nameMapping.put( colorWrite				   , SpaceColorMap.COLOR_WRITE_STR );
		nameMapping.put( colorUpdate		       , SpaceColorMap.COLOR_UPDATE_STR );
		nameMapping.put( colorTake                 , SpaceColorMap.COLOR_TAKE_STR );
		nameMapping.put( colorNotifyRegistration   , SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR );
		nameMapping.put( colorNotifySent	   	   , SpaceColorMap.COLOR_NOTIFY_SENT_STR );
		nameMapping.put( colorNotifyAcknowledged   , SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR );
		nameMapping.put( colorExecute			   , SpaceColorMap.COLOR_EXECUTE_STR );
		nameMapping.put( colorChange			   , SpaceColorMap.COLOR_CHANGE_STR );
	}
	

	/**
	 * updates titles to colors mapping table
	 */
	private void updateColorMapping(){
		// No clear is needed because the nine title keys are fixed, so each put replaces the
		// previous color for its title.
		colorMapping.put( SpaceColorMap.COLOR_READ_STR 						,colorRead);
		colorMapping.put( SpaceColorMap.COLOR_WRITE_STR 					,colorWrite);
		colorMapping.put( SpaceColorMap.COLOR_UPDATE_STR 					,colorUpdate);
		colorMapping.put( SpaceColorMap.COLOR_TAKE_STR 						,colorTake);
		colorMapping.put( SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR		,colorNotifyRegistration);
		colorMapping.put( SpaceColorMap.COLOR_NOTIFY_SENT_STR				,colorNotifySent);
		colorMapping.put( SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR		,colorNotifyAcknowledged);
		colorMapping.put( SpaceColorMap.COLOR_EXECUTE_STR 					,colorExecute);
		colorMapping.put( SpaceColorMap.COLOR_CHANGE_STR 					,colorChange);
	}

	
	
	/* (non-Javadoc)
	 * @see com.torvelio.tools.spacebrowser.statistics.IColorMap#doSave()
	 */
	public void doSave() {
		// update internal vars
		updateVars();
		
		// save to repository properties
		Properties serializing   = new Properties();
		
		// updateVars has already run, so the values written here reflect edits made through
		// getColorMapping. Each color is stored as the decimal text of getRGB, which includes the
		// alpha byte; Color.RED, for example, becomes "-65536".
		serializing.put( SpaceColorMap.COLOR_READ_STR                  ,"" +colorRead.getRGB() );
		serializing.put( SpaceColorMap.COLOR_WRITE_STR                 ,"" +colorWrite.getRGB() );
		serializing.put( SpaceColorMap.COLOR_UPDATE_STR                ,"" +colorUpdate.getRGB() );
		serializing.put( SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR   ,"" +colorNotifyRegistration.getRGB() );
		serializing.put( SpaceColorMap.COLOR_NOTIFY_SENT_STR		   ,"" +colorNotifySent.getRGB() );
		serializing.put( SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR   ,"" +colorNotifyAcknowledged.getRGB() );
		serializing.put( SpaceColorMap.COLOR_TAKE_STR                  ,"" +colorTake.getRGB() );
		serializing.put( SpaceColorMap.COLOR_EXECUTE_STR               ,"" +colorExecute.getRGB() );
		serializing.put( SpaceColorMap.COLOR_CHANGE_STR                ,"" +colorChange.getRGB() );
		
		// All nine entries are passed to the shared repository in a single call.
		Repository.getInstance().setProperties( serializing );	
	}
	
	
	/**
	 * Builds the same nine entries as doSave, but straight from the current fields. It neither
	 * pulls edits from colorMapping first nor writes anything to the repository.
	 */
	public Properties getProperties(){
		Properties serializing   = new Properties();
		
		serializing.put( SpaceColorMap.COLOR_READ_STR                  ,"" +colorRead.getRGB() );
		serializing.put( SpaceColorMap.COLOR_WRITE_STR                 ,"" +colorWrite.getRGB() );
		serializing.put( SpaceColorMap.COLOR_UPDATE_STR                ,"" +colorUpdate.getRGB() );
		serializing.put( SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR   ,"" +colorNotifyRegistration.getRGB() );
		serializing.put( SpaceColorMap.COLOR_NOTIFY_SENT_STR		   ,"" +colorNotifySent.getRGB() );
		serializing.put( SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR   ,"" +colorNotifyAcknowledged.getRGB() );
		serializing.put( SpaceColorMap.COLOR_TAKE_STR                  ,"" +colorTake.getRGB() );
		serializing.put( SpaceColorMap.COLOR_EXECUTE_STR               ,"" +colorExecute.getRGB() );
		serializing.put( SpaceColorMap.COLOR_CHANGE_STR                ,"" +colorChange.getRGB() );

		return serializing;
	}
	
	
	/**
	 * update internal var according to color mapping table
	 */
	private void updateVars(){
		// Each field is reloaded by title. If a caller removed a title from the map, its field
		// becomes null, and the getRGB call in doSave then throws a NullPointerException.
		colorRead                = colorMapping.get(SpaceColorMap.COLOR_READ_STR);
		colorWrite               = colorMapping.get(SpaceColorMap.COLOR_WRITE_STR);
		colorUpdate              = colorMapping.get(SpaceColorMap.COLOR_UPDATE_STR);
		colorNotifyRegistration  = colorMapping.get(SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR);
		colorNotifySent	         = colorMapping.get(SpaceColorMap.COLOR_NOTIFY_SENT_STR);
		colorNotifyAcknowledged  = colorMapping.get(SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR);
		colorTake                = colorMapping.get(SpaceColorMap.COLOR_TAKE_STR);
		colorExecute             = colorMapping.get(SpaceColorMap.COLOR_EXECUTE_STR);
		colorChange              = colorMapping.get(SpaceColorMap.COLOR_CHANGE_STR);
	}
	
	


	/* (non-Javadoc)
	 * @see com.torvelio.tools.spacebrowser.statistics.IColorMap#doLoad()
	 */
	public void doLoad() {
		// load from repository properties
		Properties serializing   = Repository.getInstance().getProperties( );
	
		// Each category looks up its title key. A present value is parsed as a signed decimal int
		// and passed to Color(int), which takes the low 24 bits as RGB with full opacity, so
		// "-65536" yields red again. A missing key falls back to that category's default.
		try{
			// init color map vars
			String strColor                   = ( String )serializing.get(SpaceColorMap.COLOR_READ_STR);
	        if( strColor != null){
	        	colorRead = new Color( Integer.parseInt( strColor ) );
			}else
				colorRead = SpaceColorMap.COLOR_READ_DEFAULT;
			
			strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_WRITE_STR);
	        if( strColor != null){
	        	colorWrite = new Color( Integer.parseInt( strColor ) );
	        }else
	        	colorWrite = SpaceColorMap.COLOR_WRITE_DEFAULT;
			
			strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_UPDATE_STR);
	        if( strColor != null){
	        	colorUpdate = new Color( Integer.parseInt( strColor ) );
			}else
				colorUpdate = SpaceColorMap.COLOR_UPDATE_DEFAULT;
	        
	        strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR);
	        if( strColor != null){
	        	colorNotifyRegistration = new Color( Integer.parseInt( strColor ) );
			}else
				colorNotifyRegistration = SpaceColorMap.COLOR_NOTIFY_REGISTRATION_DEFAULT;
	        
	        strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_NOTIFY_SENT_STR);
	        if( strColor != null){
	        	colorNotifySent = new Color( Integer.parseInt( strColor ) );
			}else
				colorNotifySent = SpaceColorMap.COLOR_NOTIFY_SENT_DEFAULT;
	        
	        strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR);
	        if( strColor != null){
	        	colorNotifyAcknowledged = new Color( Integer.parseInt( strColor ) );
			}else
				colorNotifyAcknowledged = SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
	        
	        strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_TAKE_STR);
	        if( strColor != null){
	        	colorTake = new Color( Integer.parseInt( strColor ) );
			}else
				colorTake = SpaceColorMap.COLOR_TAKE_DEFAULT;
	        
	        strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_EXECUTE_STR);
	        if( strColor != null){
	        	colorExecute = new Color( Integer.parseInt( strColor ) );
			}else
				colorExecute = SpaceColorMap.COLOR_EXECUTE_DEFAULT;
	        
	        strColor                          = ( String )serializing.get(SpaceColorMap.COLOR_CHANGE_STR);
	        if( strColor != null){
	        	colorChange = new Color( Integer.parseInt( strColor ) );
			}else
				colorChange = SpaceColorMap.COLOR_CHANGE_DEFAULT;
	        
	        // cross-link
			updateColorMapping();
			// This line and the one above rebuild both maps only after all nine fields are set. A
			// failure earlier in the block therefore leaves the maps as they were before the call.
			updateNameMapping();
		}catch (Exception e) {
        	// Any failure is printed and then swallowed. Examples are text that is not a valid int
        	// (NumberFormatException) or a non-String value (ClassCastException). Fields assigned
        	// before the failing key keep their new values; later fields and both maps stay
        	// unchanged.
        	e.printStackTrace();
		}
	}
}
