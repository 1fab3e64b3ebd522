/*
 * Main screen of the app. On creation it either fills and starts a first-run wizard or, once the
 * wizard is complete, applies the chosen locale, runs the license steps and shows the buy dialog.
 * Unless the seven-day trial has run out, it then starts BTCallService and shows whether Bluetooth
 * is available and on. The options menu opens a Bluetooth status dialog, settings, about, register
 * and help; a settings result refreshes the status text and rebuilds the menu. isTrialExpired is
 * static, so the service and the phone-state receiver apply the same trial test.
 */
package com.dalvaren.web.BTCall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalvaren.web.BTCall.bluetooth.BluetoothAdapterBase;
import com.dalvaren.web.Common.CrashReporter;
import com.dalvaren.web.Common.DialogHelper;
import com.dalvaren.web.Common.Help;
import com.dalvaren.web.Common.License;
import com.dalvaren.web.Common.LicenseChecker;
import com.dalvaren.web.wizard.ActivityPage;
import com.dalvaren.web.wizard.ChangelogPage;
import com.dalvaren.web.wizard.LicensePage;
import com.dalvaren.web.wizard.Wizard;
import com.dalvaren.web.wizard.LocalePage;
import com.dalvaren.web.wizard.WizardTextPage;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class BTCall extends Activity implements View.OnClickListener {
	/**
	 * Only passed to License.saveKnownStatus on each normal start.
	 */
	private static boolean demoMode = false;
	
	// Android API properties
	private Menu optionsMenu;
	
	// Language code, i.e. "en"
	public static String language;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Market
        DialogHelper.useAmazonStore = false;
        DialogHelper.isAltBuild = false;
        
        // Taken from the device default locale on every onCreate, before the wizard runs or the
        // chosen locale is applied.
        language = Locale.getDefault().getLanguage();
        
        // Load help ad unit id.
        Help.adUnitId = "YOUR_AD_UNIT_ID";

        // Initialize the Bluetooth controller.
        BTCallServiceReceiver.getController(this);

        // Check if the wizard has to be shown.
        if (Wizard.isIncomplete(this)) {

            // Prepare wizard pages.
            Wizard.clearPages();

            // Pages are cleared and added again on each incomplete start, in this order: locale,
            // license, buy text, changelog, welcome, and last a page driven by HelpHandler.
            Wizard.selectLayout();

            Wizard.selectNextLabel();

            Wizard.selectAgreeLabel();

            Wizard.setLocalePrefKey("settings_locale");
            LocalePage localePage = new LocalePage();
            localePage.setLocaleTitle();
            Wizard.addPage(localePage);
            Wizard.addPage(new LicensePage());
            Wizard.addPage(new WizardTextPage(R.string.wizard_buy_title, R.string.wizard_buy));
            Wizard.addPage(new ChangelogPage("file:///android_asset/Changelog.html"));
            Wizard.addPage(new WizardTextPage(R.string.wizard_welcome_title, R.string.wizard_welcome));

            HelpHandler handler = new HelpHandler(BTCall.this, BTCall.this);
            Wizard.addPage(new ActivityPage(handler));

            // Start wizard.
            Wizard.start(BTCall.this);

        } else {
            // Apply the selected locale.
            BTCallSettings.applyLocale(this);

            // Save status.
            License.saveKnownStatus(this, demoMode);

            /* Fire up activity */
            setContentView(R.layout.main);
            
            // Load license.
            License.loadLicense(this, "BTCall");
            
            // Check license.
            License.checkLicense(this);

            // Show the buy dialog.
            DialogHelper.showBuyDialog(this);

            // Check restrictions.
            if (isTrialExpired(this)) {
            	// An expired trial only changes the title. The service is not started here, and
            	// BTCallService and BTCallServiceReceiver repeat the same check themselves.
            	setTitle(R.string.main_status_demo_expired);                
            } else {
	            // Start service.
	            if (!BTCallSettings.isServiceDisabled(this))
	                startService(new Intent(this, BTCallService.class));
            }
            
            // Refresh status
            refreshStatus();
        }
    }
    
    /*
     **********************************************************************
     * Controller - handling events from buttons and menu items
     **********************************************************************
     */
    
    /*
     * onCreateOptionsMenu is called when the menu is to be show, and will
     * perform the inflation of the menu, like instantiation of a menu.
     * 
     * @see
     * android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the wizard runs, an empty menu is shown and optionsMenu is not stored, so
        // onActivityResult then has no menu to rebuild.
        super.onCreateOptionsMenu(menu);
        
        // No menu while the wizard is shown.
        if (Wizard.isIncomplete(this))
            return true;
        
        // Remember menu.
        optionsMenu = menu;
        
        // Create menu from xml file.
        MenuInflater inflater = getMenuInflater();
        // Three menu resources are merged into one menu. onActivityResult inflates the same three
        // in the same order, so a change here belongs there too.
        inflater.inflate(R.menu.menu_register, menu);
        inflater.inflate(R.menu.menu, menu);
        inflater.inflate(R.menu.help_menu, menu);
        
        return true;
    }
    
    /*
     * onOptionsItemSelected is called when a menu-item is selected.
     * 
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Holds the mode getter found by reflection below. It stays null when neither method name
        // exists, and then no Mode line is written.
        Method method = null;
        String status;
        
        // Initiate dialog.
        AlertDialog.Builder confirmationAlertBuilder;
        AlertDialog confirmationAlert;
        
        switch (item.getItemId()) {

            case R.id.menu_status:
            	// Comes from the same shared controller that refreshStatus and the receiver use.
            	BluetoothAdapterBase adapter = BTCallServiceReceiver.getController(this);
            	
                // Initialize alert and style it.
                confirmationAlertBuilder = new AlertDialog.Builder(this);
                confirmationAlertBuilder.setTitle(R.string.status_title);
                confirmationAlertBuilder.setPositiveButton("Ok", null); // Standard string


                // The message starts with the status_current text, and detail lines are appended
                // to it; the unknown and disabled branches replace it with a single string.
                status = getString(R.string.status_current);
                
                if (adapter == null) {
                	confirmationAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                	status = getString(R.string.status_unknown);
                } else {
                	if (!BluetoothAdapterBase.isEnabled()) {
                    	confirmationAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    	status = getString(R.string.status_disabled);
                	} else {                
	                    confirmationAlertBuilder.setIcon(android.R.drawable.ic_menu_view);
	
	                    // Obtain details.
						status += "Name: " + BluetoothAdapterBase.getName() + "\n";
	                    status += "Version: " + adapter.getStatus() + "\n";
	                    status += "Revision: " + adapter.getVersion() + "\n";
	                    // Looks up getMode, falling back to getScanMode, on the BluetoothDevice
	                    // class and calls it on BluetoothAdapterBase.adapter. Any exception from
	                    // the lookup, the call or the Integer cast adds "Mode: N/A" instead.
	                    try {
	                        Class<?> c = Class.forName("android.bluetooth.BluetoothDevice");
	                        try {
	                            method = c.getMethod("getMode");
	                        } catch (NoSuchMethodException e) {
	                            try {
	                                method = c.getMethod("getScanMode");
	                            } catch (NoSuchMethodException ee) {
	                            }
	                        }
	                        if (method != null)
	                            status += "Mode: " + (Integer) method.invoke(BluetoothAdapterBase.adapter) + "\n";
	                    } catch (Exception e) {
	                        status += "Mode: N/A\n";
	                    }
	                    status += "Address: " + BluetoothAdapterBase.getAddress() + "\n";
	
	                    // The Company line is written only when the adapter reports a non-null
	                    // label.
	                    if (adapter.getLabel() != null)
	                        status += "Company: " + adapter.getLabel() + "\n";
	                    status += "Enabled: " + BluetoothAdapterBase.isEnabled() + "\n";
	                    status += "Discovering: " + adapter.isDiscovering() + "\n";
	                    // Writes one entry per remote device name, numbered from 0. With names A
	                    // and B, the message gets "Remote device#0:" followed by indented A, then
	                    // "Remote device#1:" followed by indented B.
	                    for (int i = 0; i < adapter.getDeviceNames().length; i++)
	                        status += "Remote device#" + i + ":\n    " + adapter.getDeviceNames()[i] + "\n";
	                	}
                }
                confirmationAlertBuilder.setMessage(status);

                // Show alert dialog.
                confirmationAlert = confirmationAlertBuilder.create();
                confirmationAlert.show();
                break;
                
            case R.id.menu_settings:
                Intent intent = new Intent(this, BTCallSettings.class);
                // Request code 4660 is matched in onActivityResult to refresh the status and
                // rebuild the menu.
                startActivityForResult(intent, 4660);
                break;

            case R.id.menu_about:
                DialogHelper.showAbout(this);
                break;

            case R.id.menu_register:
                DialogHelper.showMarketChooser(this);
                break;

            case R.id.help_menu:
                DialogHelper.showHelp(this, Help.class);
                break;
                
        }
        return false;
    }
    
    /*
     * onActivityResult is called when you get status back from another activity
     * perform specific operations.
     * 
     * @see
     * android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        	// Any result with code 4661 is passed to Wizard.advance, whatever its result code.
        	case 4661: /* Wizard */
            	Wizard.advance();
            	break;
            	
    		case 4660: /* Settings */
                // Only RESULT_OK refreshes; any other settings result leaves the screen and menu
                // as they are.
                if (resultCode == RESULT_OK) {
                    refreshStatus();
                    // optionsMenu is null until a menu has been created outside the wizard. The
                    // menu is cleared first because inflating adds items, so without it every
                    // entry would appear twice.
                    if (optionsMenu != null) {
                    	optionsMenu.clear();
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.menu_register, optionsMenu);
                        inflater.inflate(R.menu.menu, optionsMenu);
                        inflater.inflate(R.menu.help_menu, optionsMenu);
                    }
                }
                break;
        }
    }
    
    /*
     * onDestroy is called when close the application, perform cleanup
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops license checking when the activity is destroyed.
        LicenseChecker.stopChecking();
    }

    /*
     **********************************************************************
     * Helpers - helper methods for primarily view code
     **********************************************************************
     */
    static boolean isTrialExpired(Context context) {
        // Package-private and static, so BTCallService and BTCallServiceReceiver use the same
        // test. The trial lasts 1000*60*60*24*7 = 604,800,000 ms, seven days, from the stored
        // install time. With install time t, the result is false up to t + 604,800,000 and true
        // one millisecond later. The product stays within int range.
        Calendar now = Calendar.getInstance();

        // Get installation time.
        long installTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("settings_time_0000", 0);
        
        // If settings are deleted the timestamp is not maintained, so we use the date from now.
        if(installTime == 0) {
            // The first call with no stored value (0) writes the current time and commits it at
            // once, so the seven days count from that call.
            installTime = Calendar.getInstance().getTime().getTime();
            SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            preferenceEditor.putLong("settings_time_0000", installTime);
            preferenceEditor.commit();        	
        }
        
        // Calculate expiration time.
        long expirationTime = installTime + 1000 * 60 * 60 * 24 * 7;
        
        // Return true for expired if now outside acceptable time limit.
        return now.getTime().getTime() > expirationTime;
    }
    
    /**
     * Needs the main layout to be set, since both views come from it. It runs only on the
     * non-wizard path of onCreate and after a settings result.
     */
    private void refreshStatus() {
        // Retrieve state.
        TextView statusView = (TextView) findViewById(R.id.main_status);
        TextView onoffView = (TextView) findViewById(R.id.main_current_status);

        statusView.setText(R.string.main_status);

        int id;
        // No controller means unknown, a controller with Bluetooth off means disabled, and
        // otherwise enabled; the status dialog makes the same three-way choice.
        if (BTCallServiceReceiver.getController(this) == null) {
            id = R.string.main_status_unknown;
        } else {
            if (!BluetoothAdapterBase.isEnabled())
                id = R.string.main_status_disabled;
            else {
                id = R.string.main_status_enabled;
            }
        }
        onoffView.setText(id);
    }
    
    /*
     **********************************************************************
     * Interface event handlers
     **********************************************************************
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
    	// Installs the crash reporter each time the activity starts; onStop ends the reporter
    	// session to pair with it.
    	super.onStart();
        // Initiate common library.
        Application.initCommonLibrary(this);    
    }
    
    @Override
    protected void onStop() {
    	super.onStop();        
        CrashReporter.endFlurrySession(this); 
    }
}
