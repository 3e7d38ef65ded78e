/*
 * Configuration screen for one clock widget. It reads the widget id from the launching intent,
 * builds a row of menu icons, and fills a single Gallery with one of three thumbnail sets: the
 * clocks, the current clock's themes, or the current theme's hues. Selections update the shared
 * fields _clock, _theme, _hue and _timezoneID, and each change redraws the preview through
 * switchImage on a worker thread. Adding the clock saves those fields to the widget's CacheItem
 * off the UI thread, calls ClockService.updateDisplay and returns RESULT_OK with the widget id; in
 * the free version, pro content leads to an unlock dialog instead.
 */
package dg.widgets.beautifulclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import dg.lib.util.BasicHelper;
import dg.lib.util.Logger;
import dg.lib.util.apprate.AppRate;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AnalogClockSkinsActivity extends Activity implements ViewFactory
{
	/**
	 * Widget being configured; it is AppWidgetManager.INVALID_APPWIDGET_ID when the extras lack
	 * the id, and it keeps the int default 0 when there are no extras at all.
	 */
	private int _widgetID;
	/**
	 * Values that showClocksGallery and showColorsGallery store as glyThumbs' tag.
	 */
	private static final String GALLERY_CLOCK = "GALLERY_CLOCK";
	private static final String GALLERY_THEMES = "GALLERY_THEMES";
	private static final String GALLERY_COLORS = "GALLERY_COLORS";
	/**
	 * Index handed to TimeZoneItem.getTimeZone for the preview and saved with the widget; it is
	 * replaced by the result of the time-zone screen.
	 */
	private int _timezoneID = 0;	
	
	Context _context;	
	/**
	 * CacheItem's clock id and _clock.id are both used as positions in this list and in its
	 * gallery, so each clock's id must equal its index here.
	 */
	private List<Clock> _clockList;	
	private Clock _clock;
	private Theme _theme;
	
	/**
	 * A hue whose value is 0 means no colour change: the preview skips colorizing, and adding such
	 * a hue does not need the pro version.
	 */
	private Hue _hue;
	
	ImageView _loading;
	ImageView _galleryLoading;
	TextView _tbxError;
	
	TextView _tbxTitle;	
	ImageView _appPro;
	
	ImageSwitcher imgPreview;
	Gallery glyThumbs;
	private ClockImagesAdapter _clockAdapter;	
	
	private ProgressDialog _progDialog;
	/**
	 * Incremented by every switchImage call; only the UI thread changes it, and posted preview
	 * results compare against it.
	 */
	private int _previewRequest = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Set first, so that backing out or any early finish reports cancellation to the widget
        // host.
        setResult(RESULT_CANCELED);
        
        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // finish() does not end this method, so without extras the rest of onCreate still runs
        // with _widgetID at 0.
        if (extras != null)
        {
        	_widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        else
        {
            finish();
        }
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.analog_clock_skins);
        
        _context = this; 
        
        _clockList = Clock.getItems(_context);
        // Created once and reused each time the clocks gallery is shown again.
        _clockAdapter = new ClockImagesAdapter(_context, _clockList, .25F);
        
        // Rating prompt set to appear from the fourth launch, with no waiting days, even after a
        // crash.
        new AppRate(this)
	        .setMinDaysUntilPrompt(0)
			.setMinLaunchesUntilPrompt(4)
			.setShowIfAppHasCrashed(true)	                        			
			.init();
        
        _loading = (ImageView)findViewById(R.id.imgLoading);
    	_galleryLoading = (ImageView)findViewById(R.id.imgGalleryLoading);
    	_tbxError = (TextView)findViewById(R.id.txtError);
    	_tbxTitle = (TextView)findViewById(R.id.tbxTitle);
    	_appPro = (ImageView)findViewById(R.id.imgAppPro);
    	// Hidden until switchImage finds a pro-only selection while the free version is running.
    	_appPro.setVisibility(View.GONE);
    	
    	imgPreview = (ImageSwitcher)findViewById(R.id.imgPreview);
        // The switcher calls makeView to create its child image views.
        imgPreview.setFactory(this);
        imgPreview.setInAnimation(AnimationUtils.loadAnimation(_context, android.R.anim.fade_in));
        imgPreview.setOutAnimation(AnimationUtils.loadAnimation(_context, android.R.anim.fade_out));
                
        glyThumbs = (Gallery)findViewById(R.id.glyThumbs);
        glyThumbs.setSpacing(0);
        glyThumbs.setGravity(Gravity.CENTER_VERTICAL);
        
        if (!Global.isProVersion()){
        	_tbxTitle.setText("Beautiful Clock Widgets Free");
        }
        else {
        	_tbxTitle.setText("Beautiful Clock Widgets Pro");
        }
        
        LinearLayout lytMenu = (LinearLayout)findViewById(R.id.lytMenu);
        _menuImages = new ArrayList<ImageView>();        
        // One icon per SettingsMenuItem. The tag holds the item's title, and both the click
        // handler and showMenuFocusRect compare it with == against SettingsMenuItem constants, so
        // the titles must be those same String objects.
        for (SettingsMenuItem item : SettingsMenuItem.getList())
        {
        	ImageView img = new ImageView(_context);
        	img.setTag(item.title);
        	img.setImageResource(item.normalIcon);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	lp.setMargins(7, 0, 7, 0);
        	img.setLayoutParams(lp);
        	img.setOnClickListener(
        		new OnClickListener()
				{
					public void onClick (View clickedItem)
					{
						showMenuFocusRect(clickedItem.getTag().toString());
						
						if (clickedItem.getTag() == SettingsMenuItem.Clock){
							showClocksGallery();
						}
						else if (clickedItem.getTag() == SettingsMenuItem.Clock_BG){
				        	showThemesGallery();
						}
						else if (clickedItem.getTag() == SettingsMenuItem.Color){
				        	showColorsGallery();
						}
						else if (clickedItem.getTag() == SettingsMenuItem.Timezone) {
							// Request code 0 is the one onActivityResult checks for the returned
							// time-zone id.
							Intent act = new Intent(_context, TimeZonesActivity.class);
							act.putExtra(TimeZoneItem.TIME_ZONE_ID, _timezoneID);
							startActivityForResult(act, 0);					
						}
						else if (clickedItem.getTag() == SettingsMenuItem.Insert) {
							addClock();
						}
					}
					
				}
        	);
        	_menuImages.add(img);
        	lytMenu.addView(img);
        }
        
        // Restores the widget's saved choices and opens the most specific gallery the saved theme
        // allows: colours if it has hues, otherwise themes if its id is above 0, otherwise clocks.
        // For example, a saved theme with id 2 and no hues opens the themes gallery.
        if (_widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) 
        {
			CacheItem cacheItem = new CacheItem(_context, _widgetID);
			// The saved clock id is used directly as an index into _clockList.
			_clock = _clockList.get(cacheItem.getClockID());			
			_timezoneID = cacheItem.getTimeZoneID();
			_theme = _clock.getTheme(cacheItem.getThemeID());
			
			// If the saved theme id gives null, control falls through to the defaults below.
			if (_theme != null) {
				_hue = _theme.getHue(cacheItem.getHueID());				
			
				if (_theme.hues.size() > 0){
					showColorsGallery();
					showMenuFocusRect(SettingsMenuItem.Color);
				}
				else if (_theme.id > 0) {
					showThemesGallery();
					showMenuFocusRect(SettingsMenuItem.Clock_BG);
				}
				else {
					showClocksGallery();
					showMenuFocusRect(SettingsMenuItem.Clock);
				}
				switchImage();
				// Returns here so the default selection below does not overwrite the restored one.
				return;
			}; 						
        }
        
        // Defaults: the first clock, its default theme, no hue, and the clocks gallery.
        _clock = _clockList.get(0);
        _theme = _clock.getDefaultTheme();
        _hue = Hue.getEmpty();        
        showMenuFocusRect(SettingsMenuItem.Clock);
        showClocksGallery();        
		switchImage();
    }
    
    List<ImageView> _menuImages;
    /**
     * Gives the icon whose tag is the same object as tag its activeIcon and every other icon its
     * normalIcon. Timezone opens another screen, so it leaves the current highlight unchanged.
     */
    private void showMenuFocusRect(String tag)
    {
    	if (tag == SettingsMenuItem.Timezone) return;
    	
    	for (ImageView img : _menuImages) {				
    		if (img.getTag() == tag) {
    			img.setImageResource(SettingsMenuItem.getItem(tag).activeIcon);
    		}
    		else {
    			img.setImageResource(SettingsMenuItem.getItem(img.getTag().toString()).normalIcon);
    		}
        }
    }
    
    /**
     * Casts each adapter item to a View, so every gallery adapter must return its thumbnail views
     * as items; pos must be below the gallery's count.
     */
    private void showGalleryFocusRect(int pos)
    {
    	for (int i = 0; i < glyThumbs.getCount(); i++) {
	       	View view = (View)glyThumbs.getItemAtPosition(i);       			
	       	view.setBackgroundResource(0);
		}
    	
    	View view = (View)glyThumbs.getItemAtPosition(pos);       	
    	view.setBackgroundResource(R.drawable.ic_mnu_selected);
    }
    
    /**
     * Picking a clock resets the theme to that clock's default and clears the hue, because both
     * belong to the previously chosen clock.
     */
    private OnItemClickListener _OnClockItemSelectedListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
        	_hue = Hue.getEmpty();        	
        	_clock = _clockList.get(position);
        	_theme = _clock.getDefaultTheme();
        	
        	showGalleryFocusRect(position);
        	switchImage();
        }
    };
    
    /**
     * The clicked position is used as the theme id within the current clock; the hue is cleared
     * because hues belong to a theme.
     */
    private OnItemClickListener _OnThemeItemSelectedListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
        	_hue = Hue.getEmpty();       	
        	_theme = _clock.getTheme(position);
        	
        	showGalleryFocusRect(position);
        	switchImage();
        }
    };
    
    /**
     * The position indexes _theme.hues directly, matching the order ColorsAdapter shows.
     */
    private OnItemClickListener _OnColorItemSelectedListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
        	showGalleryFocusRect(position);
        	
        	if (_theme.hues.size() > 0)
        	{
        		_hue = _theme.hues.get(position);
        		switchImage();
        	}        		        	
        }
    };    
    
    /**
     * The free version may add only a clock with hue value 0 and a non-pro theme. Otherwise an
     * unlock dialog appears, and its message names the hue first when both conditions block.
     */
    private void addClock()
    {
    	final Thread thread = new Thread() 
    	{
    		public void run() 
        	{
				// Settings are saved only for a positive widget id and while the dialog is not
				// cancelled; the result intent is still returned either way.
				if (_widgetID > 0 && !isInterrupted())
				{
					CacheItem cacheItem = new CacheItem(getApplicationContext(), _widgetID);
					cacheItem.save(_theme, _timezoneID, _hue);
				}
				
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						Intent data = new Intent();
						data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetID);
						ClockService.updateDisplay(getApplicationContext());
						setResult(RESULT_OK, data);   		                        
						finish();
					}
				});
				_progDialog.dismiss();				
        	}
        };
        
        if ((_hue.value == 0 && !_theme.isPro) || Global.isProVersion())
        {
        	// The dialog is assigned before thread.start(), so the thread's dismiss call finds it.
        	// Cancelling interrupts the thread, which skips a save that has not begun yet, and
        	// finishes the activity.
        	_progDialog = ProgressDialog.show(_context, "", "Clock is adding to screen.", true, true, 
        		new DialogInterface.OnCancelListener() 
	        	{
	                public void onCancel(DialogInterface pd)
	                {
	                	thread.interrupt();
	                	finish();
	                }
	            }
	        );				
			thread.start();
        }
        else 
        {
        	String message;
        	if (_hue.value != 0) {
        		message = "Color transformation is just available in the Pro version.\nPlease unlock the Pro version to have this feature or select default color.";
        	}
        	else {
        		message = "This clock is just available in the Pro version.\nPlease unlock the Pro version to have this or select one among the free clocks.";
        	}
        	
        	AlertDialog.Builder unlockDialog = new AlertDialog.Builder(this);
        	unlockDialog.setMessage(message)
		   		.setCancelable(true)
		   		.setPositiveButton("Unlock", 
		   			new DialogInterface.OnClickListener() 
		   			{
		   				public void onClick(DialogInterface dialog, int id) {
		   					buyPro();
		   				}
		   			}
		   		)
			   	.setNegativeButton("Cancel", 
			   		new DialogInterface.OnClickListener() 
			   		{
			   			public void onClick(DialogInterface dialog, int id) {
			   				dialog.cancel();
			   			}
			   		}
			   	);
			
			AlertDialog alert = unlockDialog.create();
			alert.setTitle("Unlock Pro");
			alert.show();
        }
	 }
    
    /**
     * Builds the themes adapter on a worker thread while the loading spinner turns, then installs
     * the adapter on the UI thread and selects and highlights _theme.id, which must equal the
     * theme's position in the gallery.
     */
    private void showThemesGallery()
    {
       	_tbxError.setVisibility(View.GONE);
       		        			        	
		final Thread thread = new Thread() 
    	{
    		public void run() 
        	{
				final ClockThemesAdapter adapter = new ClockThemesAdapter(_context, _clock, .25F);
				
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						glyThumbs.setAdapter(adapter);
						glyThumbs.setOnItemClickListener(_OnThemeItemSelectedListener);
						glyThumbs.setSelection(_theme.id, true);
						showGalleryFocusRect(_theme.id);
						
					   _galleryLoading.clearAnimation();
					   _galleryLoading.setVisibility(View.GONE);	
					}
				}); 				
        	}
        };        
        
       _galleryLoading.setVisibility(View.VISIBLE);
       _galleryLoading.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.loading));   		        		
       
       thread.start();
    }
    
    /**
     * Runs synchronously with the prebuilt clock adapter and uses _clock.id as the gallery
     * position.
     */
    private void showClocksGallery()
    {
    	_tbxError.setVisibility(View.GONE);		        		 
       	_galleryLoading.setVisibility(View.GONE);
       	       	
       	glyThumbs.setTag(GALLERY_CLOCK);
       	
       	glyThumbs.setAdapter(_clockAdapter);
       	glyThumbs.setOnItemClickListener(_OnClockItemSelectedListener);
       	glyThumbs.setSelection(_clock.id, true);
       	
       	showGalleryFocusRect(_clock.id);
    }
    
    /**
     * Uses _hue.id as the position. A theme with no hues shows _tbxError instead of a selection.
     */
    private void showColorsGallery()
    {
    	_tbxError.setVisibility(View.GONE);		        		 
    	_galleryLoading.setVisibility(View.GONE);
       	       	
       	glyThumbs.setTag(GALLERY_COLORS);
       	       	
       	glyThumbs.setAdapter(new ColorsAdapter(_context, _theme));
    	glyThumbs.setOnItemClickListener(_OnColorItemSelectedListener);
    	
    	if (glyThumbs.getCount() > 0) {
    		glyThumbs.setSelection(_hue.id, true);
    		showGalleryFocusRect(_hue.id);
    	}
		else {
    		_tbxError.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Renders the current time in _timezoneID using _theme and _hue on a worker thread and posts
     * the picture to imgPreview. The worker reads the fields when it runs, not when switchImage is
     * called.
     */
    private void switchImage()
    {
       	// Only the latest request's picture is shown, whichever thread ends last.
       	final int request = ++_previewRequest;
       	final Thread thread = new Thread() 
    	{
    		public void run() 
        	{
    	    	try 
    	    	{  		
    			    TimeZone tz = TimeZoneItem.getTimeZone(_timezoneID);
    			    
    			    Bitmap bmp =  AnalogClockView.getClockBitmap(_context, BasicHelper.getDateFromTimeZone(tz) , _theme, _hue);
    			    final Drawable d = new BitmapDrawable(getResources(), bmp);
    			    
    		    	runOnUiThread(new Runnable()
    		    	{
    					public void run() 
    					{
    						// A stale result returns before touching the spinner, so the spinner
    						// keeps turning until the latest result arrives.
    						if (request != _previewRequest) return;
    						_loading.clearAnimation();
    						_loading.setVisibility(View.GONE);
    						
    						// The badge uses the same test as addClock's unlock check: a hue or a
    						// pro theme, while the free version is running.
    						if ((_hue.value != 0 || _theme.isPro) && !Global.isProVersion())
    							_appPro.setVisibility(View.VISIBLE);
    						else
    							_appPro.setVisibility(View.GONE);
    						
    						imgPreview.setImageDrawable(d);
    					} 
    		    	});
				} 
    	    	catch (Exception e) 
    	    	{
				}
        	}
        };
        
        // The spinner is shown only when a hue is set, which is the case that colorizes the
        // bitmap.
        if (_hue.value != 0)
        {
	       	_loading.setVisibility(View.VISIBLE);
	       	_loading.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.loading));
        }
       	thread.start();
    }
    
    /**
     * Creates each switcher child: transparent, scaled to fit centred, and filling the switcher.
     */
    public View makeView() {
	      ImageView i = new ImageView(this);
	      i.setBackgroundColor(0);
	      i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	      i.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	      return i;
     }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Logger.log("result");
    	// Request code 0 is the time-zone screen started from the menu. It returns the id under
    	// the same TimeZoneItem.TIME_ZONE_ID key it was sent, and a missing id becomes 0.
    	if (requestCode == 0 && resultCode == RESULT_OK) 
    	{
    		_timezoneID = data.getIntExtra(TimeZoneItem.TIME_ZONE_ID, 0);
    		switchImage();
    	}         	
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();

		// Free and pro builds inflate different menus; both can hold the items handled in
		// onOptionsItemSelected.
		if (!Global.isProVersion())
			inflater.inflate(R.menu.menu_free, menu);
		else 
			inflater.inflate(R.menu.menu_pro, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.mnuRateUs) 
		{
			// Opens the store page for this app's own package name.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getPackageName())));
			startActivity(intent);
		}
		if (item.getItemId() == R.id.mnuBuyPro) 
		{
			buyPro();
		}		
		return true;
	}
    
	private void buyPro()
	{
		// Opens the store page of the separate unlocker package, whose presence
		// Global.isProVersion presumably reflects.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", "dg.widgets.beautifulclock.unlocker")));
		startActivity(intent);
	}
}
