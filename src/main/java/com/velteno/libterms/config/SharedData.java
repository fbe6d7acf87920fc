/*
 * Keeps one StoredTermsConfig per instance in memory and persists it to an app-private file with
 * Java serialization. loadStoredConfig or setToDefaults must run before any getter or setter,
 * because they dereference storedConfig, which starts as null. Setters change only the in-memory
 * copy, and nothing reaches disk until saveStoredConfig. File reads and writes are static
 * synchronized, so loads and saves from all instances are serialized on the SharedData class lock.
 * In test mode each instance gets its own randomly named file, so it starts from an empty store.
 */
package com.velteno.libterms.config;

import android.content.Context;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Random;

public class SharedData {

    private Context context;

    /**
     * For the tests, we need a way to use the file that "doesn't have any test data stored in it"
     */
    private boolean useTestFile;
    /**
     * Set lazily on the first getFileName call in test mode and never changed afterwards.
     */
    private String cachedTestFileName;

    /**
     * Null until loadStoredConfig or setToDefaults runs; saveStoredConfig is the only member that
     * checks for null before using it.
     */
    private StoredTermsConfig storedConfig;

    public SharedData(Context context) {
        this(context, false);
    }

    /**
     * A null context is rejected here because file access and getResourcePackageNameOrDefault both
     * depend on it.
     */
    public SharedData(Context context, boolean useTestFile) {
        if (context == null) {
            throw new IllegalArgumentException("No context supplied");
        }
        this.context = context;
        this.useTestFile = useTestFile;
    }

    private String getFileName() {
        if (useTestFile) {
            // A random suffix gives each test instance its own file
            if (this.cachedTestFileName == null) {
                // Random.nextInt can be negative, giving names like "Velteno-SharedData--12345";
                // the name is cached so one instance always reads and writes the same file.
                this.cachedTestFileName = "Velteno-SharedData-" + new Random().nextInt();
            }
            return this.cachedTestFileName;
        }
        else {
            return "Velteno-SharedData";
        }
    }

    /**
     * Returns null for a missing file, an I/O or deserialization error, or a class that can't be
     * resolved, and callers treat null as nothing stored. Errors are printed, never thrown.
     */
    private static synchronized StoredTermsConfig loadFromFile(Context context, String fileName) {

        ObjectInputStream inputStream = null;
        try {
            FileInputStream fileInputStream = context.getApplicationContext().openFileInput(fileName);
            inputStream = new ObjectInputStream(fileInputStream);
            // If the file holds an object of another type, the cast throws ClassCastException,
            // which none of the catch blocks below handle.
            StoredTermsConfig config = (StoredTermsConfig) inputStream.readObject();
            return config;
        } catch (FileNotFoundException e) {
            // Nothing stored yet
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    // Close errors are ignored because the result has already been decided.
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    private static synchronized void saveToFile(Context context, String fileName, StoredTermsConfig config) {

        ObjectOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file and keeps it private to the app.
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(config);
            //Ensure that anything written to a file is written to the file (rather than to a cache)
            fileOutputStream.getFD().sync();
        } catch (IOException e) {
            // A failed write is only printed, so the caller is not told and the in-memory config
            // is left unchanged.
            e.printStackTrace();

        } finally {
            if (outputStream != null) {
                try {
                    // Closing the ObjectOutputStream also closes the FileOutputStream underneath
                    // it.
                    outputStream.close();
                } catch (IOException e) {

                }
            }
        }

    }

    /**
     * Must be called before the accessors. On a missing or unreadable file it falls back to
     * defaults, but nothing is written back until saveStoredConfig.
     */
    public void loadStoredConfig() {
        StoredTermsConfig loadedConfig = loadFromFile(this.context, getFileName());
        if (loadedConfig != null) {
            storedConfig = loadedConfig;
        } else {
            // Nothing stored, so use defaults
            storedConfig = new StoredTermsConfig();
            setToDefaults();
        }
    }

    /**
     * Writes nothing if neither loadStoredConfig nor setToDefaults has run yet.
     */
    public void saveStoredConfig() {

        if (this.storedConfig != null) {
            saveToFile(this.context, getFileName(), this.storedConfig);
        }
    }

    /**
     * Replaces the whole in-memory config. Version and age become 0, not null, while the fields
     * not set here (last-checked date, termAcceptanceRequired, ageGateRequired, canPassUnderAge,
     * previous compliance level, resource package name) stay null.
     */
    public void setToDefaults() {
        this.storedConfig = new StoredTermsConfig();
        this.storedConfig.setCountryCode(null);
        this.storedConfig.setVersionUserAccepted(0);
        this.storedConfig.setHasAcceptedOnFirstRun(false);
        this.storedConfig.setReacceptIsPending(false);
        this.storedConfig.setAgeOfUserOnAccept(0);
        this.storedConfig.setLastTermsConfig(null);
    }

    //////////////////////////////////////////////////////////////////////
    ///                     Getters and Setters
    /////                           ***                               //

    public String getCountryCode() {
        return storedConfig.getCountryCode();
    }

    public void setCountryCode(String countryCode) {
        this.storedConfig.setCountryCode(countryCode);
    }

    public Integer getVersionUserAccepted() {
        return storedConfig.getVersionUserAccepted();
    }

    public void setVersionUserAccepted(Integer currentVersion) {
        this.storedConfig.setVersionUserAccepted(currentVersion);
    }

    public Boolean getHasAcceptedOnFirstRun() {
        return storedConfig.getHasAcceptedOnFirstRun();
    }

    public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun) {
        this.storedConfig.setHasAcceptedOnFirstRun(hasAcceptedOnFirstRun);
    }

    public Boolean getReacceptIsPending() {
        return storedConfig.getReacceptIsPending();
    }

    public void setReacceptIsPending(Boolean reacceptIsPending) {
        this.storedConfig.setReacceptIsPending(reacceptIsPending);
    }

    public Integer getAgeOfUserOnAccept() {
        return storedConfig.getAgeOfUserOnAccept();
    }

    public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept) {
        this.storedConfig.setAgeOfUserOnAccept(ageOfUserOnAccept);
    }

    public TermsConfig getLastTermsConfig() {
        return storedConfig.getLastTermsConfig();
    }

    public void setLastTermsConfig(TermsConfig lastTermsConfig) {
        this.storedConfig.setLastTermsConfig(lastTermsConfig);
    }

    /**
     * @return Milliseconds since lastChecked date or -1 if lastChecked is null
     */
    public long getMillisSinceLastCheckedDate() {
        // A null date means no check has been stored, and -1 lets callers tell that apart from a
        // real elapsed time. For example, a date at 1,000,000 ms and a current time of 1,600,000
        // ms give 600,000.
        if (this.storedConfig.getDateLastCheckedDate() == null) {
            return -1;
        }

        Date current = new Date();
        long diff = current.getTime() - this.storedConfig.getDateLastCheckedDate().getTime();
        return diff;
    }

    public Date getDateLastCheckedDate() {
        return this.storedConfig.getDateLastCheckedDate();
    }

    public void setDateLastCheckedDate(Date dateLastCheckedDate) {
        this.storedConfig.setDateLastCheckedDate(dateLastCheckedDate);
    }

    public Boolean getTermAcceptanceRequired() {
        return this.storedConfig.getTermAcceptanceRequired();
    }

    public void setTermAcceptanceRequired(Boolean termAcceptanceRequired) {
        this.storedConfig.setTermAcceptanceRequired(termAcceptanceRequired);
    }

    public Boolean getAgeGateRequired() {
        return this.storedConfig.getAgeGateRequired();
    }

    public void setAgeGateRequired(Boolean ageGateRequired) {
        this.storedConfig.setAgeGateRequired(ageGateRequired);
    }

    public Boolean getCanPassUnderAge() {
        return this.storedConfig.getCanPassUnderAge();
    }

    public void setCanPassUnderAge(Boolean canPassUnderAge) {
        this.storedConfig.setCanPassUnderAge(canPassUnderAge);
    }

    public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel() {
        return this.storedConfig.getPreviousTermsComplianceLevel();
    }

    public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel) {
        this.storedConfig.setPreviousTermsComplianceLevel(previousTermsComplianceLevel);
    }

    public String getResourcePackageName() {
        return this.storedConfig.getResourcePackageName();
    }

    public void setResourcePackageName(String packageName) {
        this.storedConfig.setResourcePackageName(packageName);
    }

    /**
     * @return the stored resource package name, or the package name of the context if none was set
     */
    public String getResourcePackageNameOrDefault() {
        // A stored name takes priority; when it is null, the name falls back to the context's own
        // package.
        if (this.storedConfig.getResourcePackageName() != null) {
            return this.storedConfig.getResourcePackageName();
        }
        else {
            return context.getPackageName();
        }
    }
}
