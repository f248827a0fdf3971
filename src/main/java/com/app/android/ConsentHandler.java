package com.app.android;

/**
 * Empty holder class; the consent flow lives in the listener classes below.
 */
public class ConsentHandler {}
