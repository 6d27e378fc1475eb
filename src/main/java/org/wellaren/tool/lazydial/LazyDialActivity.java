/*
 * Runs the main screen of a quick dialer: five pages, each with six contact slots, where tapping a
 * slot calls its number. Four slots can also be long-pressed to store their contact as a favorite,
 * and two slots hold favorites. Slot contents come from DialManager keyed by page number (index
 * plus one), and background services send messages through HandlerManager to ViewHandler, which
 * redraws slots when data changes. A font face and two groups of text sizes are kept in the
 * "Preference" store, applied on every resume, and edited in a configuration dialog. onResume must
 * create the listener objects before setListeners attaches them, and onStop nulls them again.
 */
package org.wellaren.tool.lazydial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alvira.framework.BitMapManager;
import com.alvira.framework.HandlerManager;
import com.alvira.framework.Progress;

import java.lang.reflect.Field;

import org.wellaren.tool.lazydial.basic.DialType;
import org.wellaren.tool.lazydial.basic.PhoneData;
import org.wellaren.tool.lazydial.control.DialManager;
import org.wellaren.tool.lazydial.database.PhoneDataSearchService;
import org.wellaren.tool.lazydial.facebook.FacebookHandler;

public class LazyDialActivity extends Activity implements GestureDetector.OnGestureListener
{
	/**
	 * Asset paths for the two fonts offered in the configuration dialog; the "times" radio button
	 * maps to the default and the "brushsci" radio button to the other.
	 */
	private	static	final	String	_defaultFont	= "fonts/times.ttf";
	private	static	final	String	_brushsciFont	= "fonts/BRUSHSCI.TTF";
	
	/**
	 * Static, so it is shared by every instance of this activity. getFont and FontListener write
	 * it, and ConfigAction reads it to decide which radio button starts checked.
	 */
	private	static	String	_currentFont	= _defaultFont;
	/**
	 * Preference keys. The default keys hold pixel sizes measured from the layout on a first run,
	 * and the plain keys hold sizes the user picked; the getters fall back from the user value to
	 * the default value, then to 0.
	 */
	private	static	final	String	defaultContactFontSize	= "defaultContactFontSize";
	private	static	final	String	contactFontSize	= "contactFontSize";
	private	static	final	String	defaultFunctionFontSize	= "defaultFunctionFontSize";
	private	static	final	String	functionFontSize	= "functionFontSize";
	
	/**
	 * Each ImageButton is paired with the TextView beside it. The TextView's text and tag both
	 * carry the slot's PhoneData, and DialAction and FavoriteAction map a button id to its
	 * TextView.
	 */
	private	ImageButton	_mostOutButton;
	private	ImageButton	_mostInButton;
	private	ImageButton	_recentOutButton;
	private	ImageButton	_recentInButton;
	private	ImageButton	_favLeftButton;
	private	ImageButton	_favRightButton;
	private	TextView	_mostOutText;
	private	TextView	_mostInText;
	private	TextView	_recentOutText;
	private	TextView	_recentInText;
	private	TextView	_favLeftText;
	private	TextView	_favRightText;
	
	/**
	 * Zero-based page index, kept between 0 and 4 by nextPage, previousPage and PageAction.
	 * DialManager, FavoriteAction and ViewHandler all receive it plus one.
	 */
	private	int	_currentPageIndex	= 0;
	
	/**
	 * Created in onResume and nulled in onStop. setListeners installs these objects on buttons, so
	 * it only works after onResume has built them.
	 */
	private	ConfigAction	_changeFontAction;
	private	ClassicBookAction	_classicBookAction;
	private	PromoteListener	_promoteListener;
	
	private	PreviousAction	_previousAction;
	private	NextAction	_nextAction;
	private	GestureDetector	_detector;
 	
	private	Handler	viewHandler;
	
	/**
	 * Set only on the very first tutorial run, so it stays null on every other start; ViewHandler
	 * checks for null before dismissing it.
	 */
	private	ProgressDialog	pd;
	
	/**
	 * Localized label used for an empty favorite slot. ViewHandler writes it into both the name
	 * and number of an empty favorite, and DialAction and FavoriteAction compare against it.
	 */
	private	String	Favorite_Add;
	
	/**
	 * The configuration dialog. ConfigAction checks it to avoid opening a second copy, and the
	 * dialog listeners read their controls through its window.
	 */
	private	AlertDialog	_alert;
	
    private AdView adView;

    /**
     * Publisher id passed to the banner created in onCreate.
     */
    private	static	final	String	adID	= "YOUR_ADMOB_PUBLISHER_ID";

    /**
     * Text shown as a toast by AboutMeAction.
     */
    private	final	String	ABOUT_ME	= "made by Alex Doe in Taiwan.\n" + "alex.doe@mail.example";
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// A window feature must be requested before any content view is set, so this runs ahead of
    	// setContentView below.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// prepare viewHandler.
    	viewHandler	= new ViewHandler();
    	// onStop removes ViewHandler and onResume adds it back.
    	HandlerManager.getInstance().registHandler(HandlerManager.VIEW_HANDLER, viewHandler);
    	
    	// start service.
    	Intent	intent	= new Intent(this,LazyDialService.class);
    	// Both services are started on every create. Calling startService on a service that is
    	// already running delivers the intent to it and does not create a second instance.
    	this.startService(intent);
    	
    	intent	= new Intent(this,PhoneDataSearchService.class);
    	this.startService(intent);
    	
    	// These localized strings are stored before any slot text is drawn, because DialAction,
    	// FavoriteAction and ViewHandler compare slot contents against them.
    	Favorite_Add	= this.getResources().getString(R.string.my_favorite);
    	PhoneData.NoEvent	= this.getResources().getString(R.string.no_event);
    	PhoneData.WaitName	= this.getResources().getString(R.string.wait_name);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table);
        
        LinearLayout	ll	= (LinearLayout)findViewById(R.id.top);
        
        // The banner is created and added here, loads a fresh request in each onResume, and is
        // destroyed in onDestroy.
        adView = new AdView(this, AdSize.BANNER, adID);
        ll.addView(adView);
        
        // Only the four non-favorite buttons are made long-clickable; setListeners gives them a
        // FavoriteAction, and the two favorite buttons get none.
        _mostOutButton	= (ImageButton)findViewById(R.id.mostoutbutton);
        _mostOutButton.setLongClickable(true);
        _mostInButton	= (ImageButton)findViewById(R.id.mostinbutton);
        _mostInButton.setLongClickable(true);
        _recentOutButton	= (ImageButton)findViewById(R.id.recentoutbutton);
        _recentOutButton.setLongClickable(true);
        _recentInButton	= (ImageButton)findViewById(R.id.recentinbutton);
        _recentInButton.setLongClickable(true);
        _favLeftButton	= (ImageButton)findViewById(R.id.favleftbutton);
        _favRightButton	= (ImageButton)findViewById(R.id.favrightbutton);
        _mostOutText	= (TextView)findViewById(R.id.mostouttext);
        _mostInText	= (TextView)findViewById(R.id.mostintext);
        _recentOutText	= (TextView)findViewById(R.id.recentouttext);
        _recentInText	= (TextView)findViewById(R.id.recentintext);
        _favLeftText	= (TextView)findViewById(R.id.favlefttext);
        _favRightText	= (TextView)findViewById(R.id.favrighttext);
        
        // Runs after the views are found, so the progress dialog and toasts can show over the
        // inflated layout.
        showTutorial();
    }
    
    /**
     * The use count is raised only in onDestroy. Until the activity is destroyed once, onResume
     * treats a resume as a first run while no default size is stored yet.
     */
    private	void	updateUseCount(){
    	// Read, increment and commit, all against the private "Preference" store (mode 0). A
    	// missing key counts as 0, so the first onDestroy stores 1.
    	int	count;
    	SharedPreferences	settings	= getSharedPreferences("Preference", 0);
    	count	= settings.getInt("useCount",0);
    	SharedPreferences.Editor	editor	= settings.edit();
    	count++;
    	editor.putInt("useCount",count).commit();
    }
    
    /**
     * Returns 0 until onDestroy has run at least once; onResume uses this to detect a first run.
     */
    private	int	getUseCount(){
    	int	count	= 0;
    	SharedPreferences	settings	= getSharedPreferences("Preference", 0);
    	count	= settings.getInt("useCount",0);
    	return	count;
    }
    
    /**
     * The "tutorial" counter decides what is shown. With 0 (first launch) it opens the progress
     * dialog and shows three toasts, then stores 1. With 1 it shows only the toasts, then stores
     * 2. At 2 or more nothing is shown. The three long toasts are queued and appear one after
     * another.
     */
    private	void	showTutorial(){
    	int	count;
    	SharedPreferences	settings	= getSharedPreferences("Preference", 0);
    	count	= settings.getInt("tutorial", 0);

    	if(count < 2){
    		if(count == 0){
    			showProcess();
    		}
			
    		String	first	= this.getResources().getString(R.string.tutorial_first);
    		String	second	= this.getResources().getString(R.string.tutorial_second);
    		String	third	= this.getResources().getString(R.string.tutorial_third);
    		
        	Toast.makeText(this, first , Toast.LENGTH_LONG).show();
        	Toast.makeText(this, second, Toast.LENGTH_LONG).show();
        	Toast.makeText(this, third, Toast.LENGTH_LONG).show();
        	
        	SharedPreferences.Editor	editor	= settings.edit();
        	count++;
        	editor.putInt("tutorial", count).commit();
    	}
    }
    
    /**
     * A message with what 10 goes to the database handler. The dialog stays up until a message with
     * what 11 reaches ViewHandler, which dismisses pd.
     */
    private	void	showProcess(){
    	// Built with the activity as its context so it appears over this screen until ViewHandler
    	// dismisses it.
    	pd	= new ProgressDialog(LazyDialActivity.this);
    	pd.setTitle(this.getResources().getString(R.string.first_load));
    	pd.setMessage(this.getResources().getString(R.string.resolving));
    	pd.show();
    	Message	m	= new Message();
    	m.what	= 10;
    	HandlerManager.getInstance().writeMessageToHandler(HandlerManager.DB_HANDLER, m);
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Fresh instances are needed on every resume because onStop sets these fields to null.
		_changeFontAction = new ConfigAction();
		_classicBookAction = new ClassicBookAction();
		_promoteListener = new PromoteListener();
		_previousAction	= new PreviousAction();
		_nextAction	= new NextAction();
		
		// The activity itself is the gesture listener, so flings reach onFling. _detector is null
		// between onStop and the next onResume, and onTouchEvent reads it.
		_detector	= new GestureDetector(this);
		
		// Re-registers the handler that onStop removed, so background updates reach the screen
		// again.
		HandlerManager.getInstance().registHandler(HandlerManager.VIEW_HANDLER, viewHandler);
		
		// setListeners inside initialPageView attaches the action objects created just above,
		// which is why this call comes after them.
		initialPageView();
		
		// Loads the current page's PhoneData into all six slots and redraws the page indicator.
		refreshPageButtonText();
		
		if(adView != null){
			adView.loadAd(new AdRequest());
		}
		
		// On a first run the layout's own text sizes are saved once as the defaults that "default
		// values" restores. getTextSize is in pixels, and setTextSize(0, ...) uses unit 0, which
		// is pixels, so stored sizes round-trip unchanged.
		if(getUseCount() == 0 && !getSharedPreferences("Preference", 0).contains(defaultFunctionFontSize)){
			// Measures the layout's own function-label size, taken from the config label, and
			// stores it as the default for that group.
			TextView	tv	= (TextView)findViewById(R.id.configtext);
	  	   	SharedPreferences	settings	= getSharedPreferences("Preference", 0);
	  	   	settings.edit().putFloat(defaultFunctionFontSize, tv.getTextSize()).commit();
	  	  	  	   	   
	        // The right favorite text serves as the measure for the default size of every contact
	        // slot.
	        TextView	favRightView	= (TextView)findViewById(R.id.favrighttext);
	  	    settings.edit().putFloat(defaultContactFontSize, favRightView.getTextSize()).commit();
		}
		else{
			// Passing false gets the user size if one is stored, otherwise the first-run default,
			// otherwise 0.
			float	size	= getFunctionFontSize(false);
			setViewFontSize(size,true);
			size	= getContactFontSize(false);
			setViewFontSize(size,false);
		}
		
		// The base class's onResume is called only after the screen is fully rebuilt.
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		// Pairs with onResume: the handler is removed and the listener objects are dropped here,
		// and both are recreated there.
		HandlerManager.getInstance().unregistHandler(HandlerManager.VIEW_HANDLER);
		clearLocalValues();
		
		super.onStop();		
		System.gc();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		HandlerManager.getInstance().unregistHandler(HandlerManager.VIEW_HANDLER);
		// Counting here, not in onCreate, means only a finished session counts as use; see the
		// note on updateUseCount.
		updateUseCount();
		
		// Releases the banner created in onCreate.
		if (adView != null) {
			adView.destroy();
	    }
		clearLocalValues();
		super.onDestroy();
		System.gc();
		this.finish();
	}

	/**
	 * Nulls only this activity's fields; buttons keep the references they were given in
	 * setListeners until onResume replaces them.
	 */
	private	void	clearLocalValues(){
		_changeFontAction	= null;
		_classicBookAction	=	null;
		_promoteListener	= null;
		_previousAction	=	null;
		_nextAction	=	null;
		_detector	=	null;
	}
	
	/**
	 * Order: listeners, then typeface, then the page indicator. refreshPageButtonText redraws the
	 * indicator again afterwards.
	 */
	private	void	initialPageView(){
		setListeners();
		setViewFont();
		setPageView();
	}
	
	/**
	 * All six calls pass the same page number to DialManager through setButtonText, then the
	 * indicator is redrawn.
	 */
	private	void		refreshPageButtonText(){
		setButtonText(_favLeftText);
		setButtonText(_favRightText);
		setButtonText(_mostOutText);
		setButtonText(_mostInText);
		setButtonText(_recentOutText);
		setButtonText(_recentInText);
		setPageView();
	}
	
	/**
	 * Clears all five page markers to transparent, then marks the current one red. The switch uses
	 * index plus one, so index 0 marks page1; an index outside 0 to 4 hits default and leaves
	 * every marker clear.
	 */
	private	void		setPageView(){
		ImageButton	pageButton	= (ImageButton)findViewById(R.id.page1);
		pageButton.setImageResource(R.drawable.transparent);
		pageButton	= (ImageButton)findViewById(R.id.page2);
		pageButton.setImageResource(R.drawable.transparent);
		pageButton	= (ImageButton)findViewById(R.id.page3);
		pageButton.setImageResource(R.drawable.transparent);
		pageButton	= (ImageButton)findViewById(R.id.page4);
		pageButton.setImageResource(R.drawable.transparent);
		pageButton	= (ImageButton)findViewById(R.id.page5);
		pageButton.setImageResource(R.drawable.transparent);

		switch(_currentPageIndex + 1){
		case 1:{
			ImageButton	currentButton	= (ImageButton)findViewById(R.id.page1);
			currentButton.setImageResource(R.drawable.transparentRed);
			break;
		}
		case 2:{
			ImageButton	currentButton	= (ImageButton)findViewById(R.id.page2);
			currentButton.setImageResource(R.drawable.transparentRed);
			break;
		}
		case 3:{
			ImageButton	currentButton	= (ImageButton)findViewById(R.id.page3);
			currentButton.setImageResource(R.drawable.transparentRed);
			break;
		}
		case 4:{
			ImageButton	currentButton	= (ImageButton)findViewById(R.id.page4);
			currentButton.setImageResource(R.drawable.transparentRed);
			break;
		}
		case 5:{
			ImageButton	currentButton	= (ImageButton)findViewById(R.id.page5);
			currentButton.setImageResource(R.drawable.transparentRed);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Applies one typeface to both groups: the five function labels and the six contact slots.
	 * Returns false without changing anything when getFont gives null.
	 */
	private	boolean	setViewFont(){
		boolean	result	= true;
		Typeface	tf	= getFont();
		if(tf == null){
			result	= false;
		}
		else{
			
			TextView	textView	= (TextView)findViewById(R.id.previoustext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.nexttext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.configtext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.classictext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.promotetext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.mostouttext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.mostintext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.recentouttext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.recentintext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.favlefttext);
			textView.setTypeface(tf);
			textView	= (TextView)findViewById(R.id.favrighttext);
			textView.setTypeface(tf);
		}
		return	result;
	}
	
	/**
	 * true sizes the five function labels (previous, next, config, classic, promote); false sizes
	 * the six contact slot texts. Unit 0 is the pixel unit, which matches the pixel sizes stored
	 * in preferences.
	 */
	private	void	setViewFontSize(float size, boolean isFunction){
		if(isFunction){
			TextView	textView	= (TextView)findViewById(R.id.previoustext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.nexttext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.configtext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.classictext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.promotetext);
			textView.setTextSize(0, size);
		}
		else{
			TextView	textView	= (TextView)findViewById(R.id.mostouttext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.mostintext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.recentouttext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.recentintext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.favlefttext);
			textView.setTextSize(0, size);
			textView	= (TextView)findViewById(R.id.favrighttext);
			textView.setTextSize(0, size);
		}
		
	}
	
	/**
	 * With isDefault true it returns the first-run default, or 0 if none was stored. With false,
	 * the user size wins, falling back to the default. Example: default 24.0 and no user value
	 * gives 24.0; after the user confirms 30 it gives 30.0.
	 */
	private	float	getFunctionFontSize(boolean isDefault){
		SharedPreferences	settings	= getSharedPreferences("Preference", 0);
		float	value
		= settings.getFloat(defaultFunctionFontSize, 0f);
		if(!isDefault){
			value	= settings.getFloat(functionFontSize, value);
		}
		return	value;
	}
	
	/**
	 * Stores only the user size; the default key is never overwritten.
	 */
	private	void	updateFunctionFontSize(float size){
		SharedPreferences	settings	= getSharedPreferences("Preference", 0);
		settings.edit().putFloat(functionFontSize, size).commit();
	}
	
	/**
	 * Same lookup as getFunctionFontSize, using the contact-size keys.
	 */
	private	float	getContactFontSize(boolean isDefault){
		SharedPreferences	settings	= getSharedPreferences("Preference", 0);
		float	value
		= settings.getFloat(defaultContactFontSize, 0f);
		if(!isDefault){
			value	= settings.getFloat(contactFontSize, value);
		}
		return	value;
	}
	
	private	void	updateContactFontSize(float size){
		SharedPreferences	settings	= getSharedPreferences("Preference", 0);
		settings.edit().putFloat(contactFontSize, size).commit();
	}
	
	/**
	 * An empty "favFont" falls back to the default font path and writes that value back, so later
	 * calls find a stored font. _currentFont always ends up as the path that was actually loaded.
	 */
	private	Typeface	getFont(){
		SharedPreferences	settings	= getSharedPreferences("Preference", 0);
		String	font;
		font
		= settings.getString("favFont", "");
		if(font.equals("")){
			font	= _defaultFont;
			settings.edit().putString("favFont",_currentFont).commit();
		}
		_currentFont	= font;
		Typeface	tf	= Typeface.createFromAsset(getAssets(), font);
		return	tf;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11111 is passed to the active Session if one exists. Every result then
		// calls onResume directly, which rebuilds the listeners and reloads the slot texts.
		switch(requestCode){
		case	11111:{
			if(Session.getActiveSession() != null)
	    		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		onResume();
	}

	/**
	 * The PhoneData object itself is the displayed CharSequence, and the tag keeps the same object
	 * for DialAction and FavoriteAction.
	 */
	private	String	setButtonText(TextView text){
		PhoneData	data	= DialManager.getInstance().getPhoneData(_currentPageIndex + 1);
		text.setText(data);
		text.setTag(data);
		return	data.get_phoneNumber();
	}
	
	/**
	 * Every slot gets its own new DialAction, but only the four non-favorite slots get a
	 * FavoriteAction. The navigation, classic, config and promote buttons reuse the fields built
	 * in onResume.
	 */
	private	void	setListeners(){
		_mostOutButton.setOnClickListener(new DialAction());
		_mostOutButton.setOnLongClickListener(new FavoriteAction());
		_mostInButton.setOnClickListener(new DialAction());
		_mostInButton.setOnLongClickListener(new FavoriteAction());
		_recentOutButton.setOnClickListener(new DialAction());
		_recentOutButton.setOnLongClickListener(new FavoriteAction());
		_recentInButton.setOnClickListener(new DialAction());
		_recentInButton.setOnLongClickListener(new FavoriteAction());
		_favLeftButton.setOnClickListener(new DialAction());
		_favRightButton.setOnClickListener(new DialAction());
		ImageButton	button	= (ImageButton)findViewById(R.id.page1);
		button.setOnClickListener(new PageAction());
		button	= (ImageButton)findViewById(R.id.page2);
		button.setOnClickListener(new PageAction());
		button	= (ImageButton)findViewById(R.id.page3);
		button.setOnClickListener(new PageAction());
		button	= (ImageButton)findViewById(R.id.page4);
		button.setOnClickListener(new PageAction());
		button	= (ImageButton)findViewById(R.id.page5);
		button.setOnClickListener(new PageAction());
		
		button	= (ImageButton)findViewById(R.id.previous);
		button.setOnClickListener(_previousAction);
		button	= (ImageButton)findViewById(R.id.next);
		button.setOnClickListener(_nextAction);
		button	= (ImageButton)findViewById(R.id.classic);
		button.setOnClickListener(_classicBookAction);
		button	= (ImageButton)findViewById(R.id.config);
		button.setOnClickListener(_changeFontAction);
		button	= (ImageButton)findViewById(R.id.promote);
		button.setOnClickListener(_promoteListener);
		button	= (ImageButton)findViewById(R.id.about);
		button.setOnClickListener(new AboutMeAction());
	}
	
    /**
     * Maps the tapped button to its text view. No action is taken for the no-event and waiting
     * texts. The favorite placeholder shows a hint toast, and any other slot places a call to the
     * number in the tag's PhoneData.
     */
    class DialAction implements View.OnClickListener
	{
    	public void onClick(View view) {
			ImageButton	imageButton	= (ImageButton)view;
			TextView	button	= null;
			switch(imageButton.getId()){
			case R.id.mostoutbutton:{
				button	= (TextView)findViewById(R.id.mostouttext);
				break;
			}
			case R.id.mostinbutton:{
				button	= (TextView)findViewById(R.id.mostintext);
				break;
			}
			case R.id.recentoutbutton:{
				button	= (TextView)findViewById(R.id.recentouttext);
				break;
			}
			case R.id.recentinbutton:{
				button	= (TextView)findViewById(R.id.recentintext);
				break;
			}
			case R.id.favleftbutton:{
				button	= (TextView)findViewById(R.id.favlefttext);
				break;
			}
			case R.id.favrightbutton:{
				button	= (TextView)findViewById(R.id.favrighttext);
				break;
			}
			default:
				break;
			}
			
			if(button != null){
				if( !button.getText().equals(PhoneData.NoEvent)
				&&	!button.getText().equals(PhoneData.WaitName)
				){
					if(button.getText().equals(Favorite_Add)){
						String	des	= LazyDialActivity.this.getResources().getString(R.string.my_favorite_description);
						Toast.makeText(LazyDialActivity.this, des, Toast.LENGTH_LONG).show();
					}
					else{
						PhoneData	phoneData	= (PhoneData)button.getTag();
						// ACTION_CALL dials at once rather than opening the dialer, which requires
						// the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"+phoneData.get_phoneNumber()));
						LazyDialActivity.this.startActivity(intent);
						// The activity closes once the call starts.
						LazyDialActivity.this.finish();
					}
				}
			}
		}
	}
    
    class NextAction	implements View.OnClickListener{
    	/* (non-Javadoc)
    	 * @see android.view.View.OnClickListener#onClick(android.view.View)
    	 */
    	@Override
    	public void onClick(View v) {
    		nextPage();
    	}
    }
    
    class PreviousAction implements View.OnClickListener{
    	/* (non-Javadoc)
    	 * @see android.view.View.OnClickListener#onClick(android.view.View)
    	 */
    	@Override
    	public void onClick(View v) {
    		previousPage();
    	}
    }
    
    /**
     * Steps forward but stops at the last page. Example: from index 4 the step gives 5, which is
     * undone back to 4 with no refresh; from index 2 it gives 3 and refreshes.
     */
    private	void	nextPage(){
    	_currentPageIndex++;
    	if(_currentPageIndex == 5)
			_currentPageIndex--;
		else{
			if(_currentPageIndex > 5){
				_currentPageIndex	= 4;
			}
			refreshPageButtonText();
		}
    }
    
    /**
     * Mirror of nextPage: from index 0 the step gives -1, which is undone with no refresh; any
     * other index moves back one and refreshes.
     */
    private	void	previousPage(){
    	_currentPageIndex--;
    	if(_currentPageIndex == -1)
			_currentPageIndex++;
		else{
			if(_currentPageIndex < 0){
				_currentPageIndex	= 0;
			}
			refreshPageButtonText();
		}
    }
	
    /**
     * Tapping the page already shown returns early and skips the refresh. An unknown id falls
     * through to default and still refreshes.
     */
    class PageAction implements View.OnClickListener
    {
		public void onClick(View button) {
			switch(button.getId()){
			case R.id.page1:{
				if(_currentPageIndex != 0)
					_currentPageIndex	= 0;
				else
					return;
				break;
			}
			case R.id.page2:{
				if(_currentPageIndex != 1)
					_currentPageIndex	= 1;
				else
					return;
				break;
			}
			case R.id.page3:{
				if(_currentPageIndex != 2)
					_currentPageIndex	= 2;
				else
					return;
				break;
			}
			case R.id.page4:{
				if(_currentPageIndex != 3)
					_currentPageIndex	= 3;
				else
					return;
				break;
			}
			case R.id.page5:{
				if(_currentPageIndex != 4)
					_currentPageIndex	= 4;
				else
					return;
				break;
			}
			default:
				break;
			}
			
			refreshPageButtonText();
		}
	}
    
    /**
     * Opens only if no configuration dialog is showing. The seek bars start at the stored sizes
     * cut to int (23.7 gives progress 23), while the labels round with "%.0f" (23.7 shows "24").
     * The positive button resets to defaults, the neutral button confirms, and the negative button
     * cancels.
     */
    class ConfigAction implements View.OnClickListener
    {
		public void onClick(View button) {
			if(_alert == null || !_alert.isShowing()){
				LayoutInflater inflater = getLayoutInflater();
				ViewGroup 	vg = (ViewGroup) findViewById(R.layout.config);
				View v = inflater.inflate(R.layout.config, vg);
				Float	selfSize;
				selfSize	= getContactFontSize(false);
				TextView	contactSizeText	= (TextView) v.findViewById(R.id.contact_font_size);
				contactSizeText.setText(String.format("%.0f", selfSize));
				SeekBar	contactFontBar	= (SeekBar) v.findViewById(R.id.contact_font_bar);
				contactFontBar.setProgress(selfSize.intValue());
				contactFontBar.setOnSeekBarChangeListener(new ContactFontSeekListener());
				selfSize	= getFunctionFontSize(false);
				TextView	functionSizeText	= (TextView) v.findViewById(R.id.function_font_size);
				functionSizeText.setText(String.format("%.0f", selfSize));
				SeekBar	functionFontBar	= (SeekBar) v.findViewById(R.id.function_font_bar);
				functionFontBar.setProgress(selfSize.intValue());
				functionFontBar.setOnSeekBarChangeListener(new FunctionFontSeekListener());
				RadioButton	rb;
				// Any font other than the brush font checks the "times" radio button.
				if(_currentFont.equals(_brushsciFont)){
					rb	= (RadioButton) v.findViewById(R.id.brushsci);
				}
				else {
					rb	= (RadioButton) v.findViewById(R.id.times);
				}
				rb.setChecked(true);
				String	config	= LazyDialActivity.this.getResources().getString(R.string.configuration);
				String	confirm	= LazyDialActivity.this.getResources().getString(R.string.confirm);
				String	cancel	= LazyDialActivity.this.getResources().getString(R.string.cancel);
				String	defaultValues	= LazyDialActivity.this.getResources().getString(R.string.default_values);
				_alert	= new AlertDialog.Builder(LazyDialActivity.this)
				.setTitle(config)
				.setView(v)
				.setPositiveButton(defaultValues, new DefaultValuesListener())
				.setNeutralButton(confirm, new FontListener())
				.setNegativeButton(cancel, new CancelListener())
				.show();
			}
		}
	}

	/**
	 * Saves and re-applies the typeface only when the selection differs from _currentFont. Each
	 * size is then raised to at least 10 and both applied and stored, contact group first:
	 * progress 6 becomes 10, while 18 stays 18.
	 */
	class FontListener implements DialogInterface.OnClickListener {

		/* (non-Javadoc)
		 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
			       Field field = _alert.getClass().getSuperclass().getDeclaredField(
			         "mShowing" );
			       field.setAccessible(true);
			       // let the dialog close
			       field.set( _alert, true );
			    }catch(Exception e){
			    	return;
			    }
			
			// Controls are looked up through the dialog's window by the scroll view id, not
			// through the inflated view that ConfigAction kept.
			ViewGroup 	vg = (ViewGroup) _alert.getWindow().findViewById(R.id.scrollview);
			RadioButton	rb = (RadioButton) vg.findViewById(R.id.times);
			boolean	refreshFont	= false;
			if(rb.isChecked()){
				if(!_currentFont.equals(_defaultFont)){
					_currentFont	= _defaultFont;
					refreshFont	= true;
				}	// if
			}	// if
			else{
				if(!_currentFont.equals(_brushsciFont)){
					_currentFont	= _brushsciFont;
					refreshFont	= true;
				}	// if
			}	// else
			
			if(refreshFont){
		  	   	SharedPreferences	settings	= getSharedPreferences("Preference", 0);
		  	   	settings.edit().putString("favFont", _currentFont).commit();
		  	   	setViewFont();
			}
			
			SeekBar	contactFontBar	= (SeekBar) vg.findViewById(R.id.contact_font_bar);
			Integer	size	= contactFontBar.getProgress();
			if(size < 10)
				size	= 10;
			setViewFontSize(size.floatValue(),false);
			updateContactFontSize(size.floatValue());
			
			SeekBar	functionFontBar	= (SeekBar) vg.findViewById(R.id.function_font_bar);
			size = functionFontBar.getProgress();
			if(size < 10)
				size	= 10;
			setViewFontSize(size.floatValue(),true);
			updateFunctionFontSize(size.floatValue());
		}	// onClick
		
	}	// FontListener
	
	/**
	 * Mirrors the bar position into its label while the user drags; nothing is saved until
	 * confirm. The view group is looked up on the first change and cached for later ones.
	 */
	class ContactFontSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		private	ViewGroup	vg	= null;
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if(vg == null){
				vg = (ViewGroup) _alert.getWindow().findViewById(R.id.scrollview);
			}
			TextView	sizeText	= (TextView) vg.findViewById(R.id.contact_font_size);
			sizeText.setText(Integer.toString(progress));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}
		
	}	// ContactFontSeekListener
	
	/**
	 * Same as ContactFontSeekListener, for the function-size label.
	 */
	class FunctionFontSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		private	ViewGroup	vg	= null;
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if(vg == null){
				vg = (ViewGroup) _alert.getWindow().findViewById(R.id.scrollview);
			}
			TextView	sizeText	= (TextView) vg.findViewById(R.id.function_font_size);
			sizeText.setText(Integer.toString(progress));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}
		
	}	// FunctionFontSeekListener
	/**
	 * Puts the controls back to the "times" font and the first-run default sizes, but neither
	 * applies nor saves them; the user must still confirm. Example: a stored default of 21.0 shows
	 * "21" and sets progress 21.
	 */
	class DefaultValuesListener implements DialogInterface.OnClickListener
	{

		/* (non-Javadoc)
		 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
			       Field field = _alert.getClass().getSuperclass().getDeclaredField(
			         "mShowing" );
			       field.setAccessible(true);
			       // do not close
			       field.set( _alert, false );
			}
			catch(Exception e){
				return;
			}
			
			ViewGroup 	vg = (ViewGroup) _alert.getWindow().findViewById(R.id.scrollview);
			RadioButton	rb	= (RadioButton) vg.findViewById(R.id.times);
			rb.setChecked(true);
			
			// Passing true reads only the default keys, ignoring any size the user stored.
			Float	defaultSize	= getContactFontSize(true);
			TextView	contactSizeText	= (TextView) vg.findViewById(R.id.contact_font_size);
			contactSizeText.setText(String.format("%.0f", defaultSize));
			SeekBar	contactFontBar	= (SeekBar) vg.findViewById(R.id.contact_font_bar);
			contactFontBar.setProgress(defaultSize.intValue());
			defaultSize	= getFunctionFontSize(true);
			TextView	functionSizeText	= (TextView) vg.findViewById(R.id.function_font_size);
			functionSizeText.setText(String.format("%.0f", defaultSize));
			SeekBar	functionFontBar	= (SeekBar) vg.findViewById(R.id.function_font_bar);
			functionFontBar.setProgress(defaultSize.intValue());
		}
		
	}	// DefaultValuesListener
	
	/**
	 * Changes neither preferences nor views, so moves of the bars and radio buttons are discarded.
	 */
	class CancelListener implements DialogInterface.OnClickListener
	{

		/* (non-Javadoc)
		 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
			       Field field = _alert.getClass().getSuperclass().getDeclaredField(
			         "mShowing" );
			       field.setAccessible(true);
			       // let the dialog close
			       field.set( _alert, true );
			    }catch(Exception e){}
		}
		
	}	// CancelListener
	
	/**
	 * Opens the system contacts list as a new task, leaving this activity in place.
	 */
	class ClassicBookAction	implements View.OnClickListener{
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Shows a wait indicator, which the completion listener closes. The listener is set before
	 * post is called, so completion can always find it. The post carries the launcher bitmap, the
	 * promotion text and the store link, and is visible only to the posting account.
	 */
	class PromoteListener	implements View.OnClickListener{
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			final Progress p = new Progress();
			p.show(LazyDialActivity.this, "", getResources().getString(R.string.wait));
			FacebookHandler fh = new FacebookHandler(LazyDialActivity.this);
			fh.setCompleteListener(new FacebookHandler.CompleteListener() {
				
				@Override
				public void onComplete() {
					p.close();
					
				}
			});
    		Bitmap bitmap = BitMapManager.getInstance().createBitmap(
    				getResources(), R.drawable.ic_launcher512);
    		
    		fh.post(getResources().getString(R.string.promote_message)
    				+ "https://play.google.com/store/apps/details?id=org.wellaren.tool.lazydial"
    				, bitmap, SessionDefaultAudience.ONLY_ME);
		}
		
	}
	
	/**
	 * Only the four non-favorite slots have this listener. A slot is skipped when its tag is null
	 * or when its number equals the favorite placeholder or the no-event text; otherwise that
	 * number becomes the favorite for the current page.
	 */
	class FavoriteAction implements View.OnLongClickListener
	{
		private	void	addPhoneDataToFavorite(TextView click){
			PhoneData	data	= (PhoneData)click.getTag();
			if(data != null){
				if(!(data.get_phoneNumber().equals(Favorite_Add)|
					data.get_phoneNumber().equals(PhoneData.NoEvent))){
					String	set	= LazyDialActivity.this.getResources().getString(R.string.set);
					String	af	= LazyDialActivity.this.getResources().getString(R.string.as_favorite);
					Toast.makeText(LazyDialActivity.this, set + " " + data.get_phoneName() + " " + af + " !!", Toast.LENGTH_SHORT).show();
					DialManager.getInstance().updateFavorite(data.get_phoneNumber(), _currentPageIndex + 1);
				}
			}
		}
		
		/**
		 * Returning true marks the long press as consumed, so the button's click listener does not
		 * also fire.
		 */
		public boolean onLongClick(View imageButton) {
			switch(imageButton.getId()){
			case R.id.mostoutbutton:{
				addPhoneDataToFavorite(_mostOutText);
				break;
			}
			case R.id.mostinbutton:{
				addPhoneDataToFavorite(_mostInText);
				break;
			}
			case R.id.recentoutbutton:{
				addPhoneDataToFavorite(_recentOutText);
				break;
			}
			case R.id.recentinbutton:{
				addPhoneDataToFavorite(_recentInText);
				break;
			}
			default:
				break;
			}
			
			return	true;
		}
	}

	/**
	 * Code 43 refreshes when arg1 is 0 or equals the shown page number: on index 2, arg1 3
	 * refreshes and arg1 4 is ignored. Code 11 closes the first-load dialog and refreshes. Code 32
	 * writes the PhoneData in obj into the slot named by arg1, with no page check.
	 */
	class	ViewHandler	extends	Handler{
		public void	handleMessage(Message msg){
			switch(msg.what){
			case	43:{
				int	dataIndex	= msg.arg1;
				if(dataIndex == 0){	// phoneDataIndex.
					refreshPageButtonText();
				}
				else if(dataIndex == _currentPageIndex + 1){
					refreshPageButtonText();
				}
				break;
			}
			case	11:{
				if(pd != null){
					pd.dismiss();
				}
				refreshPageButtonText();
    			break;
			}
			case	32:{
				PhoneData	data	= (PhoneData)msg.obj;
				switch(msg.arg1){	// button index.
				case	PhoneData.UP_LEFT:{
					_mostOutText.setText(data);
					_mostOutText.setTag(data);
					break;
				}
				case	PhoneData.UP_RIGHT:{
					_mostInText.setText(data);
					_mostInText.setTag(data);
					break;
				}
				case	PhoneData.CENTER_LEFT:{
					_recentOutText.setText(data);
					_recentOutText.setTag(data);
					break;
				}
				case	PhoneData.CENTER_RIGHT:{
					_recentInText.setText(data);
					_recentInText.setTag(data);
					break;
				}
				case	PhoneData.FAV_LEFT:{
					// An empty favorite is turned into the placeholder by setting both its name
					// and number, which DialAction and FavoriteAction then recognise.
					if(data.toString().equals(PhoneData.NoEvent)){
						data.set_phoneName(Favorite_Add);
						data.set_phoneNumber(Favorite_Add);
					}
					_favLeftText.setText(data);
					_favLeftText.setTag(data);
					break;
				}
				case	PhoneData.FAV_RIGHT:{
					if(data.toString().equals(PhoneData.NoEvent)){
						data.set_phoneName(Favorite_Add);
						data.set_phoneNumber(Favorite_Add);
					}
					_favRightText.setText(data);
					_favRightText.setTag(data);
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
			// Other codes fall through to the base handler untouched.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Static, so it holds no reference to an activity instance. The incoming number is counted
	 * under MOST_IN.
	 */
	static class CallInListener extends PhoneStateListener {
		
		/* (non-Javadoc)
		 * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only the ringing state updates counts.
			if(state == TelephonyManager.CALL_STATE_RINGING){
				DialManager.getInstance().updateCount(incomingNumber,DialType.MOST_IN);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A move of more than 30 pixels down or to the right gives a negative difference and turns
		// to the next page. Example: x from 100 to 150 gives -50, so nextPage runs. Both axes are
		// tested together, and the next-page test wins when the axes disagree.
		if((e1.getY() - e2.getY() < -30)
				|
				(e1.getX() - e2.getX() < -30)
		){
			nextPage();
		}
		else if((e1.getY() - e2.getY() > 30)
				|
				(e1.getX() - e2.getX() > 30)){
	    	previousPage();
		}
		// The fling is reported as handled even when it was too short to turn a page.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events go to the gesture detector built in onResume, which reports flings to
		// onFling.
		return _detector.onTouchEvent(event);
	}
	
	class	AboutMeAction implements View.OnClickListener{

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Shows the author text as a short toast, then opens the author's web page in a
			// browser as a new task.
			Toast.makeText(LazyDialActivity.this, 
					ABOUT_ME
					, Toast.LENGTH_SHORT).show();
			
			Uri uri = Uri.parse("http://alexdoe.example/");  
			Intent i = new Intent(Intent.ACTION_VIEW, uri);  
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LazyDialActivity.this.startActivity(i);
		}	// onClick()
		
	}	// AboutMeAction
}
