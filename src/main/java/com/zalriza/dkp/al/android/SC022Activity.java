/*
 * Lets the user pick one audio file within a size limit, shows the current box settings, and sends
 * the file as a work request whose result opens a result screen. The chosen path and name live in
 * this activity's fields. They are copied to static fields on TransBoxApplication before another
 * screen opens, cleared when the screen closes for good, and carried across recreation in the
 * saved-state bundle. onCreate wires the buttons, applyConfig sets up the option checkbox from
 * application settings, refreshLabels fills the banner, and a delayed task opens the chooser on a
 * fresh start. Results from the chooser, settings screens and work come back through
 * onActivityResult, keyed by request code. Submit checks that a file is chosen, then calls
 * startTransBoxWork directly or through onSubmitClicked, which may first ask for custom text.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.AudioPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class SC022Activity extends BasicAppCompatActivity {
    /**
     * Kept as a field so the anonymous listeners below can pass the activity as a context, where
     * this would mean the listener itself.
     */
    private Activity									activity		= this;
    private						Utility 			utility 		= null;
    private						ImageView 			iconView 		= null;
    private				TextView 			labelText 		= null;
    private						TextView 			limitText 		= null;
    private						TextView 			statusText 		= null;
    private						TextView 			countText 		= null;
    private						TextView 			actionText 		= null;

    /**
     * Starts as "" while fileName starts as null. The oversize branch of onActivityResult tests
     * filePath against "" to tell whether an earlier file is still chosen.
     */
    private String filePath = "";
    private String fileName;
    private     	TextView			  			fileNameText				= null;
    private				RelativeLayout			loadingLayout				= null;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. A file is rejected only when its length is strictly
     * greater, so a file of exactly this size is accepted.
     */
    private				long					sizeLimit 					= 20 * 1024 * 1024;
    /**
     * Fallback text only. onCreate replaces it with FileUtils.byteCountToDisplaySize of sizeLimit,
     * and the size popup shows it.
     */
    private				String					sizeLimitText 				= "20 MB";

    // Handler
    //
    private				Handler					handler										= new Handler();

    /**
     * Becomes true after the chooser returns an accepted file, or after restoreFileDisplay finds
     * both a path and a name. Submit checks it, and finishIfNoFile also reads it.
     */
    private				boolean					fileSelected								= false;

    private				LinearLayout			bannerLayout 								= null;

    private				RelativeLayout			resultLayout								= null;

    private				RelativeLayout			optionLayout 								= null;
    private				CheckBox				checkBox 									= null;
    private				ImageView 				infoImage 									= null;
    private				TextView				descriptionText 							= null;
    private				ImageView				arrowIcon 									= null;
    private				RelativeLayout			warningLayout								= null;
    private				TextView				warningText									= null;

    /**
     * These five values are copied from the application in applyConfig. An empty accountId,
     * installSeq or subtitle switches the screen to the warning layout, while null does not.
     */
    private				String					accountId 					= "";
    private				String					installSeq 					= "";
    private				String					typeOption					= "";
    private				String					subtitle 					= "";
    private				String					customText 					= "";
    /**
     * Mirrors the option checkbox. Submit reads it to choose between sending at once and
     * onSubmitClicked, and startTransBoxWork reads it to decide whether to add the hc fields.
     */
    private				boolean					checked						= false;
    /**
     * First-use flag. When checked is false and this is true, applyConfig turns the box on once
     * and clears the stored flag, so later visits follow the saved checked value.
     */
    private				boolean					defaultChecked				= true;

    private				int						mode						= 1;

    /**
     * Stores the current path and name under the two keys that onCreate reads back. A null
     * fileName is stored as null.
     */
    @Override
    public void onSaveInstanceState( Bundle savedInstanceState ) {
        try {
            savedInstanceState.putString( "audioFilePath", filePath );
            savedInstanceState.putString( "audioFileName", fileName );

            super.onSaveInstanceState( savedInstanceState );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the activity is rebuilt from a bundle. The delayed task in onCreate and
     * openFileChooser both clear it, and whichever reads it first consumes it, so the chooser does
     * not open by itself after recreation.
     */
    boolean				restored						= false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Bundle.getString returns null for a missing key, so filePath can end up null here. The
        // fallback further down in onCreate checks for that.
        if ( null != savedInstanceState ) {
            restored	= true;

            try {
                filePath = savedInstanceState.getString( "audioFilePath" );
                fileName = savedInstanceState.getString( "audioFileName" );
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        else {
            restored	= false;
        }

        finishWhenHomePressed();

        setContentView( R.layout.sc022_main );

        utility	= new Utility( this );

        ImageButton cancelButton = (ImageButton) findViewById( R.id.cancelButton );
        ImageButton okButton = (ImageButton) findViewById( R.id.okButton );
        iconView = (ImageView) findViewById( R.id.iconView );
        labelText = (TextView) findViewById( R.id.labelText );
        limitText = (TextView) findViewById( R.id.limitText );
        statusText = (TextView) findViewById( R.id.statusText );
        countText = (TextView) findViewById( R.id.countText );

        optionLayout = (RelativeLayout) findViewById( R.id.optionLayout );
        checkBox = (CheckBox) findViewById( R.id.checkBox );
        infoImage = (ImageView) findViewById( R.id.infoImage );
        descriptionText = (TextView) findViewById( R.id.description );
        arrowIcon = (ImageView) findViewById( R.id.arrowIcon );
        warningLayout = (RelativeLayout) findViewById( R.id.warningLayout );
        warningText = (TextView) findViewById( R.id.warningText );
        // Must run after the option views above are looked up, because it sets their visibility,
        // text, tags and listeners.
        applyConfig();

        fileNameText = (TextView) findViewById( R.id.fileNameText );

        Button		fileChooseButton 		= (Button) findViewById( R.id.fileChooseButton );
        Button		submitButton 			= (Button) findViewById( R.id.submitButton );
        Button		authButton 				= (Button) findViewById( R.id.authButton );

        actionText = (TextView) findViewById( R.id.actionText );

        bannerLayout = (LinearLayout) findViewById( R.id.bannerLayout );

        loadingLayout = (RelativeLayout) findViewById( R.id.loadingLayout );
        // Both overlays start hidden. The result handlers in onActivityResult make them visible.
        loadingLayout.setVisibility( View.GONE );

        resultLayout = (RelativeLayout) findViewById( R.id.resultLayout );
        resultLayout.setVisibility( View.GONE );

        try {
            // For 20,971,520 bytes this gives "20 MB". If the call throws, the same text is set by
            // hand.
            sizeLimitText = FileUtils.byteCountToDisplaySize( sizeLimit );
        }
        catch( Exception e ) {
            sizeLimitText = "20 MB";
        }

        // Cancel clears the shared path and name, brings the main screen forward, then finishes.
        // The finish override clears the fields again.
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                try {
                    TransBoxApplication.savedAudioFilePath	= "";
                    TransBoxApplication.savedAudioFileName	= "";
                }
                catch( Exception e ) {
                }

                openMainScreen();
                SC022Activity.this.finish();
            }
        } );

        // OK clears the shared path and name, then leaves through the base-class helper.
        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                try {
                    TransBoxApplication.savedAudioFilePath	= "";
                    TransBoxApplication.savedAudioFileName	= "";
                }
                catch( Exception e ) {
                }

                finishAndRemoveTaskWhenPossible();
            }
        } );

        fileChooseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                openFileChooser();
            }
        } );

        // Without a file, checkFileSelected shows a toast and nothing is sent. With the option
        // off, the work starts at once. With it on, onSubmitClicked may ask for custom text first.
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( checkFileSelected() ) {

                    if ( !checked )
                        startTransBoxWork();
                    else
                        onSubmitClicked();
                }
            }
        } );

        // The path and name are saved to the application before leaving, in case this activity is
        // recreated. A RESULT_OK under request code 9999 later refreshes the banner labels.
        authButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                try {
                    TransBoxApplication.savedAudioFilePath	= filePath;
                    TransBoxApplication.savedAudioFileName	= fileName;
                }
                catch( Exception e ) {
                }

                Intent intent = new Intent( SC022Activity.this, AuthSetActivity.class );
                SC022Activity.this.startActivityForResult( intent, 9999 );
            }
        } );

        // Fills the icon, banner, lifetime, status and count texts from the last settings stored
        // in the application.
        refreshLabels();

        // Replaces the Utility built earlier with one built from the same activity. Every later
        // use goes through this instance.
        utility	= new Utility( activity );

        // After recreation the path and name read from the bundle are kept; the application-wide
        // fields are used only when the bundle held no path. The loading overlay is shown in this
        // branch.
        if ( null != savedInstanceState ) {
            try {
                // The application fields are only a fallback. A path from the bundle is kept even
                // when the application holds a different one.
                if ( null == filePath || filePath.equals( "" ) ) {
                    filePath = TransBoxApplication.savedAudioFilePath;
                    fileName = TransBoxApplication.savedAudioFileName;
                }
            }
            catch( Exception e ) {
            }

            try {
                restoreFileDisplay();
            }
            catch( Exception e ) {
            }

            loadingLayout.setVisibility( View.VISIBLE );
        }
        else {
            // On a fresh start, values left by an earlier instance are cleared, so
            // restoreFileDisplay and later saves cannot pick them up.
            try {
                TransBoxApplication.savedAudioFilePath	= "";
                TransBoxApplication.savedAudioFileName	= "";
            }
            catch( Exception e ) {
            }
        }

        // Runs 200 ms after onCreate. On a fresh start it opens the chooser automatically. After
        // recreation it only clears restored, so the restored file stays on screen.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {

                if ( restored ) {
                    restored	= false;
                }
                else {
                    try {
                        openFileChooser();
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200 );
    }

    /**
     * Reads account, install seq, type option, subtitle and both check flags from the application,
     * then builds one of two states. If accountId, installSeq or subtitle equals "", the warning
     * layout shows and the option is disabled and saved as off. Otherwise the option layout shows
     * with a working checkbox. For example, accountId "" gives the warning, while accountId null
     * with the other two filled gives the option.
     */
    private void applyConfig()
    {
        accountId = ( ( TransBoxApplication )getApplicationContext() ).getHc03Seq();
        installSeq = ( ( TransBoxApplication )getApplicationContext() ).getHcUserInstallSeq();
        typeOption = ( ( TransBoxApplication )getApplicationContext() ).getHcCataContent();
        subtitle = ( ( TransBoxApplication )getApplicationContext() ).getHcUserName();

        checked	= ( ( TransBoxApplication )getApplicationContext() ).getHcDefaultChk();
        defaultChecked = ( ( TransBoxApplication )getApplicationContext() ).getHcFirstChk();

        // Only an empty string counts as missing here. A null value passes, which matches the
        // opposite test in startTransBoxWork.
        if ( ( accountId != null && accountId.equals( "" ) ) ||
                ( installSeq != null && installSeq.equals( "" ) ) ||
                ( subtitle != null && subtitle.equals( "" ) ) )
        {
            // Tapping the warning opens SC027Activity through openNextScreen. An OK result under
            // code 11 runs this method again, so the screen can switch to the option state.
            warningLayout.setVisibility( View.VISIBLE );
            warningLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    openNextScreen();
                }
            } );
            warningText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    openNextScreen();
                }
            } );

            optionLayout.setVisibility( View.GONE );
            // Removes any click listener the option layout got in an earlier call, so it cannot
            // open SC027Activity while hidden.
            optionLayout.setOnClickListener( null );

            // The tag holds the color resource that marks the checked state
            checkBox.setChecked( false );
            checkBox.setTag( R.color.sc021_checkbox_col193 );
            // The box is forced off, its gray tag is set, and off is saved through
            // saveHcDefaultChk. The checked field itself is not changed here.
            checkBox.setEnabled( false );
            checkBox.setText( checkBox.getText() );
            checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_checkbox_col193 ) );
            ( ( TransBoxApplication )getApplicationContext() ).saveHcDefaultChk( false );

            infoImage.setBackgroundResource( R.drawable.sc00a_sellerlogo_dra173 );
            infoImage.setOnClickListener( null );

            descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_checkbox_col193 ) );
            descriptionText.setText( "" );
        }
        else
        {
            warningLayout.setVisibility( View.GONE );
            warningLayout.setOnClickListener( null );
            warningText.setOnClickListener( null );

            // Tapping the option layout or the arrow opens the same settings screen as the warning
            // does.
            optionLayout.setVisibility( View.VISIBLE );

            optionLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    openNextScreen();
                }
            } );

            arrowIcon.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    openNextScreen();
                }
            } );

            checkBox.setEnabled( true );

            // For the type option "typeyourowntext" the brackets hold a fixed resource string. Any
            // other value, including null, is put in the brackets as it is, giving "<agree
            // text>\n(<typeOption>)".
            if ( typeOption != null && typeOption.equals( "typeyourowntext" ) )
                checkBox.setText( activity.getResources().getString( R.string.sc00a_agreecheckbox_str880 ) + "\n(" + activity.getResources().getString( R.string.sc00a_agreecheckbox_str1159 ) + ")" );
            else
                checkBox.setText( activity.getResources().getString( R.string.sc00a_agreecheckbox_str880 ) + "\n(" + typeOption + ")" );

            // Toggles by the tag, not by isChecked. A tag of col206 means on, so a click turns it
            // off. Any other tag turns it on. No tag turns it off. Each click saves the new state
            // and clears the first-use flag, so the default-on rule below no longer applies.
            checkBox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    ( ( TransBoxApplication )getApplicationContext() ).saveHcFirstChk( false );

                    if ( checkBox.getTag() != null )
                    {
                        // The tag holds a boxed color resource id, and the cast unboxes it for the
                        // comparison.
                        if ( ( int )checkBox.getTag() == R.color.fragmentallbox_backgroundlayout_col206 )
                        {
                            SC022Activity.this.checked = false;
                            checkBox.setChecked( false );
                            checkBox.setTag( R.color.sc021_checkbox_col193 );
                            checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_col225 ) );
                            ( ( TransBoxApplication )getApplicationContext() ).saveHcDefaultChk( false );

                            descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_checkbox_col193 ) );
                        }
                        else
                        {
                            // The view's own click toggle is overridden by the explicit
                            // setChecked, so the field, the view, the tag and the saved flag stay
                            // in step.
                            SC022Activity.this.checked = true;
                            checkBox.setChecked( true );
                            checkBox.setTag( R.color.fragmentallbox_backgroundlayout_col206 );
                            checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.fragmentallbox_backgroundlayout_col206 ) );
                            ( ( TransBoxApplication )getApplicationContext() ).saveHcDefaultChk( true );

                            descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.fragmentallbox_backgroundlayout_col206 ) );
                        }
                    }
                    else
                    {
                        SC022Activity.this.checked = false;
                        checkBox.setChecked( false );
                        checkBox.setTag( R.color.sc021_checkbox_col193 );
                        checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_col225 ) );
                        ( ( TransBoxApplication )getApplicationContext() ).saveHcDefaultChk( false );

                        descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_checkbox_col193 ) );
                    }
                }
            } );

            // Sets the starting look. A saved checked state wins. Otherwise, on first use, the box
            // is turned on and saved. Otherwise it is off. For example, checked false and
            // defaultChecked true leaves checked true and the first-use flag false, so the next
            // call takes the first branch.
            if ( checked ) {
                checkBox.setChecked( true );
                checkBox.setTag( R.color.fragmentallbox_backgroundlayout_col206 );
                checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.fragmentallbox_backgroundlayout_col206 ) );

                descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.fragmentallbox_backgroundlayout_col206 ) );
            }
            else if ( defaultChecked )
            {
                ( ( TransBoxApplication )getApplicationContext() ).saveHcFirstChk( false );
                ( ( TransBoxApplication )getApplicationContext() ).saveHcDefaultChk( true );
                checked = true;

                checkBox.setChecked( true );
                checkBox.setTag( R.color.fragmentallbox_backgroundlayout_col206 );
                checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.fragmentallbox_backgroundlayout_col206 ) );

                descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.fragmentallbox_backgroundlayout_col206 ) );
            }
            else
            {
                checkBox.setChecked( false );
                checkBox.setTag( R.color.sc021_checkbox_col193 );
                checkBox.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_col225 ) );

                descriptionText.setTextColor( ( ( TransBoxApplication )getApplicationContext() ).getResources().getColor( R.color.sc021_checkbox_col193 ) );
            }

            // If the image load fails, infoImage keeps its current background and the screen still
            // opens.
            try {
                TransBoxUtil.loadBoxImageFromActivity( this, installSeq, infoImage );
            }
            catch( Exception e ) {
            }

            // Opens SC00RActivity for the current install seq. The path and name are stored first,
            // so the fallback in onCreate can restore them.
            infoImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    try {
                        TransBoxApplication.savedAudioFilePath	= filePath;
                        TransBoxApplication.savedAudioFileName	= fileName;
                    }
                    catch( Exception e ) {
                    }

                    Intent intent = new Intent( activity, SC00RActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra( "INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq );
                    startActivity( intent );
                }
            } );

            // The subtitle becomes the description. In the warning branch the description is set
            // to "".
            descriptionText.setText( subtitle );
        }
    }

    /**
     * Saves the current file to the application, then opens SC027Activity with request code 11.
     * The result handler shows the loading overlay and, on OK, runs applyConfig again.
     */
    private void openNextScreen()
    {
        try {
            TransBoxApplication.savedAudioFilePath	= filePath;
            TransBoxApplication.savedAudioFileName	= fileName;
        }
        catch( Exception e ) {
        }

        Intent intent = new Intent( SC022Activity.this, SC027Activity.class );
        SC022Activity.this.startActivityForResult( intent, 11 );
    }

    /**
     * Clears the shared fields only when the activity is really finishing. A destroy for
     * recreation keeps them for the fallback in onCreate. If isFinishing throws, the fields are
     * cleared.
     */
    @Override
    protected void onDestroy() {
        boolean finishing	= true;

        try {
            finishing	= isFinishing();
        }
        catch( Exception e ) {
        }

        if ( finishing ) {

            try {
                TransBoxApplication.savedAudioFilePath	= "";
                TransBoxApplication.savedAudioFileName	= "";
            }
            catch( Exception e ) {
            }

        }

        super.onDestroy();
    }

    /**
     * Opens SC00TActivity with FAQ seq "7" for language "ko", and "11" for "en" and every other
     * language. The file is saved first.
     */
    private void openFaqPrimary() {
        try {
            TransBoxApplication.savedAudioFilePath	= filePath;
            TransBoxApplication.savedAudioFileName	= fileName;
        }
        catch( Exception e ) {
        }

        Intent intent	= new Intent( this, SC00TActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        if ( utility.getAppLanguage().equals( "ko" ) ) {
            intent.putExtra( "INTENT_EXTRA_KEY_FAQ_SEQ", "7" );
        }
        else if ( utility.getAppLanguage().equals( "en" ) ) {
            intent.putExtra( "INTENT_EXTRA_KEY_FAQ_SEQ", "11" );
        }
        else {
            intent.putExtra( "INTENT_EXTRA_KEY_FAQ_SEQ", "11" );
        }

        startActivity( intent );
    }

    /**
     * Same as openFaqPrimary, but with FAQ seq "6" for "ko" and "10" for all other languages.
     */
    private void openFaqSecondary() {
        try {
            TransBoxApplication.savedAudioFilePath	= filePath;
            TransBoxApplication.savedAudioFileName	= fileName;
        }
        catch( Exception e ) {
        }

        Intent intent	= new Intent( this, SC00TActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        if ( utility.getAppLanguage().equals( "ko" ) ) {
            intent.putExtra( "INTENT_EXTRA_KEY_FAQ_SEQ", "6" );
        }
        else if ( utility.getAppLanguage().equals( "en" ) ) {
            intent.putExtra( "INTENT_EXTRA_KEY_FAQ_SEQ", "10" );
        }
        else {
            intent.putExtra( "INTENT_EXTRA_KEY_FAQ_SEQ", "10" );
        }

        startActivity( intent );
    }

    /**
     * Called after a chooser or other request returns. The screen closes only when nothing was
     * ever selected, so cancelling a second chooser keeps the first file.
     */
    private void finishIfNoFile() {
        if ( !fileSelected ) {
            openMainScreen();
            finish();
        }
    }

    /**
     * Every finish goes through here, so the shared fields are cleared on each exit path.
     * overridePendingTransition(0, 0) turns off the closing animation.
     */
    @Override
    public void finish() {

        try {
            TransBoxApplication.savedAudioFilePath	= "";
            TransBoxApplication.savedAudioFileName	= "";
        }
        catch( Exception e ) {
        }

        super.finish();
        overridePendingTransition( 0, 0 );
    }

    /**
     * Back behaves like cancel: it clears the fields, brings the main screen forward and finishes.
     */
    @Override
    public void onBackPressed() {

        try {
            TransBoxApplication.savedAudioFilePath	= "";
            TransBoxApplication.savedAudioFileName	= "";
        }
        catch( Exception e ) {
        }

        openMainScreen();

        finish();
    }

    /**
     * Dispatches on request code. 11 and 9999 are the settings screens, 300 is the audio player,
     * 103 is the file chooser, and 10011 and 10012 are the two kinds of work. Any other code leads
     * to the delayed finishIfNoFile at the end. The outer try keeps a failed parse from crashing
     * the screen.
     */
    @Override
    protected final void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        try {

            if ( requestCode == 11 )
            {
                // The overlay is shown whatever the result code. Only RESULT_OK re-reads the
                // option settings.
                loadingLayout.setVisibility( View.VISIBLE );
                if ( Activity.RESULT_OK == resultCode )
                {
                    applyConfig();
                }

                return;
            }

            if ( requestCode == 9999 ) {
                loadingLayout.setVisibility( View.VISIBLE );

                if ( Activity.RESULT_OK == resultCode ) {
                    refreshLabels();
                }

                return;
            }

            // Nothing is read back from the audio player.
            if ( requestCode == 300 ) {
                return;
            }

            // File chooser
            //
            if ( requestCode == 103 ) {

                try {
                    if ( Activity.RESULT_OK == resultCode ) {
                        loadingLayout.setVisibility( View.VISIBLE );

                        // The chooser returns the chosen path in the "FileName" extra. new
                        // File(null) throws NullPointerException, and the inner catch takes it.
                        File file	= new File( data.getStringExtra( "FileName" ) );

                        String path	= file.getPath();


                        // A File made from "" has the path "", so an empty result leaves nothing
                        // selected.
                        if ( null == path || path.equals( "" ) ) {
                            fileSelected				= false;
                        }
                        else {
                            long size	= 0;

                            try {
                                // File.length returns 0 for a path that doesn't exist, so such a
                                // path passes the size check.
                                size	= file.length();
                            }
                            catch ( Exception e ) {
                            }

                            // An oversize file is never stored. If an earlier file exists, it
                            // stays selected. For example, a 25 MB pick after a 3 MB file keeps
                            // the 3 MB file and shows the popup.
                            if ( sizeLimit 	< size ) {
                                if ( !filePath.equals( "" ) ) {
                                    fileSelected				= true;
                                }
                                else {
                                    fileSelected				= false;
                                }

                                showSizeLimitPopup();
                            }
                            else {
                                // Takes the text after the last "/", so "/sdcard/Music/a.mp3"
                                // gives "a.mp3". A path with no slash gives lastIndexOf -1, which
                                // plus 1 is 0, so the whole path is used.
                                String name	= path.substring( path.lastIndexOf( "/" ) + 1, path.length() );

                                filePath	= path;
                                fileName	= name;

                                fileNameText.setText( getResources().getString( R.string.fragmentallbox_previewdesc2_str74 ) + "\n" + name );

                                // The listener holds these final copies, so tapping the name plays
                                // the file accepted in this call.
                                final String	thisPath			= path;
                                final String	thisName			= name;

                                fileNameText.setOnClickListener( new View.OnClickListener() {
                                    @Override
                                    public void onClick( View view ) {
                                        openAudioPlayer( thisPath, thisName );
                                    }
                                } );

                                fileSelected				= true;
                            }
                        }

                        return;
                    }
                    else {
                        // A cancelled chooser closes the screen after 500 ms, but only if no file
                        // was chosen before.
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    finishIfNoFile();
                                }
                                catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500 );

                        return;
                    }
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                }

                return;
            }

            // TransBox
            //
            if ( requestCode == 10011 || requestCode == 10012 ) {
                // A non-OK work result returns at once and leaves the screen as it is.
                if ( Activity.RESULT_OK == resultCode ) {

                    resultLayout.setVisibility( View.VISIBLE );
                    loadingLayout.setVisibility( View.VISIBLE );
                    // The result string is parsed by the class that matches the request code:
                    // 10011 by Work00HResult and 10012 by Work00IResult. The getters A to E fill
                    // code, share URL, hcsay, install seq and user name in that order.
                    String result	= data.getStringExtra( "KEY_STRING_RESULT" );

                    String transboxCode				= "";
                    String shareUrl					= "";
                    String hcsay					= "";
                    String userInstallSeq			= "";
                    String userName					= "";

                    switch ( requestCode ) {
                        case 10011: {
                            Work00HResult result00H	= new Work00HResult( result );
                            transboxCode			= result00H.getA();
                            shareUrl				= result00H.getB();
                            hcsay					= result00H.getC();
                            userInstallSeq			= result00H.getD();
                            userName				= result00H.getE();
                            break;
                        }
                        case 10012: {
                            Work00IResult result00I	= new Work00IResult( result );
                            transboxCode			= result00I.getA();
                            shareUrl				= result00I.getB();
                            hcsay					= result00I.getC();
                            userInstallSeq			= result00I.getD();
                            userName				= result00I.getE();
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    // The install seq is saved unless it is null or "0", and the user name unless
                    // it is null or "". A missing value does not overwrite the stored one.
                    if ( userInstallSeq != null )
                    {
                        if ( !userInstallSeq.equals( "0" ) )
                        {
                            ( ( TransBoxApplication )getApplicationContext() ).saveHcUserInstallSeq( userInstallSeq );
                        }
                    }

                    if ( userName != null )
                    {
                        if ( !userName.equals( "" ) )
                        {
                            ( ( TransBoxApplication )getApplicationContext() ).saveHcUserName( userName );
                        }
                    }

                    // Sends a broadcast on this action with Type "MYBOX_NEW" before the result
                    // screen opens.
                    Intent intent2 = new Intent();
                    intent2.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                    intent2.putExtra("Type", "MYBOX_NEW");
                    sendBroadcast(intent2);

                    // Opens SC016Activity with the parsed values and the paste flag set to false,
                    // then finishes, which also clears the shared file fields.
                    Intent intent	= new Intent( this, SC016Activity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra( "INTENT_EXTRA_KEY_TRANSBOX_CODE", transboxCode );
                    intent.putExtra( "INTENT_EXTRA_KEY_SHARE_URL", shareUrl );
                    intent.putExtra( "INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", false );
                    intent.putExtra( "INTENT_EXTRA_KEY_HCSAY", hcsay );
                    startActivity( intent );

                    finish();
                    return;
                }
                else {
                    return;
                }
            }

            // Any other request: close the screen if no file was chosen
            //
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    try {
                        finishIfNoFile();
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }, 500 );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the banner from the application's last settings. Lock type 1 or 2 sets icon, banner
     * color, label and a tappable action text, and any other type leaves them as they are. Then it
     * sets the lifetime text, the camera status and the short-URL count text.
     */
    private void refreshLabels() {

        // Cleared first, so a lock type outside 1 and 2 leaves the action text with no handler
        // from an earlier call.
        actionText.setOnClickListener( null );

        switch ( getTransBoxApplicationContext().getLastBoxLockType() ) {
            case 1: {
                iconView.setImageResource( R.drawable.sc021_iconview_dra2675 );
                bannerLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.fragmentallbox_backgroundlayout_col194 ) );
                utility.setHtmlTextFromResource( labelText, R.string.sc021_utility_str318 );
                utility.setHtmlText( actionText, getResources().getString( R.string.sc021_utility_str322 ) );

                // Lock type 1 links to the secondary FAQ and type 2 to the primary one.
                actionText.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        openFaqSecondary();
                    }
                } );

                break;
            }
            case 2: {
                iconView.setImageResource( R.drawable.sc021_iconview_dra2674 );
                bannerLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.fragmentallbox_backgroundlayout_col206 ) );
                utility.setHtmlTextFromResource( labelText, R.string.sc021_utility_str314 );
                utility.setHtmlText( actionText, getResources().getString( R.string.sc021_utility_str321 ) );

                actionText.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        openFaqPrimary();
                    }
                } );

                break;
            }
            default: {
                break;
            }
        }

        // Lifecycle
        //
        {
            // Maps each known lifetime code to a string resource that replaceReservedMarkOnce puts
            // into the template. An unknown code or null is treated like "MANUAL".
            String	raw					= getTransBoxApplicationContext().getLastLifeEnd();
            String	template			= getResources().getString( R.string.sc021_yourbox_str50 );

            if ( null != raw ) {
                if ( raw.equals( "MANUAL" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.fragmentmybox_str_str48 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "1YEAR" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.sc00a_temp_str46 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "1MONTH" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.sc00a_temp_str44 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "1WEEK" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.sc00a_temp_str45 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "1DAY" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.sc00a_temp_str42 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "1HOUR" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.sc00a_temp_str43 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "10MIN" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.sc00a_temp_str41 ) );
                    utility.setHtmlText( limitText, label );
                }
                else if ( raw.equals( "SOON" ) ) {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.fragmentmybox_str_str51 ) );
                    utility.setHtmlText( limitText, label );
                }
                else {
                    String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.fragmentmybox_str_str48 ) );
                    utility.setHtmlText( limitText, label );
                }
            }
            else {
                String label	= replaceReservedMarkOnce( template, getResources().getString( R.string.fragmentmybox_str_str48 ) );
                utility.setHtmlText( limitText, label );
            }
        }

        {
            // Only "Y" selects str685. "N", any other value and null all select str683.
            String text	= getTransBoxApplicationContext().getAntiCamera();

            if ( null != text ) {
                if ( text.equals( "Y" ) ) {
                    text	= getResources().getString( R.string.sc021_strings_str685 );
                    utility.setHtmlText( statusText, text );
                }
                else if ( text.equals( "N" ) ) {
                    text	= getResources().getString( R.string.sc021_strings_str683 );
                    utility.setHtmlText( statusText, text );
                }
                else {
                    text	= getResources().getString( R.string.sc021_strings_str683 );
                    utility.setHtmlText( statusText, text );
                }
            }
            else {
                text	= getResources().getString( R.string.sc021_strings_str683 );
                utility.setHtmlText( statusText, text );
            }
        }

        // ShortURL
        //
        {
            // A count of 1 selects str1128. Any other count selects str1126.
            int	count	= getTransBoxApplicationContext().getShortUrlInclude();

            if ( count == 1 ) {
                String text	= getResources().getString( R.string.sc021_strings_str1128 );
                utility.setHtmlText( countText, text );
            }
            else if ( count == 2 ) {
                String text	= getResources().getString( R.string.sc021_strings_str1126 );
                utility.setHtmlText( countText, text );
            }
            else {
                String text	= getResources().getString( R.string.sc021_strings_str1126 );
                utility.setHtmlText( countText, text );
            }
        }
    }


    /**
     * Shows a centered toast and returns false when no file is chosen, otherwise returns true.
     */
    private boolean checkFileSelected() {
        boolean isValid				= true;

        if ( !fileSelected ) {
            utility.showShortCenteredToast( utility.getStringResource( R.string.sc022_utility_str331 ) );
            isValid					= false;
        }

        return isValid;
    }

    /**
     * Builds one Work00HWorkerParam from the chosen file, the saved app links, lifetime and camera
     * setting. The hc fields are added only when the option is on and none of the three values is
     * "". Lock type 1 sends under request code 10012 and type 2 under 10011. Any other type sends
     * nothing.
     */
    private final void startTransBoxWork() {
        Work00HWorkerParam requestParam	= new Work00HWorkerParam();

        String plainText	= "";

        if ( 100 < plainText.length() ) {
            plainText	= plainText.substring( 0, 100 );
        }

        // Contents
        //
        requestParam.body	= plainText;
        requestParam.summary	= plainText;
        requestParam.title	= "";
        requestParam.docTitle	= "";

        // File names, paths and title
        //
        requestParam.audioNames.add( fileName );
        // A single name and path are added. They come from the fields as they are, so a null
        // fileName is added as null.
        requestParam.audioPaths.add( filePath );
        requestParam.audioTitle	= fileName;

        // Links
        //
        {
            // A null set adds no links. Otherwise every entry is copied.
            Set< String > linkSet	= getTransBoxApplicationContext().loadSelectedApps();

            if ( null != linkSet ) {
                for ( String entry: linkSet ) {
                    requestParam.selectedApps.add( entry );
                }
            }
        }

        // Lifecycle
        //
        {
            String saved	= getTransBoxApplicationContext().getLastLifeEnd();
            requestParam.lifeEnd	= saved;
        }

        {
            requestParam.antiCamera	= getTransBoxApplicationContext().getAntiCamera();
        }

        if ( checked )
        {
            // The exact opposite of the warning test in applyConfig: each value must be null or
            // non-empty.
            if ( ( accountId == null || !accountId.equals( "" ) ) &&
                    ( installSeq == null || !installSeq.equals( "" ) ) &&
                    ( subtitle == null || !subtitle.equals( "" ) ) )
            {
                requestParam.hc03Seq = accountId;

                requestParam.hcUserInstallSeq = installSeq;

                requestParam.hcUserName = subtitle;

                requestParam.hcCustomText = customText;

                // Reset after it is copied, so text typed for this send is not reused by a later
                // one.
                customText = "";
            }
        }

        // Start work
        //
        switch ( getTransBoxApplicationContext().getLastBoxLockType() ) {
            case 1: {
                doTransBoxWork( 10012, requestParam );
                break;
            }
            case 2: {
                doTransBoxWork( 10011, requestParam );
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Brings SC014Activity forward with CLEAR_TOP, keeps it out of recents and opens it without
     * animation.
     */
    private final void openMainScreen() {
        Intent intent	= new Intent( this, SC014Activity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION );
        startActivity( intent );
    }

    /**
     * Does nothing the first time after recreation, because that call only clears restored.
     * Without the storage permission nothing opens here. onRequestPermissionsResult calls this
     * method again once the permission is granted.
     */
    private final void openFileChooser() {
        if ( restored ) {
            restored	= false;
            return;
        }

        if ( checkPermission( PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE ) )
        {
            try {
                TransBoxApplication.savedAudioFilePath	= filePath;
                TransBoxApplication.savedAudioFileName	= fileName;
            }
            catch( Exception e ) {
            }

            try {
                Intent intent	= new Intent( activity, FileChooserActivity.class );
                // Asks the chooser to list ".MP3" files. The reply arrives under code 103.
                intent.putExtra( "INTENT_KEY_FILE_KIND_EXTEND", ".MP3" );
                startActivityForResult( intent, 103 );
            }
            catch( Exception e ) {
            }
        }
    }

    /**
     * Saves the activity's current fields to the application, not the parameters, then opens the
     * player with the given name and path under code 300.
     */
    private void openAudioPlayer( String path, String name ) {
        try {
            TransBoxApplication.savedAudioFilePath	= filePath;
            TransBoxApplication.savedAudioFileName	= fileName;
        }
        catch( Exception e ) {
        }

        Intent intent	= new Intent( this, AudioPlayerActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.putExtra( "INTENT_EXTRA_KEY_AUDIO_FILENAME", name );
        intent.putExtra( "INTENT_EXTRA_KEY_AUDIO_FILEPATH", path );
        startActivityForResult( intent, 300 );
    }

    private void showSizeLimitPopup() {

        try {

            // The message is a resource string with its placeholder replaced by sizeLimitText.
            // setCancelable(false) means back or a tap outside does not close it.
            PopupNoti d = new PopupNoti( activity, ResourceStringUtil.replacePlaceholder( activity.getResources().getString( R.string.sc00a_popup_str4060 ), sizeLimitText ) );
            d.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss( DialogInterface dia ) {
                }
            } );

            d.setCancelable( false );
            d.show();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the base class's EasyBox to unlock and skip its next show, ignoring failures. Then it
     * handles the storage request code itself. Any other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        }
        catch ( Exception e ) {
        }

        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        }
        catch ( Exception e ) {
        }

        if ( PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode ) {
            // Checks the current grant again instead of trusting grantResults. A grant reopens the
            // chooser.
            int permission_read	= ContextCompat.checkSelfPermission( activity, "android.permission.WRITE_EXTERNAL_STORAGE" );
            boolean permitted 	= ( permission_read == PackageManager.PERMISSION_GRANTED );

            if ( permitted ) {
                openFileChooser();
            }
            else {
                // User refused to grant permission.
                //
                boolean needPopup	= false;

                boolean filledup			= false;

                // For each denied write permission, there are three cases. If a rationale may be
                // shown, needPopup is set and the loop stops. If the base class's mShouldShow is
                // false, filledup is set. Otherwise needPopup is set.
                for ( String permission : permissions ) {
                    if ( permission != null &&
                            ( permission.equals( "android.permission.WRITE_EXTERNAL_STORAGE" ) )
                            ) {
                        if ( ActivityCompat.shouldShowRequestPermissionRationale( this, permission ) ) {
                            needPopup	= true;
                            filledup	= true;

                            break;
                        }

                        if ( ActivityCompat.checkSelfPermission( this, permission ) == PackageManager.PERMISSION_GRANTED ) {
                            continue;
                        }

                        if ( !mShouldShow ) {
                            filledup	= true;

                            continue;
                        }

                        needPopup	= true;
                    }
                }

                // needPopup shows the denial notice and finishes the screen when it is dismissed.
                // filledup alone shows the prompt to open the permission settings. If neither is
                // set, nothing is shown.
                if ( needPopup ) {
                    showPopupNoti( this, getResources().getString( R.string.permission_denied_STORAGE_write ), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss( DialogInterface dia ) {
                            finish();
                        }
                    } );
                }
                else {
                    if ( filledup ) {
                        isShowGotoPermission( getResources().getString( R.string.permission_deny_STORAGE_write_again ) );
                    }
                }
            }
        }
        else {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    /**
     * Marks a file as selected only when both the path and the name are non-null and non-empty.
     * The listener reads the fields when tapped, so it plays whatever file is current at that
     * moment.
     */
    private void restoreFileDisplay() {
        if (
                ( filePath != null && fileName != null )
                        &&
                        ( !filePath.equals( "" ) && !fileName.equals( "" ) )
                ) {
            try {
                fileNameText.setText( getResources().getString( R.string.fragmentallbox_previewdesc2_str74 ) + "\n" + fileName );
                fileNameText.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        openAudioPlayer( filePath, fileName );
                    }
                } );

                fileSelected				= true;
            }
            catch ( Exception e ) {}
        }
    }

    /**
     * If accountId, installSeq or subtitle is "", the work is sent at once, and startTransBoxWork
     * then leaves out the hc fields. For the "typeyourowntext" option the user is asked for text
     * first. Every other option sends at once.
     */
    private void onSubmitClicked()
    {
        if ( ( accountId != null && accountId.equals( "" ) ) ||
                ( installSeq != null && installSeq.equals( "" ) ) ||
                ( subtitle != null && subtitle.equals( "" ) ) )
        {
            startTransBoxWork();
        }
        else
        {
            if ( typeOption != null && typeOption.equals( "typeyourowntext" ) )
            {
                showTypeYourOwnTextPopup();
            }
            else
            {
                startTransBoxWork();
            }
        }
    }

    private void showTypeYourOwnTextPopup()
    {
        // No clears the text and dismisses the popup. Yes stores the typed text and sends the
        // work. A cancel by back or outside tap clears the text, so nothing stale is sent later.
        PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText( activity );
        popup.setNoListener( new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                customText = "";
                try {
                    popup.dismiss();
                }
                catch ( Exception e )
                {
                }
            }
        } );
        popup.setYesListener( new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm( String editText ) {
                customText = editText;
                startTransBoxWork();
            }
        } );
        popup.setCancelable( true );
        popup.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dia ) {
                customText = "";
            }
        } );
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown when the popup's window gets
        // focus.
        popup.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
        popup.show();
    }
}
