/*
 * Declares no members, so implementers have nothing to provide.
 */
package com.zenridex.app.view.lifecycle

interface EmailIteractionListener
