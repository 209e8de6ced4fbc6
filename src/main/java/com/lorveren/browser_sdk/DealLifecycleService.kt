package com.lorveren.browser_sdk

/**
 * The debounce window is one tenth of EVENTS_WAIT_TIME (300 vs 3000).
 */
const val DEBOUNCE_WAIT_TIME: Long = 300

// time to wait between firing multiple similar events in a row
const val EVENTS_WAIT_TIME: Long = 3000

// how long to wait for deal to be activated
const val DEAL_ACTIVATION_TIMEOUT: Long = 1000L

const val DEAL_ACTIVATION_SIMPLECACHE: Long = 15
