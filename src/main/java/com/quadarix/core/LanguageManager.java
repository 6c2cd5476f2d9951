/*
 * Keeps the active language in a lazily created singleton and defers any change until content sync
 * is idle and a solution is known. Every request goes through changeLanguage. While not ready, it
 * stores the code in pendingLanguage and registers a single ready listener, whose onSyncComplete
 * replays it. Once ready, the lowercased code is checked against the solution's languages,
 * pre-change listeners run, the current language is set and pending is cleared, then post-change
 * listeners run. setSolution supplies the solution and resolves a queued request, falling back to
 * the solution default and then "en".
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class LanguageManager {
    public static final int UNSET = 0;
    /**
     * Dropped by reset, so the next getInstance builds a fresh instance that reads the device
     * locale again.
     */
    private static LanguageManager instance;
    /**
     * The listener lists are static, so they outlive the instance and are emptied only by reset.
     */
    private static final List<PostChangeListener> postChangeListeners = new ArrayList<>();
    private static final List<PreChangeListener> preChangeListeners = new ArrayList<>();
    private String currentLanguage = null;
    private MPSolution solution = null;
    /**
     * Language requested before the manager was ready; getCurrentLanguage also reports it while no
     * current language is set.
     */
    private String pendingLanguage = null;
    /**
     * True while a ready listener is registered, so repeated queued changes register only one; the
     * latest pendingLanguage is applied when it fires.
     */
    private boolean languageChangePending = false;

    static void reset() {
        instance = null;
        postChangeListeners.clear();
        preChangeListeners.clear();
    }

    /**
     * pendingLanguage is still null here, so the device locale is always taken and stored as
     * pending; with no solution yet, setLanguage queues it.
     */
    private LanguageManager() {
        String language;
        if (hasStoredLanguage()) {
            language = getStoredLanguage();
        } else {
            String language2 = Locale.getDefault().getLanguage();
            this.pendingLanguage = language2;
            language = language2;
        }
        if (language == null) {
            this.pendingLanguage = "en";
            language = "en";
        }
        setLanguage(language);
    }

    static LanguageManager getInstance() {
        LanguageManager mPLanguageManager = instance;
        if (mPLanguageManager == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    private boolean hasStoredLanguage() {
        return this.pendingLanguage != null;
    }

    /**
     * Returns null both when no solution is set and when the solution has no list; otherwise a
     * read-only view of the solution's list.
     */
    List<String> getAvailableLanguages() {
        if (this.solution == null) {
            MPDebugLog.LogW("c2", "Solution has not been set on the MPLanguageManager - No available languages");
            return null;
        }
        List<String> retList = null;
        if (this.solution.getAvailableLanguages() != null) {
            retList = Collections.unmodifiableList(this.solution.getAvailableLanguages());
        }
        return retList;
    }

    /**
     * Falls back to the queued language, then to "en", so callers get a value even before a
     * solution arrives.
     */
    String getCurrentLanguage() {
        String str = this.currentLanguage;
        if (str == null) {
            if (this.pendingLanguage != null) {
                str = getStoredLanguage();
            } else {
                return "en";
            }
        }
        return str;
    }

    String getDefaultLanguage() {
        if (this.solution == null) {
            MPDebugLog.LogW("c2", "Solution has not been set on the MPLanguageManager - No default language");
            return null;
        }
        String language = this.solution.getDefaultLanguage();
        return language;
    }

    /**
     * A listener that is already registered is not added again, so it is notified once per change.
     */
    void addChangeListener(PostChangeListener listener) {
        if (!postChangeListeners.contains(listener)) {
            postChangeListeners.add(listener);
        }
    }

    void addPreChangeListener(PreChangeListener listener) {
        if (!preChangeListeners.contains(listener)) {
            preChangeListeners.add(listener);
        }
    }

    String getStoredLanguage() {
        return this.pendingLanguage;
    }

    /**
     * Codes shorter than two characters, or absent from the solution's list, are rejected with a
     * warning; matching ignores case, so "DA" matches "da". With no solution or list it returns
     * false without logging.
     */
    private boolean isLanguageAvailable(String language) {
        String tag;
        if (language.length() < 2) {
            tag = "Language format not valid";
        } else {
            MPSolution mPSolution = this.solution;
            if (mPSolution != null && mPSolution.getAvailableLanguages() != null) {
                for (String lang : this.solution.getAvailableLanguages()) {
                    if (language.equalsIgnoreCase(lang)) {
                        return true;
                    }
                }
                tag = "Language not available for solution";
            } else {
                return false;
            }
        }
        MPDebugLog.LogW("c2", tag);
        return false;
    }

    /**
     * Uses the queued language if the solution offers it, else the solution's default, else "en".
     * Example: pending "de", list ["en","da"], default "da" gives "da".
     */
    void applyPendingLanguage() {
        if (this.pendingLanguage == null) {
            return;
        }
        String lang = "en";
        MPSolution mPSolution = this.solution;
        if (mPSolution == null ? false : isLanguageAvailable(this.pendingLanguage)) {
            lang = this.pendingLanguage;
        } else if (this.solution != null && this.solution.getDefaultLanguage() != null) {
            lang = this.solution.getDefaultLanguage();
        }
        changeLanguage(this.currentLanguage, lang);
    }

    /**
     * A default is applied directly only when nothing is current or queued; otherwise a queued
     * request is resolved, and when a current language exists nothing changes.
     */
    void setSolution(MPSolution sol) {
        this.solution = sol;
        String defaultLanguage = sol.getDefaultLanguage();
        if (defaultLanguage != null && this.currentLanguage == null && this.pendingLanguage == null) {
            changeLanguage(null, defaultLanguage);
        } else if (this.currentLanguage == null && this.pendingLanguage != null) {
            applyPendingLanguage();
        }
    }

    /**
     * The queuing path sets the flag before registering, so a successful sync clears it and
     * applies the language still queued in pendingLanguage. On error the flag stays set.
     */
    private void onSyncComplete(final String language, MIError error) {
        if (error == null) {
            boolean wasPending = this.languageChangePending;
            this.languageChangePending = false;
            // Applies the latest queued language, since later requests overwrite pendingLanguage
            // after the listener was registered.
            if (wasPending && this.pendingLanguage != null) {
                changeLanguage(this.currentLanguage, this.pendingLanguage);
            }
        }
    }

    boolean setLanguage(final String language) {
        return changeLanguage(this.currentLanguage, language);
    }

    private boolean changeLanguage(String currentLanguage, final String language) {
        // Requesting the current language again, in any case, returns true without notifying
        // listeners.
        if (currentLanguage != null && currentLanguage.equalsIgnoreCase(language)) {
            return true;
        }
        MPDebugLog.LogI("c2", "Is Synchronizing : " + QuadaRix.isSynchronizingContent() + " Has solution: " + (this.solution != null));
        // Not ready while content is synchronizing or before setSolution; the request is then
        // queued and false is returned.
        boolean isReady = !QuadaRix.isSynchronizingContent() && this.solution != null;
        if (!isReady) {
            this.pendingLanguage = language;
            MPDebugLog.LogI("c2", "Queing a language change: " + language);
            if (!this.languageChangePending) {
                this.languageChangePending = true;
                QuadaRix.addOnQuadaRixReadyListener(error -> onSyncComplete(language, error));
            }
            return false;
        }
        String prevLang = currentLanguage;
        // On the first real change the queued language is reported as the previous one. Example:
        // pending "de" and request "en" give listeners ("de", "en").
        if (this.pendingLanguage != null && currentLanguage == null) {
            prevLang = this.pendingLanguage;
            this.pendingLanguage = language;
        }
        // Stored lowercased with the root locale so the result does not depend on the device
        // locale.
        String language2 = language.toLowerCase(Locale.ROOT);
        if (isLanguageAvailable(language2)) {
            // Pre-change listeners get (old, new) before state updates, post-change listeners get
            // (new, old) after, and null entries are skipped.
            for (PreChangeListener l : preChangeListeners) {
                if (l != null) {
                    l.onPreChange(prevLang, language2);
                }
            }
            this.currentLanguage = language2;
            this.pendingLanguage = null;
            for (PostChangeListener l2 : postChangeListeners) {
                if (l2 != null) {
                    l2.onPostChange(language2, prevLang);
                }
            }
            return true;
        }
        // On rejection the current language stays and any pending value set above remains queued.
        MPDebugLog.LogW("c2", "Language wasn't changed due to invalid language");
        return false;
    }
}
