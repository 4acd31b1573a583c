package com.syvolor.dwarf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bda.controller.Controller;
import com.syvolor.dwarf.audio.DwarfMusicDevice;
import com.syvolor.dwarf.ui.DwarfInputDialogBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

/**
 * Hosts the native app in a fullscreen SurfaceView and forwards lifecycle, surface, touch and key
 * events to it through the handle in m_NativeApp. A handle of 0 means there is no native app, and
 * the lifecycle and surface callbacks then skip the native call.
 */
public class DwarfActivity extends Activity implements SurfaceHolder.Callback, View.OnTouchListener
{
	private static final String KEY_NATIVE_SAVED_STATE  = "android:native_state";
	private static final String META_DATA_VERBOSE 		= "dwarf.app.verbose";			// Activity metadata: verbose - "true" or "false" (default)
	private static final String META_DATA_LIB_NAME 		= "dwarf.app.lib_name";			// Activity metadata: libName - lib name (default: main)
	private static final String DEFAULT_FUNC_NAME 		= "AndroidApp_onCreate";		// Native create function name
	private static final String DEFAULT_LIB_NAME 		= "main";						// Default native library name
	private static final String LOG_VERBOSE_TAG 		= "DwarfActivity";				// Log verbose tag

	private boolean 			m_bVerbose;						// Verbose logging: true or false
	private RelativeLayout 		m_Layout;						// Main layout
	private SurfaceView 		m_View;							// Surface View
	private int 				m_NativeApp; 					// AndroidApp instance pointer for native
	/**
	 * Each slot index is the pointer id handed to native, so ids run 0 to 14. A slot holds the
	 * Android pointer id it tracks, and -1 marks it free.
	 */
	private int[] 				m_PointerIDs = new int[15]; 	// Pointer Ids for each finger/point that doesn't match native ID
	private DwarfMusicDevice 	m_MusicDevice;					// Music device
	private Properties 			m_Config;						// Configuration
	private Vibrator			m_Vibrator;						// Vibrator service

	//Native functions
	private native int onCreateNative( final AssetManager assetManager, final Properties config, final byte[] state );
	private native void onDestroyNative( final int nativeApp );

	private native void onStopNative( final int nativeApp );

	private native void onPauseNative( final int nativeApp );
	private native void onResumeNative( final int nativeApp );

	private native void onWindowFocusChangedNative( final int nativeApp, final boolean bFocus );

	private native void onTouchEventNative(final int nativeApp, final int action, final int pointerIndex, final int x, final int y );
	private native void onKeyEventNative(final int nativeApp, final int action, final int keyCode );

	private native void onSurfaceCreatedNative(final int nativeApp, final Surface surface );
	private native void onSurfaceChangedNative(final int nativeApp, final Surface surface, final int format, final int width, final int height );
	private native void onSurfaceDestroyedNative( final int nativeApp );

	/**
	 * Log verbose message
	 */
	private void logVerbose( final String message )
	{
		if ( m_bVerbose )
			Log.v( LOG_VERBOSE_TAG, message );
	}

	/**
	 * Get content layout
	 * @return Content layout
	 */
	protected ViewGroup getContentLayout()
	{
		return m_Layout;
	}
	/**
	 * Function called when the activity is first creating
	 * @param savedInstanceState - Saved instance state or NULL if no previous state exists (first time launched)
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
        super.onCreate( savedInstanceState );	

        // The activity is being created...
        ActivityInfo ai;
        String libName = DEFAULT_LIB_NAME;
        try
        {
            ai = getPackageManager().getActivityInfo( getIntent().getComponent(), PackageManager.GET_META_DATA );
            // Read verbose flag and library name from activity metadata
            if ( ai.metaData != null )
            {
	            // Verbose defaults to false and the library name to "main" when the metadata is
	            // absent.
	            m_bVerbose = ai.metaData.getBoolean( META_DATA_VERBOSE, false );
	            String metaLibName = ai.metaData.getString( META_DATA_LIB_NAME );
	            if ( metaLibName != null )
	            	libName = metaLibName;
            }
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            throw new RuntimeException( "Error getting activity info", e );
        }

        logVerbose( "onCreate" );
        Arrays.fill( m_PointerIDs, -1 );

        // Setup config
        String filesDirPathName = null;
        File filesDir = getFilesDir();
        if ( filesDir != null )
        	filesDirPathName = filesDir.toString();
        // getFilesDir can return null. The path is then built from the data directory, and if
        // neither is available creation fails.
        if ( ( filesDirPathName == null ) && ( ai.applicationInfo != null ) && ( ai.applicationInfo.dataDir != null ) )
        	filesDirPathName = ai.applicationInfo.dataDir + "/files"; 
    	if ( filesDirPathName == null )
    		throw new RuntimeException( "Error getting filesDir!" );

    	String extFilesDirPathName = null;
        File extFilesDir = getExternalFilesDir( null );
        if ( extFilesDir != null )
        	extFilesDirPathName = extFilesDir.getPath();
        m_Config = new Properties();
    	m_Config.setProperty( "platform.name", "Android" );
    	m_Config.setProperty( "app.internal_files.dir", filesDirPathName );
    	// External storage may be unavailable, in which case the key is left unset rather than set
    	// empty.
    	if ( extFilesDirPathName != null )
    		m_Config.setProperty( "app.external_files.dir", extFilesDirPathName );

        // Split version code into build number and sub version
    	PackageManager pm = getPackageManager();
    	try 
    	{
			PackageInfo pi = pm.getPackageInfo( getPackageName(), 0 );
        	// The last decimal digit of versionCode is the sub version. For example, versionCode
        	// 1234 gives build number 123 and sub version 4, so versionName "1.2" becomes "1.2.4".
        	int buildNumber = pi.versionCode / 10;
        	int subVersion = pi.versionCode - ( buildNumber * 10 );
            String buildNumberString = Integer.toString( buildNumber );
            String versionString = pi.versionName + "." + Integer.toString( subVersion );
            m_Config.setProperty( "app.version.number", buildNumberString );
            m_Config.setProperty( "app.version.string", versionString );
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
			// A missing package only leaves the version keys out of the config and does not stop
			// creation.
			e.printStackTrace();
		}
        
 	    // Set up fullscreen window and surface view
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	
	    m_View = new SurfaceView( this );
	    m_View.setOnTouchListener( this );
 	    SurfaceHolder holder = m_View.getHolder();
 	    holder.addCallback( this );
 	    // The surface uses 16-bit RGB_565. The format native gets comes through surfaceChanged.
 	    holder.setFormat( PixelFormat.RGB_565 );
 	    
 	    m_Layout = new RelativeLayout( this );
		m_Layout.addView( m_View );
 	    setContentView( m_Layout );

        m_MusicDevice = new DwarfMusicDevice( this );
        // This may be null on devices without the service, and vibrate tolerates that.
        m_Vibrator = (Vibrator)getSystemService( VIBRATOR_SERVICE );
		
		// Load native library and call its create function
		File libraryFile = new File( ai.applicationInfo.nativeLibraryDir, System.mapLibraryName( libName ) );
        if ( !libraryFile.exists() )
        {
			throw new IllegalArgumentException( "Unable to find native library: " + libName );
        }			
		System.load( libraryFile.getPath() );

		// The library must be loaded before this call, because every native method binds to it.
		createNativeApp( savedInstanceState );
	}

	protected void createNativeApp( Bundle savedInstanceState )
	{
		byte[] savedState = null;
		// There is no saved state on first launch, and none when the key is absent, so native then
		// gets null.
		if ( savedInstanceState != null )
			savedState = savedInstanceState.getByteArray( KEY_NATIVE_SAVED_STATE );
		
		// Create native app
		m_NativeApp = onCreateNative( getAssets(), m_Config, savedState );
		// onCreateNative returns 0 on failure, and the activity does not continue without a native
		// app.
		if ( m_NativeApp == 0 )
			throw new RuntimeException( "failed to create AndroidApp!" );
	}
	
	/**
	 * Function called immediately before resuming from a stopped state, just
	 * prior to onStart().
	 */
	@Override
	protected void onRestart()
	{
	    logVerbose( "onRestart" );
	    super.onRestart();
	}

	/**
	 * Function called when the activity is started (i.e. becoming visible to the user) from a stopped state.
	 */
	@Override
	protected void onStart()
	{
	    logVerbose( "onStart" );
	    super.onStart();
	}

	/**
	 * Function called when this activity is resumed
	 */
	@Override
	protected void onResume()
	{
	    logVerbose( "onResume" );
		super.onResume();
	    final Controller controller = Controller.getInstance( this );
	    if ( controller != null )
	        controller.onResume();
		// super runs first, then the controller and native app are resumed. onPause keeps the same
		// order.
		if ( m_NativeApp != 0 )
			onResumeNative( m_NativeApp );
	}

	/**
	 * Function called when this activity is paused
	 */
	@Override
	protected void onPause()
	{
	    logVerbose( "onPause" );
		super.onPause();
	    final Controller controller = Controller.getInstance( this );
	    if ( controller != null )
	        controller.onPause();
		if ( m_NativeApp != 0 )
			onPauseNative( m_NativeApp ); 
	}

	/**
	 * Function called when this activity is stopped
	 */
	@Override
	protected void onStop()
	{
	    logVerbose( "onStop" );
		super.onStop();
		if ( m_NativeApp != 0 )
			onStopNative( m_NativeApp );
	}

	/**
	 * Function called when this activity is destroyed
	 */
	@Override
	protected void onDestroy()
	{
		logVerbose( "onDestroy" );
		if ( m_NativeApp != 0 )
		{
			onDestroyNative( m_NativeApp );
			// Zeroing the handle after destroy makes any later guarded callback skip native
			// instead of using the freed app.
			m_NativeApp = 0;
		}
		super.onDestroy();
	}

	/**
	 * Function to retrieve the current state from this activity in order to be restored later
	 * @param outState - Output bundle state
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
	    logVerbose( "onSaveInstanceState" );
	    super.onSaveInstanceState( outState );
	}

	/**
	 * Function called to restore a previously saved instance state
	 * @param savedInstanceState - Saved instance state
	 */
	@Override 
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
	    logVerbose( "onRestoreInstanceState" );
		super.onRestoreInstanceState( savedInstanceState );
	}

	/**
	 * Function called when main window has lost or regained focus
	 * @param bFocus - focus event
	 */
	@Override
	public void onWindowFocusChanged( boolean bFocus )
	{
	    logVerbose( "onWindowFocusChanged: " + bFocus );
		super.onWindowFocusChanged( bFocus );
		if ( m_NativeApp != 0 )
			onWindowFocusChangedNative( m_NativeApp, bFocus );
	}

	/**
	 * Function connected to main SurfaceView call back functions. Called on surface creation.
	 * @param holder - SurfaceHolder
	 */
	@Override
	public void surfaceCreated( SurfaceHolder holder )
	{
	    logVerbose( "surfaceCreated" );
		if ( m_NativeApp != 0 )
			onSurfaceCreatedNative( m_NativeApp, holder.getSurface() );
	}

	/**
	 * Function connected to main SurfaceView call back functions
	 * @param holder - SurfaceHolder
	 * @param format - New format
	 * @param width - New width
	 * @param height - New height 
	 */
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
	    logVerbose( "surfaceChanged: " + format + " w: " + width + " h: " + height );
		if ( m_NativeApp != 0 )
	    	onSurfaceChangedNative( m_NativeApp, holder.getSurface(), format, width, height );
	}

	/**
	 * Function connected to main SurfaceView call back functions
	 * @param holder - SurfaceHolder
	 */
	@Override
	public void surfaceDestroyed( SurfaceHolder holder )
	{
	    logVerbose( "surfaceDestroyed" );
		if ( m_NativeApp != 0 )
			onSurfaceDestroyedNative( m_NativeApp );
	}

	/**
	 * Function used for resolving Android multi-touch ID's with Dwarf framework. UI pointerId must be
	 * within 0 - 14
	 * @param pointerID - ID being requested
	 * @return UI pointer ID or -1 if an index couldn't be found
	 */
	private int addPointerID( int pointerID )
	{
		int numIds = m_PointerIDs.length;
		for ( int i = 0; i < numIds; i++ )
		{
			// The first free slot wins. If all 15 are taken this returns -1, and the caller then
			// sends nothing for that pointer.
			if ( m_PointerIDs[i] == -1 )
			{
				m_PointerIDs[i] = pointerID;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Function used for removing Android pointerId.
	 * @param pointerID - ID being requested
	 * @return Dwarf pointer ID or -1 if an pointer ID wasn't being tracked
	 */
	private int removePointerID( int pointerID )
	{
		int numIds = m_PointerIDs.length;
		for ( int i = 0; i < numIds; i++ )
		{
			if ( m_PointerIDs[i] == pointerID )
			{
				m_PointerIDs[i] = -1;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Function used for finding Android pointerId. 
	 * @param pointerID - ID being requested
	 * @return Dwarf pointer ID or -1 if an pointer ID wasn't found
	 */
	private int findPointerID( int pointerID )
	{
		int numIds = m_PointerIDs.length;
		for ( int i = 0; i < numIds; i++ )
		{
			if ( m_PointerIDs[i] == pointerID )
				return i;
		}
		return -1;
	}

	/**
	 * Cancels all currently tracked IDs, sending a release event to native for each one
	 */
	private void cancelAllDown()
	{
		int numIds = m_PointerIDs.length;
		for ( int i = 0; i < numIds; ++i )
		{
			if ( m_PointerIDs[i] != -1 )
			{
				// Native action codes here are 0 press, 1 release and 2 move. Forced releases
				// carry position 0,0.
				onTouchEventNative( m_NativeApp, 1, i, 0, 0 );
				m_PointerIDs[i] = -1;
			}
		}
	}

	/**
	 * Function connected to main View call, defined in View.OnTouchListener interface
	 * @param v - View
	 * @param event - Motion event
	 * @return Always true
	 */
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		int dwarfPointerIndex;
		switch ( action & MotionEvent.ACTION_MASK )
		{  
			//Button press
			case MotionEvent.ACTION_DOWN:
				// A first finger down starts a new gesture, so any slots still held are released
				// first. It then falls through to register the new pointer.
				cancelAllDown();
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// With a single pointer the index is 0. Otherwise it is decoded from the pointer
				// index bits of the action.
				int pointerIndex = (  ( pointerCount == 1 )?( 0 ):( ( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT ) ); 
				dwarfPointerIndex = addPointerID( event.getPointerId( pointerIndex ) );
				if ( dwarfPointerIndex != -1 ) onTouchEventNative( m_NativeApp, 0, dwarfPointerIndex, (int)event.getX( pointerIndex ), (int)event.getY( pointerIndex ) );
				break;
			}
			//Button release
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				int pointerIndex = (  ( pointerCount == 1 )?( 0 ):( ( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT ) ); 
				// The slot is looked up before it is freed, so the release reaches native with the
				// same id the press used.
				dwarfPointerIndex = findPointerID( event.getPointerId( pointerIndex ) );
				if ( dwarfPointerIndex != -1 )
				{
					onTouchEventNative( m_NativeApp, 1, dwarfPointerIndex, (int)event.getX( pointerIndex ), (int)event.getY( pointerIndex ) );
					removePointerID( event.getPointerId( pointerIndex ) );
				}
				break;
			}
			//Pointer movement
			case MotionEvent.ACTION_MOVE:
				// A move event carries every active pointer, so each tracked one is reported.
				// Untracked pointers are skipped.
				for ( int pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex )
				{
					dwarfPointerIndex = findPointerID( event.getPointerId( pointerIndex ) );
					if ( dwarfPointerIndex != -1 ) 
						onTouchEventNative( m_NativeApp, 2, dwarfPointerIndex, (int)event.getX( pointerIndex ), (int)event.getY( pointerIndex ) );
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// When the gesture is cancelled, every tracked pointer is released in native and
				// its slot is freed.
				cancelAllDown();
				break;
		}
		return true;
	}

	/**
	 * Function that returns key events, block the backbutton which causes problems
	 * when screen should remain on.
	 * @return True if it's the backbutton
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Auto-repeats go straight to the default handling, so native sees one press per key. Back
		// is consumed so the default back handling does not run.
		if ( event.getRepeatCount() == 0 )
		{
		    onKeyEventNative( m_NativeApp, 0, keyCode );
		    if (keyCode == KeyEvent.KEYCODE_BACK)
		    	return ( true );
		}
		return ( super.onKeyDown( keyCode, event ) );
	}

	/**
	 * Function that returns key events, block the backbutton which causes problems
	 * when screen should remain on.
	 * @return True if it's the backbutton
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if ( event.getRepeatCount() == 0 )
		{
			// The release reaches native only for events flagged as coming from the system.
			if ((event.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) != 0) 
				onKeyEventNative( m_NativeApp, 1, keyCode );
			if (keyCode == KeyEvent.KEYCODE_BACK)
		    	return ( true );
		}
		return ( super.onKeyUp( keyCode, event ) );
	}
	 
	/**
	 * Post to the Android view thread an activity finish command
	 */
	public void postFinish()
	{
		// Post to the Android view thread an activity finish command
		this.runOnUiThread( new Runnable()
		{
			public void run()
			{
				finish();
			}
		});
	}

	/**
	 * Get AndroidApp pointer
	 * @return AndroidApp pointer
	 */
	public int getNativeApp()
	{
		return m_NativeApp;
	}

	/** 
	 * Get Android device id
	 * @return Android device id or null on failure
	 */
	public String getDeviceID() 
	{
		String deviceID = null;
		try 
		{
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService( Context.TELEPHONY_SERVICE );
			if ( telephonyManager != null ) 
			{
				// The telephony device id is preferred, with ANDROID_ID as the fallback. Any
				// exception, such as a missing permission, yields null.
				deviceID = telephonyManager.getDeviceId();
				if ( deviceID != null)
					return deviceID; 
			}
			deviceID = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID ); 
		}
		catch (Exception e)
		{
			deviceID = null;
		}
		return deviceID;
	}

	/**
	 * Get Android device name
	 * @return Android device name
	 */
	public String getDeviceName()
	{
		String model = android.os.Build.MODEL;
		String device = android.os.Build.DEVICE;
		return model + " (" + device + ")";
	}

	/**
	 * Get Android OS name
	 * @return Android OS name
	 */
	public String getOSName()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Get CPU instruction set
	 * @return CPU instruction set
	 */
	public String getCPUInstructionSet()
	{
		return Build.CPU_ABI + " (" + Build.CPU_ABI2 + ")";
	}

	/**
	 * Check if device has vibrator
	 * @return True if device has vibrator
	 */
	public boolean hasVibrator()
	{
		// Vibrator.hasVibrator exists only from API 11, so older devices report false.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) 
		{
			Vibrator vibrator = (Vibrator)getSystemService( VIBRATOR_SERVICE );
			if ( vibrator != null )
				return vibrator.hasVibrator();
		}
		return false;
	}

	/**
	 * Create new input dialog builder
	 * @return New input dialog builder
	 */
	public DwarfInputDialogBuilder createInputDialogBuilder()
	{
		return new DwarfInputDialogBuilder( this );
	}

	/**
	 * Copy text string to clipboard
	 * @param text - Text to copy
	 */
	public void copyToClipboard( final String text )
	{
		// Below API 11 the copy is silently skipped. The copy itself runs on the UI thread.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) 
		{
			runOnUiThread( new Runnable()
			{
				public void run()
				{
					 ClipboardManager clipboard = (ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );
		        	 if ( clipboard != null )
		        		 clipboard.setText( text );
				}
			});
		}
	}
	
	/**
	 * Go to specific webpage
	 * @param url Webpage URL
	 */
	public void openWebpage( String url )
	{
		try 
		{
			// An unparseable URL or no app able to open it is ignored without notice. openPurchase
			// behaves the same way.
			Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
			startActivity( myIntent );
		} 
		catch ( Exception e ) 
		{
		}
	}
	
	/**
	 * Go to specific webpage for purchase
	 * @param url Webpage URL
	 */
	public void openPurchase( String url )
	{
		try 
		{
			Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
			startActivity( myIntent );
		} 
		catch ( Exception e ) 
		{
		}
	}
	
	/**
	 * Get device music device
	 * @return Get device music device
	 */
	public DwarfMusicDevice getMusicDevice()
	{
		return m_MusicDevice;
	}

	/**
	 * Get configuration information
	 * @return Get configuration information
	 */
	public Properties getConfig()
	{
		return m_Config;
	}

	/**
	 * Vibrate the device for given period
	 * @param msDuration - Milliseconds to vibrate
	 */
	public void vibrate( int msDuration )
	{		
		try
		{
			// Any failure, including a null vibrator service, is swallowed.
			m_Vibrator.vibrate( msDuration );
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Notification that activity is finished
	 */
	@Override
	public void finish() 
	{
		super.finish();
	    logVerbose( "DwarfActivity.finish" );
	}

	/**
	 * Show the banner ad at the bottom of the screen
	 * @param bShow - True if it should be shown
	 */
	public void showBannerAd( boolean bShow )
	{
	}
	
	/**
	 * Load interstitial ad
	 */
	public void loadInterstitialAd()
	{
	}
	
	/**
	 * Show Interstitial Ad
	 */
	public void showInterstitialAd()
	{
	}

}
