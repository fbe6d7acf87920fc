/*
 * Callback slots for age verification events; the last constant only sizes and bounds them.
 */
package com.velteno.termsunityplugin;

enum AgeVerificationCallbackIdentifier {
	CRITERIAMET,
	CRITERIANOTMET,
	PENDINGDIALOGDISPLAY,
	TERMS_CALLBACK_LAST_ITEM
}
