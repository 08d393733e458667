package com.briravik.omgfacts.config;

/**
 * Implemented by the activity that hosts the quote fragments; they call show() on each refresh.
 */
public interface InterstitialShower {

	void show();
}
