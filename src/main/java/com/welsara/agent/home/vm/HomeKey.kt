/*
 * Holds the string constant used as the home screen's key.
 */
package com.welsara.agent.home.vm

const val HOME_KEY = "HOME_KEY"
