/*
 * Shows the terms and age prompt from a layout and views that it finds by resource name, then
 * hides or shows the terms links and the age field according to the flags in SharedData. The look
 * comes from a TermsUIConfig, taken from the intent extra or from a default provider. On Accept,
 * the entered age is checked against the required age. If it passes, or if under-age users may
 * pass, the age is sent to TermsActivityObservable and the activity finishes. If not, a timed
 * lockdown starts and a dialog that can't be cancelled is shown. The lockdown expiry, the dialog
 * flag and the UI config survive recreation through the saved-state bundle. While the activity is
 * registered with TermsObservable, a finished download reloads the stored config and updates the
 * views.
 */
package com.velteno.libterms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity displaying the terms and conditions prompt to the end user.
 *
 * Will notify the {@link TermsActivityObservable} upon close if user accepted terms.
 */
public final class TermsActivity extends Activity implements Observer {

    /**
     * Every view and string is looked up by name with the "velteno_" prefix in the resource
     * package from SharedData, so the layout must define those ids.
     */
    private final String tag = "TermsActivity";
    /**
     * Created lazily by getSharedData(). Always read it through that method, because the field is
     * null until the first call.
     */
    private SharedData sharedData;
    /**
     * Set when the criteria-not-met dialog is shown. onResume dismisses that dialog once the
     * lockdown has expired.
     */
    private boolean lockdownDialogDisplayed = false;
    /**
     * Wall-clock end of the lockdown. It stays null until the first failed age check.
     */
    private Date lockdownExpiry;
    private TermsUIConfig uiConfig;

    /**
     * These are compile-time constants, so they work as case labels in onCreateDialog. They must
     * stay distinct, because showDialog and dismissDialog pass them back there.
     */
    private final int criteriaNotMetDialogId = 1;
    private final int declineErrorDialogId = 2;
    private final int declineErrorNoTermsDialogId = 3;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An unset or zero expiry is not saved, so restoreState finds no key and leaves
        // lockdownExpiry untouched.
        if ((lockdownExpiry != null) && (lockdownExpiry.getTime() != 0)) {
            outState.putLong("lockdownExpiryTime", lockdownExpiry.getTime());
        }
        outState.putBoolean("lockdownDialogWasDisplayed", lockdownDialogDisplayed);
        if (uiConfig != null) {
            // Saved as an Integer list because a Bundle can't hold the object itself. restoreState
            // rebuilds it with TermsUIConfig.uiConfigFromList.
            outState.putIntegerArrayList("termsUIConfig", uiConfig.uiConfigAsArrayList());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate also calls restoreState with the same bundle, so on recreation the same values
        // are written twice.
        restoreState(savedInstanceState);
    }

    /**
     * A null bundle, as on a first launch, changes nothing. A missing key leaves its field as it
     * is, except the dialog flag, which becomes false when absent.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            lockdownDialogDisplayed = bundle.getBoolean("lockdownDialogWasDisplayed");
            if (bundle.containsKey("lockdownExpiryTime")) {
                lockdownExpiry = new Date(bundle.getLong("lockdownExpiryTime"));
            }
            if (bundle.containsKey("termsUIConfig")) {
                uiConfig = TermsUIConfig.uiConfigFromList(bundle.getIntegerArrayList("termsUIConfig"));
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the window opens, even though the layout has an age
        // text field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                );
        // This goes through the getPackageName override, so the layout and every "velteno_" lookup
        // use the resource package from SharedData.
        String packageName = getPackageName();
        int resourceId = getBaseContext().getResources().getIdentifier("terms", "layout", packageName);
        // getIdentifier returns 0 when no resource matches, so creation stops here with the
        // package name in the message.
        if (resourceId == 0) {
            throw new IllegalStateException("Failed to obtain terms layout resource (package "+packageName+")");
        }
        setContentView(resourceId);
        // The extra is optional. Without it, uiConfig stays null unless a config is restored
        // later.
        ArrayList<Integer> uiConfigData = getIntent().getIntegerArrayListExtra("uiConfig");
        if (uiConfigData != null) {
            uiConfig = TermsUIConfig.uiConfigFromList(uiConfigData);
        }

        bindButtonListeners();
        // The layout has no entered age yet, so with the age gate on this starts the Accept button
        // disabled.
        updateAcceptButtonState();

        // The default provider may also return null, so the next check is still needed before
        // applying.
        if (uiConfig == null) {
            uiConfig = TermsUIConfigProvider.defaultUIConfig(this, packageName);
        }
        if (uiConfig != null) {
            applyUIConfig(uiConfig);
        }
        // Throws if the shared data lacks either flag or has both false, which ends creation of
        // the activity.
        applyDialogMode(getSharedData());
        // Paired with deleteObserver in onStop.
        TermsObservable.getInstance().addObserver(this);
        // Runs last, so saved lockdown values and the dialog flag override the fresh defaults.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TermsObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the lockdown time has passed, the blocking dialog is dismissed so the user can
        // enter an age again.
        if (!isLockdownActive()) {
            if (lockdownDialogDisplayed) {
                dismissDialog(criteriaNotMetDialogId);
            }
        }
        // Re-checked because the shared data or the field may have changed while the activity was
        // paused.
        updateAcceptButtonState();
    }

    @Override
    public String getPackageName() {
        // Overriding this changes every getPackageName call on this activity, including the
        // resource lookups here.
        return getSharedData().getResourcePackageNameOrDefault();
    }

    /**
     * Adds the prefix before looking up an id, so "acceptButton" becomes "velteno_acceptButton".
     * It returns null when no such id exists in the resource package.
     */
    private View findVeltenoView(String idWithoutPrefix) {
        int resId = getBaseContext().getResources().getIdentifier("velteno_" + idWithoutPrefix, "id", getPackageName());
        if (resId != 0) {
            return findViewById(resId);
        } else {
            return null;
        }
    }

    /**
     * The same prefix lookup as findVeltenoView, for string resources. It returns null when the
     * string is missing.
     */
    private String getVeltenoString(String idWithoutPrefix) {
        int resId = getBaseContext().getResources().getIdentifier("velteno_" + idWithoutPrefix, "string", getPackageName());
        if (resId != 0) {
            return getString(resId);
        } else {
            return null;
        }
    }

    /**
     * Each button hands off to one handler. The age field's watcher re-checks the Accept button
     * after every edit.
     */
    private void bindButtonListeners() {
        Button acceptButton = (Button) findVeltenoView("acceptButton");
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAccept();
            }
        });

        Button declineButton = (Button) findVeltenoView("declineButton");
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDecline();
            }
        });

        Button termsButton = (Button) findVeltenoView("termsButton");
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTermsOfService();
            }
        });

        Button privacyButton = (Button) findVeltenoView("privacyButton");
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });

        Button eulaButton = (Button) findVeltenoView("eulaButton");
        eulaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEula();
            }
        });

        EditText ageEditText = (EditText) findVeltenoView("ageEditText");
        ageEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAcceptButtonState();
            }
        });
    }

    private void updateAcceptButtonState() {
        Button acceptButton= (Button) findVeltenoView("acceptButton");
        // Enabled when the text parses as an integer or when no age gate applies. For example,
        // with the gate on, an empty field gives null, so the button is disabled and drawn at
        // alpha 100 of 255.
        if ((getEnteredAge() != null) || (!getSharedData().getAgeGateRequired())) {
            acceptButton.setEnabled(true);
            acceptButton.getBackground().setAlpha(255);
        } else {
            acceptButton.setEnabled(false);
            acceptButton.getBackground().setAlpha(100);
        }
    }

    /**
     * Checks that the config and both flags are present before any unboxing, and rejects the case
     * with neither terms nor age gate.
     */
    private void applyDialogMode(SharedData config) {

        if (config == null) {
            throw new IllegalArgumentException("No shared data");
        }
        if (config.getTermAcceptanceRequired() == null) {
            throw new IllegalArgumentException("No terms flag");
        }
        if (config.getAgeGateRequired() == null) {
            throw new IllegalArgumentException("No age flag");
        }
        if (!config.getTermAcceptanceRequired() && !config.getAgeGateRequired()) {
            throw new IllegalStateException("Can't show a dialog with neither the terms nor the age gate required. The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback.");
        }

        Button termsButton = (Button) findVeltenoView("termsButton");
        Button eulaButton = (Button) findVeltenoView("eulaButton");
        Button privacyButton = (Button) findVeltenoView("privacyButton");
        TextView acceptTermsTextView = (TextView) findVeltenoView("iAcceptLabel");
        TextView ageTextView = (TextView) findVeltenoView("ageLabelTextView");
        EditText ageEditText = (EditText) findVeltenoView("ageEditText");
        Button acceptButton = (Button) findVeltenoView("acceptButton");
        Button declineButton = (Button) findVeltenoView("declineButton");
        if (config.getTermAcceptanceRequired()) {
            termsButton.setVisibility(View.VISIBLE);
            eulaButton.setVisibility(View.VISIBLE);
            privacyButton.setVisibility(View.VISIBLE);
            acceptTermsTextView.setVisibility(View.VISIBLE);
            acceptButton.setText(getVeltenoString("acceptButton"));
            declineButton.setText(getVeltenoString("declineButton"));
        } else {
            termsButton.setVisibility(View.GONE);
            eulaButton.setVisibility(View.GONE);
            privacyButton.setVisibility(View.GONE);
            acceptTermsTextView.setVisibility(View.GONE);
            acceptButton.setText(getVeltenoString("acceptButtonNoTerms"));
            declineButton.setText(getVeltenoString("declineButtonNoTerms"));
        }
        // The age label and field follow only the age-gate flag, independent of the terms flag.
        if (config.getAgeGateRequired()) {
            ageTextView.setVisibility(View.VISIBLE);
            ageEditText.setVisibility(View.VISIBLE);
        } else {
            ageTextView.setVisibility(View.GONE);
            ageEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Every attribute treats 0 as "not set" and keeps the layout's own value. So a colour value of
     * 0 can't be applied through this config.
     */
    private void applyUIConfig(TermsUIConfig uiConfig) {
        Button termsButton = (Button) findVeltenoView("termsButton");
        Button eulaButton = (Button) findVeltenoView("eulaButton");
        Button privacyButton = (Button) findVeltenoView("privacyButton");
        Button acceptButton = (Button) findVeltenoView("acceptButton");
        Button declineButton = (Button) findVeltenoView("declineButton");
        TextView introTextView = (TextView) findVeltenoView("introTextView");
        TextView introTitleLabel = (TextView) findVeltenoView("introTitleView");
        TextView ageLabelTextView = (TextView) findVeltenoView("ageLabelTextView");
        TextView acceptTermsTextView = (TextView) findVeltenoView("iAcceptLabel");
        ViewGroup mainLayout = (ViewGroup) findVeltenoView("mainLayout");
        EditText ageEditText = (EditText) findVeltenoView("ageEditText");

        if (uiConfig.linkButtonBackgroundImage != 0) {
            termsButton.setBackgroundResource(uiConfig.linkButtonBackgroundImage);
            eulaButton.setBackgroundResource(uiConfig.linkButtonBackgroundImage);
            privacyButton.setBackgroundResource(uiConfig.linkButtonBackgroundImage);
        }
        if (uiConfig.acceptButtonBackgroundImage != 0) {
            acceptButton.setBackgroundResource(uiConfig.acceptButtonBackgroundImage);
        }
        if (uiConfig.declineButtonBackgroundImage != 0) {
            declineButton.setBackgroundResource(uiConfig.declineButtonBackgroundImage);
        }
        if (uiConfig.ageEditTextBackgroundImage != 0) {
            ageEditText.setBackgroundResource(uiConfig.ageEditTextBackgroundImage);
        }
        if (uiConfig.ageEditTextColor != 0) {
            ageEditText.setTextColor(uiConfig.ageEditTextColor);
        }
        if (uiConfig.labelColor != 0) {
            ageLabelTextView.setTextColor(uiConfig.labelColor);
            acceptTermsTextView.setTextColor(uiConfig.labelColor);
        }
        if (uiConfig.linkButtonTextColor != 0) {
            termsButton.setTextColor(uiConfig.linkButtonTextColor);
            eulaButton.setTextColor(uiConfig.linkButtonTextColor);
            privacyButton.setTextColor(uiConfig.linkButtonTextColor);
        }
        if (uiConfig.acceptButtonTextColor != 0) {
            acceptButton.setTextColor(uiConfig.acceptButtonTextColor);
        }
        if (uiConfig.declineButtonTextColor != 0) {
            declineButton.setTextColor(uiConfig.declineButtonTextColor);
        }
        if (uiConfig.introTitleColor != 0) {
            introTitleLabel.setTextColor(uiConfig.introTitleColor);
        }
        if (uiConfig.introTextColor != 0) {
            introTextView.setTextColor(uiConfig.introTextColor);
        }
        if (uiConfig.activityBackgroundImage != 0) {
            mainLayout.setBackgroundResource(uiConfig.activityBackgroundImage);
        }
    }

    /**
     * Returns null for empty text, non-digits, or a number too large for an int, such as
     * "99999999999". A signed value such as "-5" parses and is returned.
     */
    private Integer getEnteredAge() {
        EditText ageEditText = (EditText) findVeltenoView("ageEditText");
        Integer age = null;
        try {
            age = Integer.parseInt(ageEditText.getText().toString());
        } catch (NumberFormatException ex) {
            // not a number: no age entered
        }
        return age;
    }

    /**
     * The wait time comes from the last terms config in seconds, with 600 seconds used when it is
     * missing. For example, 300 sets the expiry to now plus 300000 ms.
     */
    private void startLockdown() {
        Integer lockdownSecs;
        if ((getSharedData().getLastTermsConfig() != null) && (getSharedData().getLastTermsConfig().getAgeFailureWaitTime() != null)) {
            lockdownSecs = getSharedData().getLastTermsConfig().getAgeFailureWaitTime();
        } else {
            lockdownSecs = 600;
        }
        lockdownExpiry = new Date();
        lockdownExpiry.setTime(lockdownExpiry.getTime() + (lockdownSecs * 1000));
    }

    /**
     * Active only while the expiry is strictly later than the current time. A null expiry means no
     * lockdown.
     */
    private boolean isLockdownActive() {
        Date then = new Date();
        return (lockdownExpiry != null) && (lockdownExpiry.getTime() > then.getTime());
    }

    private void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The age reported on acceptance is 0 when no number was entered, as in the under-age pass
     * path. isAgeRequirementMet re-reads the field itself.
     */
    private void handleAccept() {
        Integer age = getEnteredAge();
        if (age == null) {
            age = 0;
        }

        // Both pass paths report the age and the accept event to TermsActivityObservable, then
        // finish.
        if (isAgeRequirementMet()) { // The age of acceptance meets the requirements.
            TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
            TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
            finish();
        } else if (getSharedData().getCanPassUnderAge()) { // The age of acceptance does not meet the requirements, but the user can pass anyway.
            TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
            TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
            finish();
        } else { // The age of acceptance does not meet requirements and the user needs to wait.
            // Fail path: set the expiry and the flag first, so a save or a later onResume can see
            // them. Then hide the keyboard and block the screen with the dialog.
            startLockdown();
            lockdownDialogDisplayed = true;
            EditText ageEditText = (EditText) findVeltenoView("ageEditText");
            hideKeyboard(ageEditText.getWindowToken());
            this.showDialog(criteriaNotMetDialogId);
        }
    }

    /**
     * Declining never finishes the activity. It only shows an error dialog, whose text depends on
     * whether terms acceptance is required.
     */
    private void handleDecline() {
        if (!getSharedData().getTermAcceptanceRequired()) {
            this.showDialog(declineErrorNoTermsDialogId);
        } else {
            this.showDialog(declineErrorDialogId);
        }
    }

    /**
     * Each document opener builds its intent from the last stored terms config and the resource
     * package, then starts it from the base context.
     */
    private void openTermsOfService() {
        TermsConfig config = getSharedData().getLastTermsConfig();
        Intent intent = new TermsTextIntentProvider(config, getBaseContext(), getSharedData().getResourcePackageNameOrDefault()).intentForTermsOfService();
        getBaseContext().startActivity(intent);
    }

    private void openPrivacyPolicy() {
        TermsConfig config = getSharedData().getLastTermsConfig();
        Intent intent = new TermsTextIntentProvider(config, getBaseContext(), getSharedData().getResourcePackageNameOrDefault()).intentForPrivacyPolicy();
        getBaseContext().startActivity(intent);
    }

    private void openEula() {
        TermsConfig config = getSharedData().getLastTermsConfig();
        Intent intent = new TermsTextIntentProvider(config, getBaseContext(), getSharedData().getResourcePackageNameOrDefault()).intentForEndUserLicenseAgreement();
        getBaseContext().startActivity(intent);
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the prompt can't be
     * dismissed this way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // The one-argument form: Android's two-argument form calls it, and Robolectric calls only it
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any id other than the three constants returns null.
        switch (id) {
            case criteriaNotMetDialogId:
                // This dialog can't be cancelled. Its key listener consumes Menu and Search. Back
                // launches the home screen and returns false, and because the dialog is not
                // cancelable, Back does not close it.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getVeltenoString("criteriaNotMetDescription"))
                        .setCancelable(false)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) ||
                                        (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                                    return true;
                                }
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                return false;
                            }
                        })
                        .create();
                break;
            case declineErrorDialogId:
                // A null listener on the positive button just closes the dialog and leaves the
                // prompt showing.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getVeltenoString("declineErrorDescription"))
                        .setPositiveButton(getVeltenoString("declineErrorButton"), null)
                        .create();
                break;
            case declineErrorNoTermsDialogId:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getVeltenoString("declineErrorDescriptionNoTerms"))
                        .setPositiveButton(getVeltenoString("declineErrorButton"), null)
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    public void update(Observable observable, Object o) {
        TermsObservable tos = (TermsObservable) observable;
        // Only TERMS_DOWNLOAD_FINISHED is handled. Any other event is ignored.
        switch((TermsObservable.Events) o) {
            case TERMS_DOWNLOAD_FINISHED:
                if (tos.downloadWasSuccessful()) {
                    // refresh the dialog
                    getSharedData().loadStoredConfig();
                    // The dialog mode is reapplied only when at least one flag is true, because
                    // applyDialogMode throws when both are false. Boolean.TRUE.equals also treats
                    // a null flag as false.
                    if (Boolean.TRUE.equals(getSharedData().getTermAcceptanceRequired())
                            || Boolean.TRUE.equals(getSharedData().getAgeGateRequired())) {
                        applyDialogMode(getSharedData());
                        updateAcceptButtonState();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always true when the age gate is off. Otherwise the required age comes from the last terms
     * config, and a missing value or -1 becomes 13. For example, if 18 is required, an entry of 17
     * fails and an entry of 18 passes. An empty field always fails.
     */
    private boolean isAgeRequirementMet() {
        boolean requirementMet = true;
        if (getSharedData().getAgeGateRequired()) {
            int ageRequired;
            if ((getSharedData().getLastTermsConfig() != null) && (getSharedData().getLastTermsConfig().getAgeRequired() != null)) {
                ageRequired = getSharedData().getLastTermsConfig().getAgeRequired();
            } else {
                ageRequired = -1;
            }
            if (ageRequired == -1) {
                ageRequired = 13;
            }
            Integer ageOnAcceptance = getEnteredAge();
            if (ageOnAcceptance != null) {
                requirementMet = (ageOnAcceptance >= ageRequired);
            } else {
                requirementMet = false;
            }
        }
        return requirementMet;
    }

    /**
     * The first call builds SharedData from the application context and loads its stored config
     * once. Later reloads happen only in update.
     */
    private SharedData getSharedData() {
        if (sharedData == null) {
            sharedData = new SharedData(getApplicationContext());
            sharedData.loadStoredConfig();
        }
        return sharedData;
    }

}
