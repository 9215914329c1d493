/*
 * Holds one shared set of application icons, loaded once and looked up by integer constant. The
 * JVM's class initialization runs the private constructor exactly once to build the static
 * instance, which loads every icon into a final field. getInstance returns that instance, and
 * getIcon maps each public constant to its field through a switch. Adding an icon therefore takes
 * four matching edits: a constant, a field, a case, and a load in the constructor.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.util.UIHelper;

import javax.swing.ImageIcon;

/**
 * 
 *           This class is Singleton Repository for reusing icons in Space Browser applicattion
 * 
 */
public class IconsRepository {
	
	/**
	 * Created eagerly during class initialization, so no getInstance call sees a partly built
	 * repository and the icons are never loaded a second time.
	 */
	private static IconsRepository _iconsRepositoryInstance = new IconsRepository();
	
	/**
	 * Values are only icon keys and are not contiguous: 2 is unassigned and gaps separate the
	 * groups, so a number such as 2 or 21 makes getIcon return null.
	 */
	public final static int PU	   	  = 1;
	/**
	 * Each *_SECURED key loads the matching "-locked" image, and each *_AUTHENTICATED or
	 * *_SECURED_AUTHENTICATED key loads the "-unlocked" image. For the PU keys, SECURED gives
	 * package-locked.png and AUTHENTICATED gives package-unlocked.png.
	 */
	public final static int PU_SECURED		= 3;
	public final static int PU_AUTHENTICATED = 4;
	public final static int GSM    = 5;
	public final static int GSC    = 6;
	public final static int GSA    = 7;
	public final static int LUS    = 8;
	public final static int ESM    = 9;
	public final static int GSM_SECURED  = 10;
	public final static int GSC_SECURED  = 11;
	public final static int GSA_SECURED  = 12;
	public final static int LUS_SECURED  = 13;
	public final static int GSM_SECURED_AUTHENTICATED  = 14;
	public final static int GSC_SECURED_AUTHENTICATED  = 15;
	public final static int GSA_SECURED_AUTHENTICATED  = 16;
	public final static int LUS_SECURED_AUTHENTICATED  = 17;
	public final static int AUTHENTICATION_MONITOR     = 18;
	public final static int MEMCACHED_16x16 		   	= 19;
	public final static int MEMCACHED_24x24		   	  	= 20;
	/**
	 * These two ESM keys sit outside the 1–20 range of their group. Any new key must avoid every
	 * value already in use, because a repeated value would create two identical case labels and
	 * getIcon would not compile.
	 */
	public final static int ESM_SECURED				  	= 31;
	public final static int ESM_SECURED_AUTHENTICATED  	= 232;
	
	/**
	 * Space keys run from 50 to 61 in groups of three: plain, locked and unlocked, for regular,
	 * primary, backup and mirror spaces in that order.
	 */
	public final static int SPACE_REGULAR   					= 50;
	public final static int SPACE_SECURED_LOCKED  			 	= 51;
	public final static int SPACE_SECURED_UNLOCKED 				= 52;
	public final static int SPACE_PRIMARY					 	= 53;
	public final static int SPACE_PRIMARY_SECURED_LOCKED   		= 54;
	public final static int SPACE_PRIMARY_SECURED_UNLOCKED  	= 55;
	public final static int SPACE_BACKUP					  	= 56;
	public final static int SPACE_BACKUP_SECURED_LOCKED   	 	= 57;
	public final static int SPACE_BACKUP_SECURED_UNLOCKED   	= 58;
	public final static int SPACE_MIRROR					  	= 59;
	public final static int SPACE_MIRROR_LOCKED	   	 			= 60;
	public final static int SPACE_MIRROR_UNLOCKED   			= 61;
	
	
	/**
	 * Both warning keys load from the /image/browser/ class-path folder rather than from the
	 * shared images path.
	 */
	public final static int WARNING  = 100;
	public final static int WARNING_12X12  = 101;
	

	
	/**
	 * START_16X16 loads play_16x16.png, while the other three load files named after their keys.
	 */
	public final static int COPY_16X16  = 111;
	public final static int CLEAR_16X16  = 112;
	public final static int START_16X16  = 113;
	public final static int STOP_16X16  = 114;
	

	/**
	 * Their files use the "_24_24" spelling, for example plus_24_24.png, not the "24X24" of the
	 * key names.
	 */
	public final static int PLUS_24X24  = 200;
	public final static int MINUS_24X24  = 201;
	public final static int BLUE_PLUS_24X24 = 202;
	public final static int BLUE_MINUS_24X24 = 203;
	

	/**
	 * Every field is final and set once in the constructor, so the icons stay fixed for the life
	 * of the process.
	 */
	private final ImageIcon _puIcon;
	private final ImageIcon _puSecuredIcon;
	private final ImageIcon _puAuthenticatedIcon;
	private final ImageIcon _gsmIcon;
	private final ImageIcon _gscIcon;
	private final ImageIcon _gsaIcon;
	private final ImageIcon _lusIcon;
	private final ImageIcon _esmIcon;
	private final ImageIcon _gsmSecuredIcon;
	private final ImageIcon _gscSecuredIcon;
	private final ImageIcon _gsaSecuredIcon;
	private final ImageIcon _lusSecuredIcon;
	private final ImageIcon _esmSecuredIcon;
	private final ImageIcon _gsmSecuredAuthenticatedIcon;
	private final ImageIcon _gscSecuredAuthenticatedIcon;
	private final ImageIcon _gsaSecuredAuthenticatedIcon;
	private final ImageIcon _lusSecuredAuthenticatedIcon;
	private final ImageIcon _esmSecuredAuthenticatedIcon;
	private final ImageIcon _memcachedIcon_16x16;
	private final ImageIcon _memcachedIcon_24x24;
	private final ImageIcon _spaceRegularIcon;
	private final ImageIcon _spaceSecuredLockedIcon;
	private final ImageIcon _spaceSecuredUnlockedIcon;
	private final ImageIcon _spacePrimaryIcon;
	private final ImageIcon _spacePrimarySecuredLockedIcon;
	private final ImageIcon _spacePrimarySecuredUnlockedIcon;
	private final ImageIcon _spaceBackupIcon;
	private final ImageIcon _spaceBackupSecuredLockedIcon;
	private final ImageIcon _spaceBackupSecuredUnlockedIcon;
	private final ImageIcon _spaceMirrorIcon;
	private final ImageIcon _spaceMirrorLockedIcon;
	private final ImageIcon _spaceMirrorUnlockedIcon;
	private final ImageIcon _authenticationMonitor;
	private final ImageIcon _warning;
	private final ImageIcon _warning_12x12;
	private final ImageIcon _copy_16x16;
	private final ImageIcon _clear_16x16;
	private final ImageIcon _start_16x16;
	private final ImageIcon _stop_16x16;
	private final ImageIcon _plus_24x24;
	private final ImageIcon _minus_24x24;
	private final ImageIcon _blue_plus_24x24;
	private final ImageIcon _blue_minus_24x24;
	
	/**
	 * Never returns null, because the instance is assigned during class initialization before any
	 * static method of the class can run.
	 */
	public static IconsRepository getInstance()
	{
		return _iconsRepositoryInstance;
	}
	
	/**
	 * Returns the shared ImageIcon object itself, so every caller asking for a key gets the same
	 * instance, and a change made through one caller is seen by all.
	 */
	public ImageIcon getIcon(int iconType)
	{
		// The case labels are the constants above, inlined at compile time. Each case returns at
		// once, so no break is needed.
		switch (iconType) {
			case PU:
				return _puIcon;
			case PU_SECURED:
				return _puSecuredIcon;
			case PU_AUTHENTICATED:
				return _puAuthenticatedIcon;
			case GSM:
				return _gsmIcon;
			case GSC:
				return _gscIcon;
			case GSA:
				return _gsaIcon;
			case LUS:
				return _lusIcon;
			case ESM:
				return _esmIcon;
			case GSM_SECURED:
				return _gsmSecuredIcon;
			case GSC_SECURED:
				return _gscSecuredIcon;
			case GSA_SECURED:
				return _gsaSecuredIcon;
			case LUS_SECURED:
				return _lusSecuredIcon;
			case GSM_SECURED_AUTHENTICATED:
				return _gsmSecuredAuthenticatedIcon;
			case GSC_SECURED_AUTHENTICATED:
				return _gscSecuredAuthenticatedIcon;
			case GSA_SECURED_AUTHENTICATED:
				return _gsaSecuredAuthenticatedIcon;
			case LUS_SECURED_AUTHENTICATED:
				return _lusSecuredAuthenticatedIcon;
			case AUTHENTICATION_MONITOR:
				return _authenticationMonitor;
			case MEMCACHED_16x16:
				return _memcachedIcon_16x16;
			case MEMCACHED_24x24:
				return _memcachedIcon_24x24;
			case ESM_SECURED:
				return _esmSecuredIcon;
			case ESM_SECURED_AUTHENTICATED:
				return _esmSecuredAuthenticatedIcon;
			case SPACE_REGULAR: 
				return _spaceRegularIcon;
			case SPACE_SECURED_LOCKED:
				return  _spaceSecuredLockedIcon;
			case SPACE_SECURED_UNLOCKED:
				return  _spaceSecuredUnlockedIcon;
			case SPACE_PRIMARY: 
				return _spacePrimaryIcon;
			case SPACE_PRIMARY_SECURED_LOCKED:
				return  _spacePrimarySecuredLockedIcon;
			case SPACE_PRIMARY_SECURED_UNLOCKED:
				return  _spacePrimarySecuredUnlockedIcon;
			case SPACE_BACKUP: 
				return _spaceBackupIcon;
			case SPACE_BACKUP_SECURED_LOCKED:
				return  _spaceBackupSecuredLockedIcon;
			case SPACE_BACKUP_SECURED_UNLOCKED:
				return  _spaceBackupSecuredUnlockedIcon;
			case SPACE_MIRROR: 
				return _spaceMirrorIcon;
			case SPACE_MIRROR_LOCKED:
				return  _spaceMirrorLockedIcon;
			case SPACE_MIRROR_UNLOCKED:
				return  _spaceMirrorUnlockedIcon;
			case WARNING:
				return  _warning;
			case WARNING_12X12:
				return  _warning_12x12;
			case COPY_16X16:
				return  _copy_16x16;
			case CLEAR_16X16:
				return  _clear_16x16;
			case START_16X16:
				return  _start_16x16;
			case STOP_16X16:
				return  _stop_16x16;
			case PLUS_24X24:
				return  _plus_24x24;
			case MINUS_24X24:
				return  _minus_24x24;
			case BLUE_PLUS_24X24:
				return  _blue_plus_24x24;
			case BLUE_MINUS_24X24:
				return  _blue_minus_24x24;
				
			// Unknown keys, including negative values, give null rather than an exception, so
			// callers must check the result.
			default:
				return null;
		}
	}
	
	private IconsRepository(){
		// Relative class-path folder passed to UIHelper.getImageIcon for every icon except the two
		// warnings.
		String path = "com/mileren/admin/ui/images/";
		_puIcon						    = UIHelper.getImageIcon(path + "package.png");
		_puSecuredIcon					= UIHelper.getImageIcon(path + "package-locked.png");
		_puAuthenticatedIcon =  UIHelper.getImageIcon(path + "package-unlocked.png");
		_gsmIcon = UIHelper.getImageIcon(path + "gsm.png");
		_gscIcon = UIHelper.getImageIcon(path + "gsc.png");
		_gsaIcon = UIHelper.getImageIcon(path + "gsa.png");
		_lusIcon = UIHelper.getImageIcon(path + "lus.png");
		_esmIcon = UIHelper.getImageIcon(path + "esm.png");
		_gsmSecuredIcon = UIHelper.getImageIcon(path + "gsm-locked.png");
		_gscSecuredIcon = UIHelper.getImageIcon(path + "gsc-locked.png");
		_gsaSecuredIcon = UIHelper.getImageIcon(path + "gsa-locked.png");
		_lusSecuredIcon = UIHelper.getImageIcon(path + "lus-locked.png");
		_esmSecuredIcon = UIHelper.getImageIcon(path + "esm-locked.png");
		_gsmSecuredAuthenticatedIcon = UIHelper.getImageIcon(path + "gsm-unlocked.png");
		_gscSecuredAuthenticatedIcon = UIHelper.getImageIcon(path + "gsc-unlocked.png");
		_gsaSecuredAuthenticatedIcon = UIHelper.getImageIcon(path + "gsa-unlocked.png");
		_lusSecuredAuthenticatedIcon = UIHelper.getImageIcon(path + "lus-unlocked.png");
		_esmSecuredAuthenticatedIcon = UIHelper.getImageIcon(path + "esm-unlocked.png");
		// The two size-suffixed icons load a separate file for each size rather than scaling one
		// image.
		_memcachedIcon_16x16			= UIHelper.getImageIcon(path + "memcached_16x16.png");
		_memcachedIcon_24x24			= UIHelper.getImageIcon(path + "memcached_24x24.png");
		_authenticationMonitor			= UIHelper.getImageIcon(path + "authentication-monitor.png");
		// The plain, primary and backup space images are .gif files, while their locked, unlocked
		// and mirror variants are .png.
		_spaceRegularIcon				= UIHelper.getImageIcon(path + "space.gif");
		_spaceSecuredLockedIcon			= UIHelper.getImageIcon(path + "space-locked.png");
		_spaceSecuredUnlockedIcon		= UIHelper.getImageIcon(path + "space-unlocked.png");
		_spacePrimaryIcon				= UIHelper.getImageIcon(path + "space_primary.gif");
		_spacePrimarySecuredLockedIcon	= UIHelper.getImageIcon(path + "space-primary-locked.png");
		_spacePrimarySecuredUnlockedIcon= UIHelper.getImageIcon(path + "space-primary-unlocked.png");
		_spaceBackupIcon				= UIHelper.getImageIcon(path + "space_backup.gif");
		_spaceBackupSecuredLockedIcon	= UIHelper.getImageIcon(path + "space-backup-locked.png");
		_spaceBackupSecuredUnlockedIcon	= UIHelper.getImageIcon(path + "space-backup-unlocked.png");
		_spaceMirrorIcon				= UIHelper.getImageIcon(path + "space-mirror.png");
		_spaceMirrorLockedIcon	= UIHelper.getImageIcon(path + "space-mirror-locked.png");
		_spaceMirrorUnlockedIcon	= UIHelper.getImageIcon(path + "space-mirror-unlocked.png");
		// getResource returns null when the file is absent, and ImageIcon's URL constructor then
		// throws, so class initialization of IconsRepository fails. The other icons go through
		// UIHelper instead.
		_warning						= new ImageIcon(getClass().getResource("/image/browser/warning.gif"));
		_warning_12x12					= new ImageIcon(getClass().getResource("/image/browser/warning_12x12.gif"));
		_copy_16x16						= UIHelper.getImageIcon(path + "copy_16x16.png");
		_clear_16x16					= UIHelper.getImageIcon(path + "clear_16x16.png");
		_start_16x16					= UIHelper.getImageIcon(path + "play_16x16.png");
		_stop_16x16						= UIHelper.getImageIcon(path + "stop_16x16.png");
		_plus_24x24						= UIHelper.getImageIcon(path + "plus_24_24.png");
		_minus_24x24					= UIHelper.getImageIcon(path + "minus_24_24.png");
		_blue_plus_24x24				= UIHelper.getImageIcon(path + "blue_plus_24_24.png");
		_blue_minus_24x24				= UIHelper.getImageIcon(path + "blue_minus_24_24.png");
	}
	
} // End of IconsRepository Class
